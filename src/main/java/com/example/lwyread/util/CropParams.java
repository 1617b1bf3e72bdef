/*
 * Holds the crop flags and a fresh output file Uri for one crop session.
 */
package com.example.lwyread.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 拍照或选图后的裁剪参数
 */
public class CropParams {
    /**
     * 是否裁剪
     */
    public boolean enable = true;
    /**
     * 是否压缩裁剪后的图片
     */
    public boolean compress = false;
    /**
     * 拍照与裁剪结果的输出地址
     */
    public Uri uri;

    public CropParams(Context context) {
        // Uses the external cache dir, or the internal one when that is null; the name is crop_
        // plus the current millis and .jpg.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        uri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
