/*
 * Keeps the application context in a static field once the process's Application is created, so
 * classes without a Context can reach it.
 */
package com.example.lwyread;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    /**
     * 全局的应用上下文
     */
    public static Context getGlobalContext() {
        // Returns null if called before onCreate has run.
        return mContext;
    }
}
