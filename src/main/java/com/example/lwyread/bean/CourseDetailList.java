/*
 * Response holding a result code and an array of single-value items whose meaning depends only on
 * their position.
 */
package com.example.lwyread.bean;

/**
 * 课程详情列表, 依次为名称、大小、版本、更新时间、价格
 */
public class CourseDetailList {

    int code;
    ListItem[] data;

    public int getCode() {
        return code;
    }

    public ListItem[] getData() {
        return data;
    }

    public static class ListItem {
        String value;

        public String getValue() {
            return value;
        }
    }
}
