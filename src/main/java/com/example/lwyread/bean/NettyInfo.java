package com.example.lwyread.bean;

/**
 * 推送消息: code 2 表示用户有新的翻译回答, 3 表示有新的问题等待翻译
 */
public class NettyInfo {

    int code;

    public int getCode() {
        return code;
    }
}
