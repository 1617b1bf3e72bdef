/*
 * Callbacks for a photo capture or pick, then crop, flow: it receives the result intent, reports
 * cropped, cancelled, failed or compressed outcomes, and supplies the crop parameters.
 */
package com.example.lwyread.Interface;

import android.content.Intent;
import android.net.Uri;

import com.example.lwyread.util.CropParams;

public interface CropHandler {
    /**
     * 处理拍照或者从相册取得的Intent
     * @param intent
     */
    void handleIntent(Intent intent, int requestCode);

    /**
     * 图片裁剪完成
     */
    void onPhotoCropped(Uri uri);

    /**
     * 用户忽略裁剪操作
     */
    void onCancel();

    /**
     * 裁剪过程报错
     */
    void onFailed(String message);

    /**
     * 获取裁剪参数
     */
    CropParams getCropParams();

    void onCompressed(Uri outputUri);
}
