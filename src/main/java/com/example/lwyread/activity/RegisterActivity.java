/*
 * Collects registration details, checks them locally and sends them to user/register on a
 * background HttpThread. getRegisterParams returns either the request map or null, with the reason
 * stored in error; onClick shows a non-cancelable progress dialog only for a map. The reply
 * reaches handler with what 66. On code 0 the returned id and token and the form values are
 * written to the user preferences, and the activity finishes with RESULT_OK and the login name.
 * Any other code shows the server error and keeps the form open.
 */
package com.example.lwyread.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.util.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private EditText mNickName;
    private EditText mLoginName;
    private EditText mCurAddress;
    private EditText mBelongAddress;
    private EditText mSex;
    private EditText mPasswd;
    private EditText mPasswdRepeat;
    private Button mCommit;
    private TextView mTitle;
    private TextView mToLogin;
    private ProgressDialog dialog;
    /**
     * Reason text set by getRegisterParams each time it returns null; onClick shows it as a toast.
     */
    private String error;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 66 matches the code passed to HttpThread in onClick.
            if(msg.what==66){
                try {
                    // The progress dialog is cancelled before parsing, so it also closes when the
                    // reply is not valid JSON.
                    if (dialog!=null){
                        dialog.cancel();
                    }
                    JSONObject object = new JSONObject(msg.obj.toString());
                    int errorCode = object.getInt("code");
                    if (errorCode == 0) {
                        JSONObject data = object.getJSONObject("data");
                        SharedPreferences.Editor editor = Global.getmIniUser(RegisterActivity.this).edit();
                        editor.putString("Phone","13000000000");
                        // data.get returns the parsed JSON value, which is cast to Integer to
                        // store the id as an int preference.
                        editor.putInt("Id",(Integer)data.get("id"));
                        editor.putString("Token",data.get("token").toString());
                        // Stored as "1" only for the exact male label text and "0" otherwise, the
                        // same encoding PersonalActivity reads.
                        editor.putString("Sex", mSex.getText().toString().equals("男")?"1":"0");
                        editor.putString("City",mBelongAddress.getText().toString());
                        editor.putString("Address",mCurAddress.getText().toString());
                        // Name is set from the login name; the nickname is sent to the server but
                        // not cached.
                        editor.putString("Name",mLoginName.getText().toString());
                        editor.commit();
                        Global.showToast(RegisterActivity.this,"登陆成功");
                        Intent intent=new Intent();
                        // The caller receives the login name in the name extra.
                        intent.putExtra("name", mLoginName.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        Global.showToast(RegisterActivity.this,object.getString("error"));
                        // The result is set to cancelled but the activity stays open, so the user
                        // can correct the form and submit again.
                        setResult(RESULT_CANCELED, null);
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
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("注 册");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNickName = (EditText) findViewById(R.id.edtTxt_reg_nickname);
        mLoginName = (EditText) findViewById(R.id.edtTxt_reg_loginName);
        mSex = (EditText) findViewById(R.id.edtTxt_reg_sex);
        mBelongAddress = (EditText) findViewById(R.id.edtTxt_reg_belongAddress);
        mCurAddress = (EditText) findViewById(R.id.edtTxt_reg_curAddress);
        mPasswd = (EditText) findViewById(R.id.edtTxt_reg_passwd);
        mPasswdRepeat = (EditText) findViewById(R.id.edtTxt_reg_passwdRepeat);

        mCommit = (Button) findViewById(R.id.btn_reg_commit);
        mCommit.setOnClickListener(this);
        mToLogin = (TextView) findViewById(R.id.tv_reg_toLogin);
        mToLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_reg_commit:
                Map<String,Object> params = getRegisterParams();
                if (params!=null) {
                    dialog = new ProgressDialog(this);
                    // Not cancelable, so it stays until handler cancels it when the reply arrives.
                    dialog.setCancelable(false);
                    dialog.setTitle("请在注册...");
                    dialog.show();
                    new Thread(new HttpThread(handler, "user/register", 66, params)).start();
                }else{
                    Global.showToast(this,error);
                }
                break;
            case R.id.tv_reg_toLogin:
                finish();
                break;
        }
    }
    /**
     * Checks run in this order: all seven fields filled, password at least 8 characters, and the
     * repeat matching. For example, with every field filled, "abc12345" typed twice gives a map;
     * "abc1234" gives the too-short error; and "abc12345" with "abc12346" gives the mismatch
     * error.
     */
    public Map<String,Object> getRegisterParams(){
        Map<String, Object> result = new HashMap<>();
        String nickName = mNickName.getText().toString();
        String loginName = mLoginName.getText().toString();
        String curAddress = mCurAddress.getText().toString();
        String belongAddress = mBelongAddress.getText().toString();
        String sex = mSex.getText().toString();
        String passwd = mPasswd.getText().toString();
        String passwdRepeat = mPasswdRepeat.getText().toString();
        // Text is not trimmed, so a field that holds only a space counts as filled.
        if (!nickName.isEmpty()&&!loginName.isEmpty()&&!curAddress.isEmpty()&&!belongAddress.isEmpty()&&!sex.isEmpty()&&!passwd.isEmpty()&&!passwdRepeat.isEmpty()){
                if (passwd.length()<8){
                    error="密码太短,8个字符以上~";
                    result=null;
                }else{
                    if (passwd.equals(passwdRepeat)){
                        result.put("nickname", nickName);
                        result.put("lgnname",loginName);
                        result.put("address", curAddress);
                        result.put("city", belongAddress);
                        // Sex is sent as the int 1 for the male label and 0 otherwise, while the
                        // preferences store it as a string.
                        result.put("sex", sex.equals("男")?1:0);
                        // The password is sent under the key field name, and the login name under
                        // lgnname.
                        result.put("key", passwd);
                    }else{
                        error="密码不一致";
                        result=null;
                    }
                }
        }else{
            error="个人信息不完整！";
            result=null;
        }
        return result;
    }

}
