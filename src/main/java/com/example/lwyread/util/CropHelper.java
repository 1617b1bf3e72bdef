/*
 * Drives a pick-or-shoot-then-crop flow: the caller starts the gallery or camera Intent with
 * REQUEST_GALLERY or REQUEST_CAMERA and forwards each result to handleResult, which either
 * launches the crop Intent through the handler with REQUEST_CROP or reports the image directly.
 * Camera and crop both write to the Uri in the handler's CropParams.
 */
package com.example.lwyread.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.lwyread.Interface.CropHandler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 构建选图、拍照、裁剪的 Intent, 并把它们的结果交给 CropHandler
 */
public class CropHelper {
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_GALLERY = 129;

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    private static Intent buildCropIntent(CropParams params, Uri source) {
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, "image/*")
                .putExtra("crop", "true")
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * Cancel is checked first, so it reaches onCancel even without CropParams; any other non-OK
     * code or missing params gives onFailed, and a request code outside the three constants is
     * ignored.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        if (resultCode != Activity.RESULT_OK || params == null) {
            handler.onFailed("结果无效");
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
            case REQUEST_CAMERA:
                // A gallery pick supplies its Uri in data, while the camera wrote to params.uri;
                // e.g. REQUEST_GALLERY with crop enabled sends a crop Intent reading the picked
                // Uri and writing params.uri.
                Uri source = requestCode == REQUEST_GALLERY && data != null ? data.getData() : params.uri;
                if (params.enable) {
                    handler.handleIntent(buildCropIntent(params, source), REQUEST_CROP);
                } else {
                    handler.onPhotoCropped(source);
                }
                break;
            case REQUEST_CROP:
                // onPhotoCropped is called whether or not compression ran or succeeded;
                // onCompressed only after a successful rewrite.
                if (params.compress && compress(params.uri)) {
                    handler.onCompressed(params.uri);
                }
                handler.onPhotoCropped(params.uri);
                break;
        }
    }

    /**
     * 把裁剪结果以 JPEG 60% 质量重新写回原文件
     */
    private static boolean compress(Uri uri) {
        // uri.getPath names a file only for file Uris such as the one CropParams builds.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null)
            return false;
        try {
            FileOutputStream out = new FileOutputStream(uri.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
