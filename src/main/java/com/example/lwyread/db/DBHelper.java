/*
 * Opens the greenDAO database once and hands out DAOs from one shared session; init must run
 * first, since getInstance returns null until then, and later init calls change nothing.
 */
package com.example.lwyread.db;

import android.content.Context;

/**
 * 数据库入口: init 之后由 getInstance 取得同一个实例
 */
public class DBHelper {
    private static final String DB_NAME = "MinLanguage.db";
    private static DBHelper mInstance;
    private DaoSession mSession;

    private DBHelper(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
        // Opens the file writable on the calling thread, creating or upgrading the tables through
        // DaoMaster.OpenHelper.
        mSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * 只在第一次调用时打开数据库, 之后的调用不做任何事
     */
    public static synchronized void init(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context.getApplicationContext());
        }
    }

    public static DBHelper getInstance() {
        return mInstance;
    }

    public DLInfoDao getDLInfoDao() {
        return mSession.getDLInfoDao();
    }

    public HistoryDao getHistoryDao() {
        return mSession.getHistoryDao();
    }
}
