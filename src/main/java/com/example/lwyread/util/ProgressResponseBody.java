/*
 * Wraps an OkHttp response body so that every read through its source adds the bytes received to a
 * running total and reports it to a ProgressListener. The done flag is set once the stream returns
 * -1. Type and length pass straight through from the wrapped body.
 */
package com.example.lwyread.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 读取时统计已读字节数并通知 ProgressListener 的应答体
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        /**
         * @param contentLength 整个文件的长度
         */
        void onDLPrepare(long contentLength);

        /**
         * @param bytesRead 本次下载已读的字节数
         * @param done      是否已读完
         */
        void onDLUpdate(long bytesRead, boolean done);

        void onDLPause();

        void onDLResume();
    }

    private final ResponseBody mBody;
    private final ProgressListener mListener;
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and cached, so repeated source calls share one running
        // total.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // An end-of-stream -1 is not added to the total; for example, reads of 8192,
                    // 500 and then -1 report 8192, 8692 and 8692 with done true.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    mListener.onDLUpdate(totalBytesRead, bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return mSource;
    }
}
