/*
 * Shows the user's course list and imports course packages from files. The view is inflated once
 * and then reused. A pull to refresh or the course-list broadcast resets to page one and
 * refetches, and each fetch appends the server's items to mData. Tapping a course opens a menu
 * dialog with its package URL, ids, price and whether it is free; an ad item opens an ad page
 * instead. The toolbar button picks a file, copies it into the downloads folder and unpacks it on
 * a background thread with ZipUtil. When ZipUtil calls back, the course data file is parsed and
 * saved as a DLInfo record, and the list reloads.
 */
package com.example.lwyread.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.ZipListener;
import com.example.lwyread.R;
import com.example.lwyread.activity.HotActivity;
import com.example.lwyread.adapter.CourseListAdapter;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.bean.LocalCourseInfo;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.DLInfo;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.FileOperator;
import com.example.lwyread.util.ZipUtil;
import com.example.lwyread.view.XListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseListFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener, ZipListener {
    private static final String TAG = "CourseListFragment";
    @BindView(R.id.xlv_courseList_all)
    XListView mXlvCourses;

    private CourseListAdapter mAdapter;

    /**
     * The adapter is built over this same list, so changes to it show after notifyDataSetChanged.
     */
    List<CourseResult.CourseItem> mData = new ArrayList<>();

    int pageSize = 10;
    /**
     * The page number the next fetch will ask for; getData sends it and then increments it.
     */
    int curPage = 1;

    /**
     * Caches the first inflated view, so a recreated view returns the same hierarchy and bindings,
     * and initView runs only once.
     */
    private View loaded = null;

    /**
     * Index into mData of the last item tapped.
     */
    private int clicked = -1;

    private static File sdfile = Environment.getExternalStorageDirectory();
    /**
     * The import root and its Downloads folder sit on external storage and are fixed when the
     * class loads.
     */
    private static final String HomePATH = sdfile.getAbsolutePath() + "/MinLan/";
    private static final String ZIPPATH = HomePATH + "Downloads/";
    /**
     * Static and set on the unpack thread; onUnzipFinished reads the course data file under it.
     */
    private static String mNewFolder;

    /**
     * The copy of the imported package in the downloads folder; both the unpack thread and
     * onUnzipFinished use it.
     */
    private File mNewFile;

    private AlertDialog mDialog;

    private TextView mTitle;
    private ImageView mImport;


    /**
     * Triggered by the activation fragment's broadcast after a successful activation; it reloads
     * the list from page one.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
            onRefresh();
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter("com.example.lwyread.minlanguage.courselist");
        getActivity().registerReceiver(myReceiver, intentFilter);
        if (loaded == null) {
            View v = inflater.inflate(R.layout.fragment_course, null);
            // The title and the add icon belong to the host activity's toolbar, not to this
            // fragment's layout.
            mTitle = (TextView) getActivity().findViewById(R.id.tv_common_title);
            mTitle.setText(R.string.myCourse);
            mImport = (ImageView) getActivity().findViewById(R.id.iv_common_sth);
            mImport.setBackgroundResource(R.drawable.ic_toolbar_add);
            ButterKnife.bind(this, v);
            initView();
            loaded = v;
        }
        return loaded;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
    }

    private void initView() {
        mXlvCourses.setXListViewListener(this);
        mXlvCourses.setOnItemClickListener(this);
        mXlvCourses.setPullRefreshEnable(true);
        mXlvCourses.setPullLoadEnable(false);
        // The request is asynchronous, so the adapter created on the next line exists before the
        // callback calls notifyDataSetChanged.
        getData();
        mAdapter = new CourseListAdapter(getContext(), mData);
        mXlvCourses.setAdapter(mAdapter);
    }

    private void getData() {
        SharedPreferences sp = Global.getmIniUser(getContext());
        IHttpService hs = Global.getHttpService();
        // Sends the current page and then advances it: after onRefresh sets 1, this asks for page
        // 1 and leaves curPage at 2. The user id (-1 if absent) and token come from the stored
        // preferences.
        Call<CourseResult> call = hs.getCourses(curPage++, pageSize, sp.getInt("Id", -1), sp.getString("Token", ""));
        call.enqueue(new Callback<CourseResult>() {
            @Override
            public void onResponse(Call<CourseResult> call, Response<CourseResult> response) {
                if (response.isSuccessful()) {
                    CourseResult cr = response.body();
                    int errCode = cr.getCode();
                    // Only code 0 adds items; any other code in a 2xx response still stops the
                    // refresh indicator and redraws.
                    if (errCode == 0) {
                        CourseResult.CourseItem[] ciList = cr.getData();
                        for (int i = 0; i < ciList.length; i++) {
                            mData.add(ciList[i]);
                        }
                    }
                    mXlvCourses.stopRefresh();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CourseResult> call, Throwable t) {
                Log.e(TAG, t.toString());
                mXlvCourses.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing before the refetch keeps earlier pages from appearing twice next to the new
        // results.
        curPage = 1;
        mData.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one requested and appends its items to mData.
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mData, so tapping position 1 opens mData[0].
        clicked = position - 1;
        CourseResult.CourseItem itemClicked = mData.get(clicked);
        if (itemClicked.isAd()) {
            Intent i = new Intent(getContext(), HotActivity.class);
            i.putExtra("link", Global.getServer(getContext()) + "MinLanApp/ad/courseAd");
            startActivity(i);
        } else {
            MenuOption dialogFragment = new MenuOption();
            Bundle bundle = new Bundle();
            // The package URL is built from the server base and the course's cid; for example, cid
            // "c7" gives ".../MinLanWeb/file_source/c7/c7.lwyr".
            bundle.putString("url", Global.getServer(getContext()) + "MinLanWeb/file_source/" + itemClicked.getCid() + "/" + itemClicked.getCid() + ".lwyr");
            bundle.putString("name", itemClicked.getName());
            bundle.putInt("id", itemClicked.getId());
            bundle.putString("cidStr", itemClicked.getCid());
            bundle.putInt("price", itemClicked.getPrice());
            // Either of these two status strings marks the course as free in the dialog arguments;
            // any other status, including null, marks it paid.
            if ("演示课件".equals(itemClicked.getStatus()) || "限时免费".equals(itemClicked.getStatus())) {
                bundle.putBoolean("free", true);
            } else {
                bundle.putBoolean("free", false);
            }
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getChildFragmentManager(), "");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The add icon lives in the shared toolbar, so it is hidden while this fragment is paused
        // and shown again, with this fragment's listener, on resume.
        mImport.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitle.setText(R.string.myCourse);
        mImport.setVisibility(View.VISIBLE);
        mImport.setBackgroundResource(R.drawable.ic_toolbar_add);
        mImport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_sth:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // mkdir creates only one level, so HomePATH is made before ZIPPATH inside it.
            File fileDir = new File(HomePATH);
            if (!fileDir.exists())
                fileDir.mkdir();
            File zipDir = new File(ZIPPATH);
            if (!zipDir.exists())
                zipDir.mkdir();

            Uri uri = data.getData();
            // For a file URI this path names the picked file directly; content URIs are handled
            // below.
            File oldFile = new File(uri.getPath());
            // a picker mostly hands a content URI, whose path is no file: the document is first
            // copied out under the name it shows
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The copy goes into the app's cache directory; if it throws, the error is
                    // printed and the import goes on with whatever was written.
                    oldFile = new File(getContext().getCacheDir(), cursor.getString(0));
                    try {
                        InputStream inStream = getContext().getContentResolver().openInputStream(uri);
                        FileOutputStream fs = new FileOutputStream(oldFile);
                        byte[] buffer = new byte[1024];
                        int byteread;
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        inStream.close();
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The cursor is closed whether or not it returned a row.
                if (cursor != null)
                    cursor.close();
            }
            // An earlier copy with the same name is deleted so that the new copy replaces it.
            mNewFile = new File(ZIPPATH + oldFile.getName());
            if (mNewFile.exists()) {
                mNewFile.delete();
            }
            if (oldFile.exists() && oldFile.isFile() && oldFile.canRead()) {
                // Only files whose names end in .lwyr are imported; any other file shows a dialog
                // and stops the import.
                if (!oldFile.getName().endsWith(".lwyr")) {
                    DialogUtil util = new DialogUtil();
                    util.create(getContext(), "请选择lwyr类型的文件！", null, null, true).show();
                    return;
                }
                Global.showToast(getContext(), "准备导入文件:" + oldFile.getAbsolutePath());
                // This writes the same path that mNewFile points at, which is the file the unpack
                // thread reads.
                boolean ret = copyFile(oldFile.getAbsolutePath(), ZIPPATH + oldFile.getName());
                if (ret) {
                    // Unpacking runs off the main thread, and ZipUtil reports start and finish
                    // through this fragment's ZipListener methods, which post their UI work back
                    // to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipUtil unzip = new ZipUtil(CourseListFragment.this, false);
                            try {
                                // The target folder is the file name without its last extension;
                                // for example, "course.lwyr" unpacks into ZIPPATH + "course".
                                int filenamePos = mNewFile.getName().lastIndexOf('.');
                                mNewFolder = ZIPPATH + mNewFile.getName().substring(0, filenamePos);
                                unzip.upZipFile(mNewFile, mNewFolder);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Global.showToast(getContext(), "复制文件失败！");
                }
            } else {
                DialogUtil util = new DialogUtil();
                util.create(getContext(), "文件不可读,尝试换一个文件浏览器打开。", null, null, true).show();
            }
        }
    }


    /**
     * Returns true even when oldPath does not exist, since nothing is copied and nothing throws;
     * it returns false only when reading or writing throws. bytesum is the running count of bytes
     * copied, printed after each chunk.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            File newFile = new File(newPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onUnzipStart() {
        // Runs on the unpack thread, which has no Looper of its own; the dialog itself is built
        // and shown on the UI thread.
        Looper.prepare();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = new AlertDialog.Builder(getContext()).setTitle("解压中...请稍后").setCancelable(false).create();
                mDialog.show();
            }
        });
    }

    @Override
    public void onUnzipFinished(int code, String error) {
        Log.e(TAG, "onFinished");
        String oldStr;
        // Starts as the message ZipUtil passed in and is replaced by a damaged-package message if
        // reading, parsing or saving throws.
        String result = error;
        try {
            oldStr = FileOperator.read(mNewFolder + "/MMsource" + File.separator + "data0.dat");
            LocalCourseInfo courseInfo;
            // Text from the last underscore on is cut before JSON parsing; for example,
            // "{...}_abc" parses only "{...}".
            if (oldStr.contains("_")) {
                String newStr = oldStr.substring(0, oldStr.lastIndexOf("_"));
                courseInfo = JSON.parseObject(newStr, LocalCourseInfo.class);
            } else {
                courseInfo = JSON.parseObject(oldStr, LocalCourseInfo.class);
            }
            DBHelper helper = Global.getDbHelper(getContext());
            DLInfo dlInfo = new DLInfo();
            // The copied package's size is used as both the position and the total length of the
            // saved record.
            dlInfo.setCurPos(mNewFile.length());
            dlInfo.setId((long) courseInfo.getId());
            dlInfo.setPkgName(courseInfo.getName());
            // For imported packages the URL field holds the course name.
            dlInfo.setPkgUrl(courseInfo.getName());
            dlInfo.setPkgVersion(courseInfo.getVersion());
            dlInfo.setStartTime(new Date(System.currentTimeMillis()));
            dlInfo.setTotalLength(dlInfo.getCurPos());
            // a course downloaded or imported before has its record replaced
            helper.getDLInfoDao().insertOrReplace(dlInfo);
        } catch (Exception e) {
            Log.e("CourseListFragment_json", e.toString());
            result = "课件数据已损坏,导入失败!";
        }
        final String message = result;
        // On the UI thread, this closes the dialog opened in onUnzipStart, reloads the list and
        // shows the result message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.cancel();
                onRefresh();
                Global.showToast(getContext(), message);
            }
        });
    }

    private byte[] decode(byte[] old, int low) {
        byte[] result = new byte[low];
        for (int i = 0; i < low; ++i) {
            if (old[i] == 1) {
                result[i] = (byte) 255;
                continue;
            }
            if (old[i] == 0) {
                result[i] = (byte) 254;
                continue;
            }
            result[i] = (byte) (old[i] - 1 - 1);
        }
        return result;
    }
}
