package com.example.lwyread.bean;

/**
 * 只有结果码的应答: code 为 0 表示成功, 否则 error 说明原因
 */
public class SimpleResult {

    int code;
    String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
