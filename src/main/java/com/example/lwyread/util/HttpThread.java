/*
 * Posts a URL-encoded form to the server's MinLanApp/{path} endpoint on whatever thread runs it.
 * It then hands the response text to a Handler as a Message whose what is the caller's value, so
 * the caller reads the result on the Handler's thread. An IOException is not thrown: it becomes a
 * JSON text with code -999 and an error message, so the handler receives a message on that path
 * too. A static helper also reports the device's first non-loopback IPv4 address.
 */
package com.example.lwyread.util;

import android.os.Handler;

import com.example.lwyread.Global;
import com.example.lwyread.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * 以表单 POST 到服务器的 MinLanApp/{path}, 把应答的文本作为 obj 发给 handler(what 为调用者给的值)
 */
public class HttpThread implements Runnable {
    private Handler mHandler;
    private String mPath;
    private int mWhat;
    private Map<String, Object> mParams;

    public HttpThread(Handler handler, String path, int what, Map<String, Object> params) {
        mHandler = handler;
        mPath = path;
        mWhat = what;
        mParams = params;
    }

    @Override
    public void run() {
        String result;
        try {
            StringBuilder form = new StringBuilder();
            // Builds key=value pairs joined by '&' and encodes both sides as UTF-8; values go
            // through String.valueOf. For example, a=1 and b="x y" give a=1&b=x+y, in the map's
            // iteration order.
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            // The server base comes from Global on every request and is joined directly to
            // MinLanApp/, so it must end with a slash.
            URL url = new URL(Global.getServer(MyApplication.getGlobalContext()) + "MinLanApp/" + mPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 10 seconds; a timeout ends in the IOException
            // branch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // For status codes of 400 and above the body comes from the error stream, so the
            // server's error text still reaches the handler; a null stream is treated by the loop
            // guard as an empty body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            conn.disconnect();
            result = body.toString("UTF-8");
        } catch (IOException e) {
            // 网络错误时也给出 {code, error} 形式的应答, 由调用者提示
            try {
                result = new JSONObject().put("code", -999).put("error", "网络错误: " + e.getMessage()).toString();
            } catch (JSONException je) {
                result = "";
            }
        }
        // This sits outside the try, so the handler gets one message both on success and on the
        // IOException path.
        mHandler.sendMessage(mHandler.obtainMessage(mWhat, result));
    }

    /**
     * 本机的 IPv4 地址(第一个非回环地址), 没有时为 127.0.0.1
     */
    public static String getLocalHostIp() {
        // Walks the interfaces and their addresses in enumeration order and returns the first IPv4
        // address that is not loopback; a SocketException, or finding no such address, falls back
        // to 127.0.0.1.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
