/*
 * Decodes the image behind a content or file Uri into a Bitmap.
 */
package com.example.lwyread.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;

public class BitmapUtil {

    /**
     * 读出 uri 指向的图片, 读不到时为 null
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            // Gives null both when the Uri can't be opened and when decodeStream can't decode the
            // data.
            return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
