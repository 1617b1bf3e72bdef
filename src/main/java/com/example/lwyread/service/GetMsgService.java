/*
 * Bound service that, when bound, requests the unread answers for the user id and token taken from
 * the binding Intent and broadcasts their count; callers can repeat the request later through
 * MyBinder.getService().getUnread.
 */
package com.example.lwyread.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.example.lwyread.Global;
import com.example.lwyread.bean.Unread;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 绑定时(extras: id, token)取得未读翻译回答的数目, 以广播通知在线翻译页显示
 */
public class GetMsgService extends Service {
    private final MyBinder mBinder = new MyBinder();

    public class MyBinder extends Binder {
        public GetMsgService getService() {
            return GetMsgService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The request is asynchronous, so the binder returns at once and the count arrives later
        // as a broadcast.
        getUnread(intent.getIntExtra("id", -1), intent.getStringExtra("token"));
        return mBinder;
    }

    public void getUnread(int id, String token) {
        Global.getHttpService().getUnread(id, token).enqueue(new Callback<Unread>() {
            @Override
            public void onResponse(Call<Unread> call, Response<Unread> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    Intent intent = new Intent("com.example.lwyread.minlanguage.broadcast");
                    // count is the length of the returned array, e.g. 3 unread answers give 3; a
                    // failed call or a non-zero code sends no broadcast.
                    intent.putExtra("count", response.body().getData().length);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Call<Unread> call, Throwable t) {
            }
        });
    }
}
