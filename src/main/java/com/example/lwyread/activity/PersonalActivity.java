/*
 * Shows the signed-in user's profile and offers address change, password change and logout.
 * initView fills the fields from the cached user preferences. initData then posts a user/info
 * request on a background HttpThread, whose reply reaches handler with what 67 and overwrites sex,
 * city and address. Address and password edits go to dialog fragments that get the id and token in
 * their arguments. Logout clears the preferences, sends a broadcast, removes the ShareSDK accounts
 * and finishes with RESULT_OK.
 */
package com.example.lwyread.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.fragment.ModifyAddressDialog;
import com.example.lwyread.fragment.ModifyPWDDialog;
import com.example.lwyread.util.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mNickName;
    private TextView mSex;
    private TextView mBelongAddress;
    private TextView mCurAddress;
    private TextView mPasswd;
    private Button mLogout;

    private SharedPreferences mIni = null;
    /**
     * Created on the main thread as a field initializer, so handleMessage runs there and may touch
     * views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 67 is the code initData passes to HttpThread; messages with any other what are
            // ignored.
            if(msg.what==67){
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    int errorCode = object.getInt("code");
                    if (errorCode == 0) {
                        // Here "0" maps to the female label and any other value to male, while
                        // initView maps "1" to male and any other value to female.
                        mSex.setText(object.getString("sex").equals("0")?"女":"男");
                        mBelongAddress.setText(object.getString("city"));
                        mCurAddress.setText(object.getString("address"));
                    }else if (errorCode == -1) {
                        setResult(RESULT_OK, null);
                        finish();
                        Global.showToast(PersonalActivity.this,object.getString("error"));
                    }else{
                        Global.showToast(PersonalActivity.this,object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initView();
        initData();

    }

    /**
     * Depends on initView having assigned mIni; a missing token is sent as null here.
     */
    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("id",mIni.getInt("Id",-1));
        params.put("token",mIni.getString("Token",null));
        // The same code 67 selects the branch in handler that handles this reply.
        new Thread(new HttpThread(handler, "user/info",67,params)).start();
    }

    private void initView() {
        // mIni is assigned first because initData and every click handler read it.
        mIni = Global.getmIniUser(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("个人");
        mToolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setVisibility(View.GONE);

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation reports RESULT_CANCELED, which lets the caller tell it apart
                // from a logout.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        mNickName = (TextView) findViewById(R.id.tv_personal_name);
        mNickName.setText(mIni.getString("Name",""));
        mSex = (TextView) findViewById(R.id.tv_personal_sex);
        mSex.setText(mIni.getString("Sex","").equals("1")?"男":"女");
        mBelongAddress = (TextView) findViewById(R.id.tv_personal_belongAddress);
        mBelongAddress.setText(mIni.getString("City",""));
        mCurAddress = (TextView) findViewById(R.id.tv_personal_curAddress);
        mCurAddress.setOnClickListener(this);
        mPasswd = (TextView) findViewById(R.id.tv_personal_password);
        mPasswd.setOnClickListener(this);
        mLogout = (Button) findViewById(R.id.btn_personal_logout);
        mLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One bundle with the id and token is built for each click and shared by both dialogs;
        // only the address dialog also gets the cached address.
        Bundle bundle=new Bundle();
        bundle.putInt("id",mIni.getInt("Id",-1));
        bundle.putString("token",mIni.getString("Token",""));
        switch(v.getId()){
            case R.id.tv_personal_curAddress:
                ModifyAddressDialog addressDialog=new ModifyAddressDialog();
                bundle.putString("address",mIni.getString("Address", ""));
                addressDialog.setArguments(bundle);
                addressDialog.show(getSupportFragmentManager(),"modifyAddress");
                break;
            case R.id.tv_personal_password:
                ModifyPWDDialog passwordDialog=new ModifyPWDDialog();
                passwordDialog.setArguments(bundle);
                passwordDialog.show(getSupportFragmentManager(),"modifyPWD");
                break;
            case R.id.btn_personal_logout://退出登录
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle("确认");
                ab.setMessage("确认要注销当前用户?");
                // Add the buttons
                ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });
                ab.setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User confirmed
                        //删除本地登陆信息
                        mIni.edit().clear().commit();
                        //取消登录身份验证
                        sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
                        // The SDK is initialized before the platform objects are built; onDestroy
                        // stops it again.
                        ShareSDK.initSDK(PersonalActivity.this);
                        Platform plat = new QQ(PersonalActivity.this);
                        plat.removeAccount();
                        plat = new Wechat(PersonalActivity.this);
                        plat.removeAccount();
                        // RESULT_OK tells the caller that the user is now logged out.
                        setResult(RESULT_OK,null);
                        finish();
                    }
                });
                ab.create().show();
                break;
        }

    }
    @Override
    protected void onDestroy() {
        // Stopped with the application context, matching the initSDK call made during logout.
        ShareSDK.stopSDK(getApplicationContext());
        super.onDestroy();
    }


}
