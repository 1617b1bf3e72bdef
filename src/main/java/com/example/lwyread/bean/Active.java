package com.example.lwyread.bean;

/**
 * 激活码验证结果: code 为 0 表示成功, 否则 error 说明原因
 */
public class Active extends SimpleResult {
}
