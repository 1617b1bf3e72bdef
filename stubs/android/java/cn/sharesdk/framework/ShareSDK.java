/*
 * Stand-in for ShareSDK's entry point (the sign-in and share service is not served by any registry here).
 * Only what the app calls: initSDK and stopSDK. A platform answers only between the two.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean sInitialized;

    public static void initSDK(Context context) {
        sInitialized = true;
    }

    public static void stopSDK(Context context) {
        sInitialized = false;
    }

    static boolean isInitialized() {
        return sInitialized;
    }
}
