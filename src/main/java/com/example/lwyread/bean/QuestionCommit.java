package com.example.lwyread.bean;

/**
 * 问题提交结果: code 为 0 表示成功, 否则 error 说明原因
 */
public class QuestionCommit {

    int code;
    String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
