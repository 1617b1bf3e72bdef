package com.example.lwyread.bean;

/**
 * 问题提交结果: code 为 0 表示成功, 否则 error 说明原因
 */
public class QuestionCommit extends SimpleResult {
}
