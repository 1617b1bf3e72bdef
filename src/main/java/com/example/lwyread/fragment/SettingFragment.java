/*
 * Builds the settings tab as a list of rows and routes each tap to another activity, a confirm
 * dialog or the ShareSDK share menu. Login state comes from the user SharedPreferences (keys
 * "Name", "Id", "Type") and is mirrored in mHasLogin. The login and personal screens are started
 * for a result, and onActivityResult then updates the name row and that flag. The first time the
 * view is built, the launcher icon is written as a PNG to external storage so that showShare can
 * pass its path as the share image. Confirming the clean dialog empties the history and
 * download-info tables.
 */
package com.example.lwyread.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.activity.AboutActivity;
import com.example.lwyread.activity.FavoriteActivity;
import com.example.lwyread.activity.FeedbackActivity;
import com.example.lwyread.activity.HotActivity;
import com.example.lwyread.activity.LoginActivity;
import com.example.lwyread.activity.PersonalActivity;
import com.example.lwyread.activity.UntranslatedActivity;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.DLInfoDao;
import com.example.lwyread.db.HistoryDao;
import com.example.lwyread.util.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 我的Fragment
 */
public class SettingFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener {
    //完成登录
    public static final int REQUEST_CODE_LOGIN = 0;
    //完成登出
    public static final int REQUEST_CODE_LOGOUT = 1;
    /**
     * Relative to the external storage root; generateIcon and saveBitmap both resolve it there, so
     * the file checked and the file written are the same.
     */
    public static final String PATH = "MinLan/icon.png";
    private TextView mActivityTitle, mNameOrLogin,mTxtFavorite;
    private RelativeLayout mUser, mActivity, mClean, mShare, mFeedback, mAbout,mFavorite;
    //已登录为true,未登录为false
    private boolean mHasLogin = false;
    /**
     * User preferences from Global; set in initView and read by onResume and by every onClick, so
     * initView must run before either.
     */
    private SharedPreferences mIni;
    private DBHelper helper;
    /**
     * Assigned in generateIcon and read by showShare for the share image path, so generateIcon
     * must have run before a share starts.
     */
    private File mFile;
    /**
     * Cached so that later onCreateView calls return the same hierarchy with its listeners instead
     * of inflating again.
     */
    private View rootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Looked up before the cache check so the title reference is refreshed on every view
        // creation, including calls that return the cached view.
        mActivityTitle = (TextView) getActivity().findViewById(R.id.tv_common_title);
        // On a cached view, initView and generateIcon are skipped, so they run once per fragment
        // instance.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_setting,null);

        initView(rootView);
        //生成图标文件(ShareSdk用)
        generateIcon();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置标题
        mActivityTitle.setText(R.string.lblSetting);
        //根据登录信息判断查询结果显示
        int type = mIni.getInt("Type",-1);
        // A Type of -1 means none is saved, and the label from the layout stays. A Type of 1 shows
        // the untranslated-list label and any other value shows the word-book label, which matches
        // how onClick routes the favorite row.
        if (type!=-1){
            mTxtFavorite.setText(type==1?"未翻译列表":"我的单词本");
        }
    }

    private void initView(View view) {
        mUser = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_login);
        mUser.setOnClickListener(this);
        mNameOrLogin = (TextView) view.findViewById(R.id.tv_setting_nameOrLogin);
        mNameOrLogin.setOnClickListener(this);
        mActivity = (RelativeLayout) view.findViewById(R.id.rltLyt_setting_activity);
        mActivity.setOnClickListener(this);
        mClean = (RelativeLayout) view.findViewById(R.id.rltLyt_setting_clean);
        mClean.setOnClickListener(this);
        mShare = (RelativeLayout) view.findViewById(R.id.rltLyt_setting_share);
        mShare.setOnClickListener(this);
        mFeedback = (RelativeLayout) view.findViewById(R.id.rltLyt_setting_feedback);
        mFeedback.setOnClickListener(this);
        mAbout = (RelativeLayout) view.findViewById(R.id.rltLyt_setting_about);
        mAbout.setOnClickListener(this);
        mFavorite = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_favorite);
        mFavorite.setOnClickListener(this);
        // A saved "Name" counts as logged in; without one, mHasLogin stays false and the text from
        // the layout is shown.
        mIni = Global.getmIniUser(getContext());
        String name = mIni.getString("Name", null);
        if (name != null)
            toggleViewState(true);
        // Assigned here but first written in onResume, which runs after onCreateView.
        mTxtFavorite = (TextView)view.findViewById(R.id.tv_setting_favorite);
    }

    private void generateIcon() {
        mFile = new File(Environment.getExternalStorageDirectory(),PATH);
        // Written only when missing, so later launches reuse the stored PNG.
        if (!mFile.exists())
            saveDrawableById(R.mipmap.ic_launcher,PATH,Bitmap.CompressFormat.PNG);
    }

    /**
     * 切换显示状态
     * @param state true为登录后的名字 false为未登录提示
     */
    private void toggleViewState(boolean state) {
        if (state) {
            mNameOrLogin.setText(mIni.getString("Name",null));
            mHasLogin = true;
        } else {
            mNameOrLogin.setText(R.string.clickToLogin);
            mHasLogin = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click; -1 means no user id is stored, and the favorite and feedback rows
        // check for it.
        int mid = mIni.getInt("Id", -1);
        switch (v.getId()) {
            case R.id.rltLyt_setting_login:
                if (mHasLogin){
                    //已登录的情况下 跳转Personal
                    Intent intent = new Intent(getContext(), PersonalActivity.class);
                    // The personal screen is started with the logout code, so a RESULT_OK from it
                    // is handled as a logout in onActivityResult.
                    startActivityForResult(intent,REQUEST_CODE_LOGOUT);
                }else{
                    //未登录的情况下 跳转Login
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_LOGIN);
                }
                break;
            // The name text has its own listener and takes the same path as the whole user row.
            case R.id.tv_setting_nameOrLogin:
                if (mHasLogin){
                    //已登录的情况下 跳转Personal
                    Intent intent = new Intent(getContext(), PersonalActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_LOGOUT);
                }else{
                    //未登录的情况下 跳转Login
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_LOGIN);
                }
                break;
            case R.id.rltLyt_setting_activity:
                Intent toHot = new Intent(getContext(), HotActivity.class);
                // The server base from Global plus a fixed path becomes the "link" extra.
                toHot.putExtra("link",Global.getServer(getContext()) + "MinLanApp/ad/meAd");
                startActivity(toHot);
                break;
            case R.id.rltLyt_setting_favorite:
                if (mid==-1){
                    Global.showToast(getContext(),"您还未登录,请您先登录");
                    break;
                }else {
                    // Type 1 opens the untranslated list; any other value, including -1 when
                    // unset, opens the favorites list.
                    if (mIni.getInt("Type",-1)==1){
                        Intent toUntranslated = new Intent(getContext(),UntranslatedActivity.class);
                        startActivity(toUntranslated);
                        break;
                    }else{
                        Intent toFavorite = new Intent(getContext(),FavoriteActivity.class);
                        startActivity(toFavorite);
                        break;
                    }

                }
            case R.id.rltLyt_setting_share:
                showShare();
                break;
            case R.id.rltLyt_setting_clean:
                DialogUtil util = new DialogUtil();
                // This fragment is passed as the dialog listener, so the confirm action arrives in
                // onClick(DialogInterface, int).
                AlertDialog alertDialog = util.create(getContext(), "删除记录?", "确定", this, true);
                alertDialog.show();
                break;
            case R.id.rltLyt_setting_feedback:
                if (mid==-1){
                    Global.showToast(getContext(),"您还未登录,请您先登录");
                    break;
                }else {
                    Intent toFeedback = new Intent(getContext(), FeedbackActivity.class);
                    toFeedback.putExtra("mid",mIni.getInt("Id",-1));
                    startActivity(toFeedback);
                    break;
                }
            case R.id.rltLyt_setting_about:
                Intent toAbout = new Intent(getContext(), AboutActivity.class);
                startActivity(toAbout);
                break;
            default:
                break;
        }
    }

    /**
     * 显示ShareSDK分享菜单
     */
    private void showShare() {
        // The SDK is initialised on every share, before OnekeyShare is built; the image path used
        // below is mFile, written by generateIcon.
        ShareSDK.initSDK(getContext());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.shareTitle));
        // titleUrl跳转链接
        oks.setTitleUrl(getString(R.string.shareUrl));
        // text是分享文本
        oks.setText(getString(R.string.shareContent));
        // imagePath是图片的本地路径
        oks.setImagePath(mFile.getPath());
        // url链接
        oks.setUrl(getString(R.string.shareUrl));
        // comment是我对这条分享的评论
        oks.setComment("我的分享");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(getString(R.string.shareUrl));

        // 启动分享GUI
        oks.show(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two codes this fragment starts with are expected; any other code shows an
        // "error" toast.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // The displayed name comes from the result's "name" extra, not from the
                    // preferences.
                    mNameOrLogin.setText(data.getStringExtra("name"));
                    mHasLogin = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled login only shows a toast; a cancelled personal screen changes
                    // nothing.
                    Global.showToast(getContext(), "取消操作");
                }
                break;
            case REQUEST_CODE_LOGOUT:
                if (resultCode == Activity.RESULT_OK) {
                    mNameOrLogin.setText(R.string.clickToLogin);
                    mHasLogin = false;
                }
                break;
            default:
                Global.showToast(getContext(), "error");
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the shared DBHelper from Global, so both tables are cleared in the app's database.
        DBHelper helper = Global.getDbHelper(getContext());
        HistoryDao dao = helper.getHistoryDao();
        dao.deleteAll();

        DLInfoDao dlDao = helper.getDLInfoDao();
        dlDao.deleteAll();
        Global.showToast(getContext(),"清除完成!");
    }

    /**
     * 将图像转换以后保存
     */
    public void saveDrawableById(int id, String path, Bitmap.CompressFormat format) {
        // Resource to Drawable, then to Bitmap, then to a file under external storage in the given
        // format.
        Drawable d = idToDrawable(id);
        Bitmap bitmap = drawableToBitmap(d);
        saveBitmap(bitmap, path, format);
    }

    /**
     * 将id转换为图像
     */
    public Drawable idToDrawable(int id) {
        // Returns the launcher mipmap from this fragment's resources; the only caller in this
        // class, generateIcon, passes that same id.
        return getResources().getDrawable(R.mipmap.ic_launcher);
    }

    /**
     * 将图像转换为bitmap
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap result;
        if (drawable == null) {
            result = null;
        } else {
            // Only BitmapDrawable is handled; any other drawable type makes this cast throw
            // ClassCastException.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            result = bd.getBitmap();
        }
        return result;
    }

    /**
     * 保存bitmap到指定位置
     */
    public void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // Resolved against the external storage root, the same base that generateIcon checks.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        //存放目录不存在则创建
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fileout = new FileOutputStream(file);
            // Quality 100 is passed; the PNG format used by generateIcon is lossless and does not
            // use the quality value.
            bitmap.compress(format, 100, fileout);
            fileout.close();
        } catch (IOException e) {
            // On failure the trace is only printed. A missing file is retried the next time a new
            // instance builds its view.
            e.printStackTrace();
        }
    }
}
