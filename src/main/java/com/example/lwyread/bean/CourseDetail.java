/*
 * Response of the course detail request: result code and a single data string.
 */
package com.example.lwyread.bean;

/**
 * 课程详情: data 为详情页面的地址
 */
public class CourseDetail {

    int code;
    String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
