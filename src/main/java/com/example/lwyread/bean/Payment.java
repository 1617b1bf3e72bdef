/*
 * Plain data holder for a payment record: amounts, settlement figures, timestamps, status flags
 * and a nested refunds page, all in package-private fields with no accessors.
 */
package com.example.lwyread.bean;

public class Payment {

    String id;
    int amount;
    String app;
    String subject;
    String body;
    String order_no;
    String currency;
    String channel;
    long created;
    long time_expire;
    String transaction_no;
    String object;
    boolean livemode;
    String time_paid;
    Object metadata;
    boolean paid;
    boolean refunded;
    int amount_refunded;
    int amount_settle;
    String time_settle;

    public class Refunds {
        boolean has_more;
        String url;
        String[] data;
        String object;
    }
    Refunds refunds;
}
