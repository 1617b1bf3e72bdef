/*
 * Submits a question or a translator's answer and shows a toast with the result. Text questions go
 * through the app's Retrofit service, whose callback reports the outcome. Other modes build a
 * multipart form of the params plus the file and post it with OkHttp on a new thread, then post
 * the outcome back through a main-looper Handler. Both paths end in done, where a null error means
 * success.
 */
package com.example.lwyread.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.lwyread.Global;
import com.example.lwyread.bean.QuestionCommit;
import com.example.lwyread.bean.SimpleResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * 提交问题或翻译回答, 并提示用户结果.
 * mode: 1 文字问题, 2 图片问题, 3 录音问题, 999 翻译员的录音回答
 */
public class UploadUtil {
    public static final int MODE_TEXT = 1;
    public static final int MODE_ANSWER = 999;
    private Context mContext;
    private File mFile;
    private int mMode;
    private Map<String, Object> mParams;
    /**
     * Bound to the main looper so that done, which shows a toast, runs on the UI thread even when
     * the upload thread finishes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UploadUtil(Context context, File file, int mode, Map<String, Object> params) {
        mContext = context;
        mFile = file;
        mMode = mode;
        mParams = params;
    }

    public void start() {
        if (mMode == MODE_TEXT) {
            Global.getHttpService().doQuestionCommit(mParams).enqueue(new Callback<QuestionCommit>() {
                @Override
                public void onResponse(Call<QuestionCommit> call, retrofit2.Response<QuestionCommit> response) {
                    QuestionCommit result = response.body();
                    // Retrofit gives a null body for error statuses, so the HTTP status message is
                    // shown instead; a body with code 0 counts as success.
                    if (result == null) {
                        done(response.message());
                    } else {
                        done(result.getCode() == 0 ? null : result.getError());
                    }
                }

                @Override
                public void onFailure(Call<QuestionCommit> call, Throwable t) {
                    done(t.getMessage());
                }
            });
            // This return keeps text mode away from the file upload below.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                        // Each param is sent as a text part via String.valueOf, then the file is
                        // added last under the field name file, with its own name as the file
                        // name.
                        body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    body.addFormDataPart("file", mFile.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), mFile));
                    // Mode 999 posts to cs/answer; every other non-text mode posts to
                    // question/commit.
                    String path = mMode == MODE_ANSWER ? "cs/answer" : "question/commit";
                    Request request = new Request.Builder().url(Global.getServer(mContext) + "MinLanApp/" + path)
                            .post(body.build()).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // Catching RuntimeException as well keeps a failed parse inside this thread,
                    // so an outcome is still posted to done.
                    SimpleResult result = new Gson().fromJson(response.body().string(), SimpleResult.class);
                    error = result.getCode() == 0 ? null : result.getError();
                } catch (IOException | RuntimeException e) {
                    error = e.getMessage();
                }
                // Copied to a final local so the main-thread Runnable can capture it.
                final String message = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        done(message);
                    }
                });
            }
        }).start();
    }

    /**
     * @param error 为 null 表示成功
     */
    private void done(String error) {
        if (error == null) {
            Global.showToast(mContext, mMode == MODE_ANSWER ? "翻译提交成功！" : "问题已提交,请等待翻译");
        } else {
            Global.showToast(mContext, "提交失败: " + error);
        }
    }
}
