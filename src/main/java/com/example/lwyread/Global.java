/*
 * Holds process-wide, lazily created helpers: two preference files, the Retrofit service,
 * image-loader options, the database helper, and a socket client run on its own thread. The client
 * is given the shared handler, which parses each message as NettyInfo JSON. Code 3 plays the
 * notification sound, shows a toast and broadcasts a refresh of the untranslated list. Code 2
 * shows a toast, fetches the unread list with the stored Id and Token, and broadcasts its size.
 * Each getter builds its object on first use and reuses it afterwards, so settings read at build
 * time, such as the server address, stay fixed for the process.
 */
package com.example.lwyread;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.bean.NettyInfo;
import com.example.lwyread.bean.Unread;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.netty.HelloClient;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Global {

    /**
     * Replaced by every runClient call; the previous client object is no longer referenced here.
     */
    public static HelloClient hc;

    private static final String TAG = "Global";
    /**
     * 存储应用配置信息
     */
    private static SharedPreferences mIniApp;
    /**
     * 存储用户信息
     */
    private static SharedPreferences mIniUser;



    /**
     * 数据库
     */
    private static DBHelper mHelper;

    /**
     * 初始化图片加载工具
     */
    private static ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Also serves as the "image loader initialised" flag: getImageLoader and getOptions run
     * initImageLoader only while this is null.
     */
    public static DisplayImageOptions options;
    /**
     * 网络请求Service
     */
    private static IHttpService mService;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initialises Global's static fields, and messages are handled on that thread.
     */
    static Handler handler = new Handler(){

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            System.out.println(msg);
            // The message object's string form is expected to be the JSON of a NettyInfo.
            String  msgText = msg.obj.toString();
            Gson gson = new Gson();
            // Any failure, such as malformed JSON or a null result from fromJson, is caught below
            // and only printed, so that message is dropped.
            try {
                NettyInfo nettyInfo = gson.fromJson(msgText, NettyInfo.class);
                //3 表示管理端有新的问题,更新未翻译列表
                if(nettyInfo.getCode()==3){
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone rt = RingtoneManager.getRingtone(MyApplication.getGlobalContext(), uri);
                    rt.play();
                    Global.showToast(MyApplication.getGlobalContext(),"有客户提出新的问题",Toast.LENGTH_LONG);
                    //发送广播,通知更新未翻译列表
                    Intent intent = new Intent();
                    intent.setAction("action.refreshUntranslate");
                    MyApplication.getGlobalContext().sendBroadcast(intent);
                }
                //2 表示用户有新的翻译回答,更新“消息列表”中的数目
                if(nettyInfo.getCode()==2){
                    Global.showToast(MyApplication.getGlobalContext(),"你有新的翻译回答");
                    // Before login these fall back to -1 and an empty token, and the request is
                    // still sent with those values.
                    SharedPreferences ini = Global.getmIniUser(MyApplication.getGlobalContext());
                    int uid = ini.getInt("Id", -1);
                    String token = ini.getString("Token", "");
                    Call<Unread> unread = Global.getHttpService().getUnread(uid,token);
                    // enqueue runs the request asynchronously, and Retrofit on Android delivers
                    // the callback on the main thread.
                    unread.enqueue(new retrofit2.Callback<Unread>() {
                        @Override
                        public void onResponse(Call<Unread>call, Response<Unread> response) {
                            // A broadcast goes out only for an HTTP success whose body code is 0;
                            // for example, a data array of 3 items sends count 3.
                            if (response.isSuccessful() && response.body().getCode() == 0) {
                                int unreadcount = response.body().getData().length;
                                Intent broadcast=new Intent();
                                broadcast.putExtra("count",unreadcount);
                                broadcast.setAction("com.example.lwyread.minlanguage.broadcast");
                                MyApplication.getGlobalContext().sendBroadcast(broadcast);
                            }
                        }

                        @Override
                        public void onFailure(Call<Unread> call, Throwable t) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /** 初始化Retrofit */
    private static void initRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(getServer(MyApplication.getGlobalContext()) + "MinLanApp/")
                .build();
        // The RxJava adapter lets interface methods return Observable; the Gson converter parses
        // each body into the declared bean.
        mService = retrofit.create(IHttpService.class);
    }

    /**
     * 初始化图片缓存工具类
     */
    private static void initImageLoader(Context context) {
        L.writeDebugLogs(false);
        L.writeLogs(false);
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context.getApplicationContext());
        mImageLoader.init(config);
        // Both caches are wiped on each initialisation, which happens once per process because
        // options is then non-null.
        mImageLoader.clearDiskCache();
        mImageLoader.clearMemoryCache();
        mImageLoader.handleSlowNetwork(true);
        // Every placeholder case uses the same drawable. RGB_565 drops alpha to use 2 bytes per
        // pixel, and the displayer rounds corners with radius 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.pic_loading)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.pic_loading)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))//是否设置为圆角，弧度为多少
                .build();//构建完成
    }

    /**
     * Only the first call's context is used for initialisation, and it is reduced to the
     * application context.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (options == null) {
            initImageLoader(context.getApplicationContext());
        }
        return mImageLoader;
    }

    public static DisplayImageOptions getOptions(Context context) {
        if (options == null) {
            initImageLoader(context.getApplicationContext());
        }
        return options;

    }


    /**
     * 获取app配置信息
     */
    public static SharedPreferences getmIniApp(Context context) {
        // Created once from the application context, so later callers share the same instance
        // whatever context they pass.
        if (mIniApp == null) {
            mIniApp = context.getApplicationContext().getSharedPreferences("MinLanguage.ini", Context.MODE_APPEND);
        }
        return mIniApp;
    }

    /**
     * 服务器地址(以/结尾), 取自app配置的 Server 项, 默认为本机
     */
    public static String getServer(Context context) {
        return getmIniApp(context).getString("Server", "http://127.0.0.1:8080/");
    }

    /**
     * 上传的问题与录音回答的文件地址(以/结尾), 取自app配置的 Media 项, 默认为本机
     */
    public static String getMedia(Context context) {
        return getmIniApp(context).getString("Media", "http://127.0.0.1:8080/media/");
    }

    /**
     * 获取用户配置信息
     */
    public static SharedPreferences getmIniUser(Context context) {
        if (mIniUser == null) {
            mIniUser = context.getApplicationContext().getSharedPreferences("MinLanguage.user", Context.MODE_APPEND);
        }
        return mIniUser;
    }

    /**
     * 获取网络请求Service
     */
    public static IHttpService getHttpService() {
        if (mService == null) {
            initRetrofit();
        }
        return mService;
    }

    /**
     * 异步加载图片
     */
    public static void showAsynImage(Context context, String uri, final ImageView imageView) {
        // The loader and options are initialised here if needed. On failure the fail placeholder
        // from options is shown and the URI is logged.
        getImageLoader(context).displayImage(uri, imageView, getOptions(context), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Log.i("tag", "加载失败时的处理 imageUri=" + imageUri);
            }
        });

    }

    public static void showToast(Context context, String msg) {
        // The application context is used so the toast does not depend on the caller's Activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * time is passed straight to Toast, such as Toast.LENGTH_LONG in the handler above.
     */
    public static void showToast(Context context, String msg,int time) {
        Toast.makeText(context.getApplicationContext(), msg, time).show();
    }

    /**
     * 获取数据库实例
     */
    public static DBHelper getDbHelper(Context context) {
        // DBHelper.init runs only while no helper is cached, but getInstance is read again on
        // every call.
        if (mHelper == null) {
            DBHelper.init(context.getApplicationContext());

        }
        mHelper =  DBHelper.getInstance();
        return mHelper;


    }

    /**
     * Each call creates a new client with the shared handler and a new thread. hc.run blocks that
     * thread, and if it throws, the error is printed and the thread ends.
     */
    public static void runClient(){
        hc = new HelloClient(handler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hc.run();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
