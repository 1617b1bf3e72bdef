/*
 * Response listing the user's unread translation answers, each with id, question type, question
 * content and answer type.
 */
package com.example.lwyread.bean;

/**
 * 用户未读的翻译回答
 */
public class Unread {

    int code;
    Data[] data;
    String error;

    public int getCode() {
        return code;
    }

    public Data[] getData() {
        return data;
    }

    public static class Data {
        int id;
        /**
         * 0 文字, 1 图片, 2 录音
         */
        int qstType;
        String qstCon;
        /**
         * Answer type, stored as received.
         */
        int aswType;

        public int getId() {
            return id;
        }

        public int getQstType() {
            return qstType;
        }

        public String getQstCon() {
            return qstCon;
        }

        public int getAswType() {
            return aswType;
        }
    }
}
