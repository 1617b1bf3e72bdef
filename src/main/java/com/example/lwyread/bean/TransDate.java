/*
 * Response with a result code and the user's translation service expiry time.
 */
package com.example.lwyread.bean;

/**
 * 用户翻译服务的到期时间
 */
public class TransDate {

    int code;
    Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * 单位秒
         */
        long transdate;

        public long getTransdate() {
            return transdate;
        }
    }
}
