package com.example.lwyread.bean;

/**
 * 收藏的添加或取消结果: code 为 0 表示成功, 否则 error 说明原因
 */
public class AddFavorite extends SimpleResult {
}
