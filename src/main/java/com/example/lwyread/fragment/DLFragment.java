/*
 * Shows one course package's download panel and runs its download, pause, resume and unzip.
 * onCreateView reads the url, name, course id and free flag from the arguments and opens the
 * DLInfo store. onStart decides what the button does. onResume fetches the server's details, after
 * which initView rebuilds the state from the saved DLInfo row. Taps go through onClick, which acts
 * on the State value. ProgressDownloader reports back through onDLPrepare, onDLUpdate, onDLPause
 * and onDLResume. A finished download is unzipped into a folder named by course id, and the
 * ZipUtil callbacks then close the activity.
 */
package com.example.lwyread.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.ZipListener;
import com.example.lwyread.R;
import com.example.lwyread.bean.CourseDetailList;
import com.example.lwyread.bean.Permission;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.DLInfo;
import com.example.lwyread.db.DLInfoDao;
import com.example.lwyread.util.ProgressDownloader;
import com.example.lwyread.util.ProgressResponseBody;
import com.example.lwyread.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class DLFragment extends Fragment implements ProgressResponseBody.ProgressListener,
        View.OnClickListener, ZipListener {
    /**
     * Course id from the "id" argument, also used as the primary key of this course's DLInfo row;
     * it is set in initFromWeb, so it stays 0 until onResume has run.
     */
    private int mId;
    @BindView(R.id.tv_dl_name)
    TextView mDlName;//文件名
    @BindView(R.id.tv_dl_size)
    TextView mDlSize;//文件大小
    @BindView(R.id.tv_dl_localVersion)
    TextView mDlLocalVersion;//本地版本
    @BindView(R.id.tv_dl_webVersion)
    TextView mDlWebVersion;//网端版本
    @BindView(R.id.tv_dl_rate)
    TextView mDlRate;//下载进度百分比
    @BindView(R.id.btn_dl_pause)
    Button mBtnDlPause;//启动/暂停
    @BindView(R.id.pb_dl_progress)
    ProgressBar mDlProgress;//下载进度
    //下载初始状态，可开始下载状态，可暂停下载状态，可更新状态
    private int mState = 0;
    /**
     * STARTABLE covers both a saved row with no bytes and a partial download; UPDATABLE means a
     * download finished before, and a tap starts again from byte 0.
     */
    class State{
        public static final int NEW = 0;
        public static final int STARTABLE = 1;
        public static final int PAUSEABLE = 2;
        public static final int UPDATABLE = 3;
    }
    //下载链接
    private String mUrl;
    //课程名
    private String mCourseName;
    //课程编号
    private String mCID;
    //当前已下载到的位置
    private long mCurPos;
    //数据库dao
    private DBHelper mHelper;
    private DLInfoDao mDLInfoDao;
    //上下文
    private Context mContext;
    //下载器
    private ProgressDownloader mDownloader;
    //开始下载时刻
    private Date mDate;
    //下载项详情
    private DLInfo mInfo;
    //总长度
    private long mTotal;
    //此前下载过的长度，用于设置断点
    private long mHasLength = 0;
    //用于提示的弹出框
    AlertDialog.Builder builder;
    private AlertDialog mDialog;
    //是否免费
    private boolean mFree;
    //根路径
    private String mCourseFolder;
    //下载保存的本地文件
    private File mFromFile;
    //根下载地址
    private String mDownloadFolder = "/sdcard/MinLan/Downloads/";
    private static final String TAG = "DLFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dl,null);
        ButterKnife.bind(this,view);
        Bundle bundle = getArguments();

        // Each of "url", "name" and "cidStr" must be present, since toString() on a missing value
        // throws a NullPointerException.
        mUrl = bundle.get("url").toString();
        mCourseName = bundle.get("name").toString();
        mCID = bundle.get("cidStr").toString();
        mFree = bundle.getBoolean("free");
        mContext = getContext();
        mCourseFolder = mDownloadFolder;

        File rootDir = new File(mCourseFolder);
        if(!rootDir.exists()){
            rootDir.mkdirs();
        }
        // Takes the text after the last '/' of the url, e.g. "a/b/course.zip" gives
        // "/sdcard/MinLan/Downloads/course.zip".
        mFromFile = new File(rootDir.getPath()+File.separator+mUrl.substring(
                mUrl.lastIndexOf("/")+1,mUrl.length()));
        // The helper must be initialised before getInstance is called, and the dao comes from that
        // instance.
        DBHelper.init(getContext());
        mHelper = DBHelper.getInstance();
        mDLInfoDao = mHelper.getDLInfoDao();

        return view;
    }

    /**
     * Fills the name, size and web version views, then calls initView on success, on a refused
     * response and on failure alike. initView therefore reads the web version from whatever text
     * that view holds at that moment.
     */
    private void initFromWeb(){
        mId = getArguments().getInt("id");
        IHttpService iHttpService = Global.getHttpService();
        Call<CourseDetailList> call = iHttpService.getCourseDetailList(mId);
        call.enqueue(new Callback<CourseDetailList>() {
            @Override
            public void onResponse(Call<CourseDetailList> call, Response<CourseDetailList> response) {
                if(response.isSuccessful()){
                    CourseDetailList result = response.body();
                    if(result.getCode() == 0){
                        CourseDetailList.ListItem[] items = result.getData();
                        // Items are read by position: 0 name, 1 size, 2 version, the same order
                        // DetailTableFragment uses for its first three views.
                        mDlName.setText(items[0].getValue());
                        mDlSize.setText(items[1].getValue());
                        mDlWebVersion.setText(items[2].getValue());
                    }
                }
                // the local record is read even when the server refuses, as on a network failure
                initView();
            }

            @Override
            public void onFailure(Call<CourseDetailList> call, Throwable t) {
                initView();
            }
        });
    }
    /**
     * Restores the button, progress and mState from the saved row. There are three cases: no row,
     * which becomes NEW with a fresh row; a finished download, which becomes UPDATABLE; and either
     * zero or partial bytes, which becomes STARTABLE.
     */
    private void initView(){
        mInfo = mDLInfoDao.load((long) mId);

        if(mInfo == null){
            mState = State.NEW;
            mCurPos = 0;
            mDlRate.setText("0%");
            mDlProgress.setProgress(0);
            mBtnDlPause.setText("开始下载");
            mDlLocalVersion.setText("0.0");
            // The new row is stored at once so that the next visit finds it; its version is the
            // "0.0" just put into the local version view.
            mInfo = new DLInfo();
            mInfo.setId((long)mId);
            mInfo.setPkgUrl(mUrl);
            mInfo.setPkgName(mCourseName);
            mInfo.setStartTime(new Date());
            mInfo.setPkgVersion(mDlLocalVersion.getText().toString());
            mInfo.setCurPos(0L);
            mInfo.setTotalLength(0L);
            mDLInfoDao.insert(mInfo);

            mTotal = 0;
            mHasLength = 0;
        }else{
            mCurPos = mHasLength = mInfo.getCurPos();
            mTotal = mInfo.getTotalLength();
            double tmp;
            // Nothing downloaded and no length known, so the progress works out to 0%.
            if(mHasLength == 0
                    &&
               mInfo.getTotalLength() == 0){
                mBtnDlPause.setText("开始下载");
                mState = State.STARTABLE;
                tmp = (mHasLength*100.0) / (mTotal==0?1:mTotal);
            }else if(mHasLength == 0
                    &&
                     mInfo.getTotalLength() != 0){

                // A position of 0 with a known length only comes from onDLUpdate's done branch,
                // which resets the position but keeps the total. A result of -1 leaves the button
                // text as it was.
                int res = isNeedUpdate(mInfo.getPkgVersion(),mDlWebVersion.getText().toString());
                if(res == 1){
                    mBtnDlPause.setText("更新");
                }else if(res == 0){
                    mBtnDlPause.setText("重新下载");
                }
                mState = State.UPDATABLE;
                tmp = 100;
            }else{
                mState = State.STARTABLE;
                mBtnDlPause.setText("继续下载");
                // Example: 512 of 2048 bytes gives 25.00% in the text and 25 on the bar; the
                // divisor falls back to 1 when the total is 0.
                tmp = (mHasLength*100.0) / (mTotal==0?1:mTotal);
            }
            mDlRate.setText(String.format("%.2f",tmp)+"%");
            mDlProgress.setProgress((int) tmp);
            mDlLocalVersion.setText(mInfo.getPkgVersion());
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // A free course needs no server check, so the button gets this fragment's onClick right
        // away.
        if(mFree){
            onChecked(0);
        }else{
            //读出本机id和该课程是否已购买
            SharedPreferences Id = Global.getmIniUser(getContext());
            // -1 is the default when no user id was saved, which is taken as not logged in.
            int id =  Id.getInt("Id",-1);
            if (id<0)
            {
                Global.showToast(mContext, "未登录!");
            }else{
                doCheck(id,getArguments().getInt("id"),Id.getString("Token",""));
            }
        }
    }
    /**
     * Returns 1 when newVersion is higher, 0 when the strings are equal, and -1 otherwise,
     * including when the dot counts differ. Examples: "1.2" and "1.10" give 1 because 2 < 10
     * numerically; "2.0" and "1.9" give -1; "1.0" and "1.0.1" give -1. A part that is not a number
     * makes Integer.parseInt throw.
     */
    private int isNeedUpdate(String oldVersion,String newVersion){
        int res = -1;
        String[] v1 = oldVersion.split("\\.");
        String[] v2 = newVersion.split("\\.");

        if(v1.length == v2.length){
            if(oldVersion.equals(newVersion)){
                res = 0;
            }else{
                boolean newer = false;
                for(int i=0;i<v1.length;++i){
                    if(Integer.parseInt(v1[i]) != Integer.parseInt(v2[i])){
                        newer = Integer.parseInt(v1[i]) < Integer.parseInt(v2[i]);
                        break;
                    }
                }
                if(newer)
                    res = 1;
            }
        }
        return res;
    }
    private void startDL(){//开始下载
        /**
         * 必要参数：
         *      1.下载链接
         *      2.本地保存文件路径
         *      3.回调接口
         * **/
        mDate = new Date();
        // A fresh or repeated download must begin at byte 0, so the file is emptied first;
        // STARTABLE keeps it so that the mHasLength offset still matches the data on disk.
        if(mState == State.UPDATABLE
                ||
           mState == State.NEW){
            if(mFromFile.exists()){
                mFromFile.delete();
            }
            try {
                mFromFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mDownloader = new ProgressDownloader(mUrl,mFromFile,this);
        // resume() runs before download(mHasLength), which asks for the data from that byte offset
        // onward.
        mDownloader.resume();
        mDownloader.download(mHasLength);
        //更新服务器下载时间
        IHttpService service = Global.getHttpService();
        // Reports the download to the server; every outcome is only logged and never changes the
        // download.
        Call<SimpleResult> call = service.doAddDownloadTime(mId);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if(response.isSuccessful()){
                    SimpleResult result = response.body();
                    if(result.getCode() != 0){
                        Log.e(TAG,result.getError().toString());
                    }
                }else{
                    Log.e(TAG,response.message());
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                Log.e(TAG,t.toString());
            }
        });

    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when a download was started in this fragment; the state it sets is rebuilt
        // again by initView when onResume runs.
        if(mDownloader != null) {
            mDownloader.pause();
            mState = State.STARTABLE;
            mBtnDlPause.setText("继续下载");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment refetches the web details and then rereads the saved row
        // through initView.
        initFromWeb();
    }
    @Override
    public void onClick(View view) {//点击事件
        /**
         * 当前状态：0:初始即未下载
         *          1:已下载部分（可开始下载）
         *          2：可暂停下载
         *          3：可更新
         * 按后状态：0、1、3：下载中（显示状态为可暂停下载）
         *          2：暂停下载（显示状态为可开始下载）
         * **/
        switch (mState){
            // NEW and STARTABLE leave mState alone; onDLPrepare sets PAUSEABLE once the downloader
            // knows the content length.
            case State.NEW:{
                startDL();
                mBtnDlPause.setText("暂停下载");
                break;
            }case State.STARTABLE:{
                startDL();
                mBtnDlPause.setText("暂停下载");
                break;
            }case State.PAUSEABLE:{
                mDownloader.pause();
                mState = State.STARTABLE;
                mBtnDlPause.setText("继续下载");
                break;
            }
            case State.UPDATABLE:{
                // All offsets are zeroed before startDL, and mState is changed only after it, so
                // that startDL still sees UPDATABLE and recreates the empty file.
                mHasLength = 0;
                mCurPos = 0;
                mTotal = 0;
                startDL();
                mState = State.PAUSEABLE;
                mBtnDlPause.setText("暂停下载");
            }
        }
    }

    /**
     * Stores the length only when none is known. A later resume keeps the stored total, so the
     * percentages stay based on the whole package.
     */
    @Override
    public void onDLPrepare(long contentLength) {
        if(mTotal == 0) {
            mInfo.setTotalLength(contentLength);
            mTotal = contentLength;
            mDLInfoDao.update(mInfo);
        }
        mState = State.PAUSEABLE;
    }
    @Override
    public void onDLUpdate(final long totalBytes, boolean done) {
        if(!done) {
            // The Action0 runs when the empty Observable completes on the main thread, so the
            // views are touched only there.
            Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    // Example: with mHasLength 1000, totalBytes 500 and mTotal 3000, mCurPos
                    // becomes 1500 and the bar shows 50, "50.00%".
                    mCurPos = totalBytes + mHasLength;
                    mDlProgress.setProgress((int) (100 * mCurPos / mTotal));
                    mDlRate.setText(String.format("%.2f", (100.0f * mCurPos / (mTotal == 0 ? 1 : mTotal))) + "%");
                    // Only the in-memory row is updated here; onDLPause writes it to the database.
                    mInfo.setCurPos(mCurPos);
                }
            }).subscribe();
        }else{
            mState = State.UPDATABLE;
            Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    // Saving position 0 while keeping the total is what initView later reads as a
                    // finished download.
                    mInfo.setCurPos(0L);
                    mDLInfoDao.update(mInfo);
                    mDlProgress.setProgress(100);
                    mDlRate.setText("100.00%");
                    mBtnDlPause.setText("更新");
                }
            }).subscribe();

            ZipUtil zipUtil = new ZipUtil(this,false);
            try {
                // Unzips into mDownloadFolder + mCID + separator; an IOException is reported
                // through onUnzipFinished with code -1.
                zipUtil.upZipFile(mFromFile,mDownloadFolder+mCID+File.separator);
            } catch (IOException e) {
                onUnzipFinished(-1,"压缩文件已损坏!");
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDLPause() {
        // Saves the latest mCurPos set by onDLUpdate, so the next visit resumes from there, and
        // lets the screen turn off again.
        mDLInfoDao.update(mInfo);
        mState = State.STARTABLE;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public void onDLResume() {
        // Reloads the row so that mHasLength, the offset onDLUpdate adds to, matches the last
        // saved position; the screen stays on while bytes flow.
        mInfo = mDLInfoDao.load((long) mId);
        mCurPos = mHasLength = mInfo.getCurPos();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Asks the server whether the user may use course cid and maps the answer to onChecked codes:
     * 0 for allowed, -1 for a non-zero server code, -999 for an HTTP error.
     */
    public void doCheck(int id,int cid,String token){
        final IHttpService Server = Global.getHttpService();
        Call<Permission> call = Server.checkPermission(id,cid,token);
        call.enqueue(new Callback<Permission>() {
            @Override
            public void onResponse(Call<Permission> call, Response<Permission> response) {
                if(response.isSuccessful()){
                    int code = response.body().getCode();
                    if(code == 0){
                        onChecked(0);
                    }else{
                        onChecked(-1);
                    }
                }else{
                    onChecked(-999);
                }
            }

            // On a network failure no listener is set, so taps on the button do nothing.
            @Override
            public void onFailure(Call<Permission> call, Throwable t) {

            }
        });
    }
    /**
     * Code 0 routes taps to this fragment's onClick; any other code makes taps only show the
     * purchase prompt.
     */
    public void onChecked(int permissionCode){
        if(permissionCode == 0){
            mBtnDlPause.setOnClickListener(this);
        }else{
            mBtnDlPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Global.showToast(getContext(),"请先购买课件！");
                }
            });
        }
    }
    /**
     * The dialog is built inside runOnUiThread so it is shown on the UI thread, and it cannot be
     * cancelled, so it stays until onUnzipFinished closes it.
     */
    @Override
    public void onUnzipStart() {
        Looper.prepare();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("解压中...请稍后");
                builder.setCancelable(false);
                mDialog = builder.create();
                mDialog.show();
            }
        });
    }
    /**
     * Also called directly from onDLUpdate with -1 when unzipping throws. The broadcast and
     * finish() run on the calling thread without waiting for the posted Runnable.
     */
    @Override
    public void onUnzipFinished(int code, final String error) {
        Log.e(TAG,"onFinished");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.cancel();
                // only a package that unzipped whole counts as the web version
                if (code == 0) {
                    mDlLocalVersion.setText(mDlWebVersion.getText().toString());
                    mInfo.setPkgVersion(mDlWebVersion.getText().toString());
                    mDLInfoDao.update(mInfo);
                }
                Global.showToast(getContext(),error);
            }
        });
        // Sends the course-list action so that receivers registered for it learn the download has
        // ended.
        getContext().sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
        getActivity().finish();
    }
}
