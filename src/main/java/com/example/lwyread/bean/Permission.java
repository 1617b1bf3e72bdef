package com.example.lwyread.bean;

/**
 * 课程开通权限检查结果: code 为 0 表示成功, 否则 error 说明原因
 */
public class Permission extends SimpleResult {
}
