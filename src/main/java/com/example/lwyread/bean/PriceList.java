/*
 * Translation service price list: a result code and entries pairing a duration in months with a
 * price.
 */
package com.example.lwyread.bean;

/**
 * 翻译服务的价格列表
 */
public class PriceList {

    int code;
    Data[] data;

    public int getCode() {
        return code;
    }

    public Data[] getData() {
        return data;
    }

    public static class Data {
        int id;
        /**
         * Length of the service period this price buys.
         */
        int month;
        int price;

        public int getId() {
            return id;
        }

        public int getMonth() {
            return month;
        }

        public int getPrice() {
            return price;
        }
    }
}
