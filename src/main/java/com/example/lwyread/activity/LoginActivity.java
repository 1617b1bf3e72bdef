/*
 * Lets the user sign in with a name and password or through QQ or WeChat authorization, and
 * returns the user name to the calling activity. A click sets loginType. Password login then goes
 * through attemptLogin, and third-party login goes through authorize and onComplete; both paths
 * end in doLoginCall, which sends the Retrofit request asynchronously. When a reply carries code
 * 0, the profile is written to the user SharedPreferences, a broadcast is sent, and the activity
 * finishes with RESULT_OK and a "name" extra. The register link starts RegisterActivity for a
 * result, and onActivityResult forwards the returned name in the same way. ShareSDK is initialized
 * in onCreate and stopped in onDestroy.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.bean.Login;
import com.example.lwyread.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, PlatformActionListener {
    private static final String TAG = "LoginActivity";
    /**
     * Request code that onActivityResult matches to recognise the result coming back from
     * RegisterActivity.
     */
    public static final int REQUEST_CODE_REGISTER = 1;
    //登录方式
    public static final int LOGIN_NORMAL = 0;
    public static final int LOGIN_QQ 	 = 1;
    public static final int LOGIN_WECHAT = 2;
    /**
     * ButterKnife binds these fields in onCreate; several are then assigned again with
     * findViewById for the same IDs.
     */
    @BindView(R.id.toolbar_common_tools) Toolbar mToolbar;
    @BindView(R.id.tv_common_title) TextView mTitle;
    @BindView(R.id.edtTxt_login_username) EditText mUserName;
    @BindView(R.id.edtTxt_login_passwd) EditText mPassword;
    @BindView(R.id.btn_login_login) Button mLogin;
    @BindView(R.id.btn_login_qq) ImageButton mBtnQQ;
    @BindView(R.id.btn_login_wechat) ImageButton mBtnWechat;
    @BindView(R.id.tv_login_register) TextView mRegister;

    //传递给上层Activity的数据
    private String mName=null;
    private int    mId=-1;
    /**
     * Created in onCreate and shown only while a login request is in flight; the first statement
     * of each doLoginCall callback dismisses it.
     */
    private LoadingDialog mWaitingDialog=null;
    //记录是否是第三方登录
    private int loginType=LOGIN_NORMAL;

    @Override
    protected void onDestroy() {
        // Shuts down the ShareSDK instance started in onCreate before the activity is torn down.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bind also wires the @OnClick annotation, so clicks on all four listed views reach
        // onClick.
        ButterKnife.bind(this);
        //初始化等待的进度对话框
        mWaitingDialog=new LoadingDialog(this);
        // Back presses and outside taps cannot close the dialog, so the user waits until the
        // request answers or fails.
        mWaitingDialog.setCancelable(false);
        //配置ToolBar
        mToolbar=findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle=findViewById(R.id.tv_common_title);
        mTitle.setText("登 录");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar arrow reports a cancelled login with no data to the
                // caller.
                setResult(RESULT_CANCELED,null);
                finish();
            }
        });
        //配置登录组件
        mUserName=findViewById(R.id.edtTxt_login_username);
        mPassword=findViewById(R.id.edtTxt_login_passwd);
        mLogin=findViewById(R.id.btn_login_login);
        // This replaces the login button's listener with the activity itself, which still
        // dispatches to the same onClick.
        mLogin.setOnClickListener(this);
        //初始化ShareSDK
        ShareSDK.initSDK(this);
    }

    /**
     * Accepts any non-empty name; null and "" are the only rejected inputs.
     */
    private boolean isUserNameValidate(String username){
        if(TextUtils.isEmpty(username))
            return false;
        return true;
    }
    /**
     * Length must fall between 6 and 20 inclusive. For example, "abcde" (5) fails, and a
     * 20-character password passes.
     */
    private boolean isPasswordValidate(String password){
        if(TextUtils.isEmpty(password)||(password.length()>20||password.length()<6))
            return false;
        return true;
    }

    @Override
    @OnClick({R.id.btn_login_login,R.id.btn_login_qq, R.id.btn_login_wechat, R.id.tv_login_register})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login_login:{
                // Reset on every password attempt; only onComplete reads loginType, so a value
                // left from a third-party attempt does no harm here.
                loginType=LOGIN_NORMAL;
                EditText focusView=null;
                String msg="";
                //进行登录验证
                //获取用户输入参数
                String txtUserName=mUserName.getText().toString();
                String txtPassword=mPassword.getText().toString();
                //如果校验失败
                //用户名失败
                if(!isUserNameValidate(txtUserName)){
                    focusView=mUserName;
                    msg="用户名格式不正确";
                }
                //密码失败
                if(!isPasswordValidate(txtPassword)){
                    focusView=mPassword;
                    msg="密码6～20位";
                }
                //验证失败设置焦点
                if(focusView!=null){
                    focusView.requestFocus();
                    focusView.setError(msg);
                }else {
                    //开始进行网络登录
                    attemptLogin(txtUserName,txtPassword);
                }
                break;
            }
            case R.id.btn_login_qq:{
                    loginType=LOGIN_QQ;
                    // loginType must be set before authorize, because onComplete reads it to
                    // decide which profile fields build the server request.
                    authorize(new QQ(LoginActivity.this));
                break;
            }
            case R.id.btn_login_wechat:{
                    loginType=LOGIN_WECHAT;
                    authorize(new Wechat(LoginActivity.this));
                break;
            }
            case R.id.tv_login_register:{
                //进入注册界面
                    Intent intent=new Intent(this,RegisterActivity.class);
                    // The result comes back in onActivityResult under REQUEST_CODE_REGISTER.
                    startActivityForResult(intent,REQUEST_CODE_REGISTER);
                break;
            }
            default: break;
        }
    }

    /**
     * Sends the name, the password under the key "key", and the device id from the app preferences
     * (an empty string if none was saved) as one parameter map. The waiting dialog is shown first,
     * then the call goes to doLoginCall.
     */
    private void attemptLogin(String username,String password){
        //利用Retrofit发起登录请求
        Map<String,Object> params=new HashMap<>();
        params.put("name",username);
        params.put("key",password);
        params.put("deviceid",Global.getmIniApp(this).getString("DeviceId",""));
        //显示等待对话框
        mWaitingDialog.show();
        //获取网络接口
        IHttpService httpService=Global.getHttpService();
        //发起登录请求
        Call<Login> call=httpService.getLoginResult(params);
        doLoginCall(call);
    }

    /**
     * Shared by password and third-party login. There are four outcomes: an HTTP success with code
     * 0 saves the profile and finishes; a non-zero code shows the server error; an unsuccessful
     * HTTP status shows the response message; a transport failure shows a generic network error.
     */
    private void doLoginCall(Call<Login> call){
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                mWaitingDialog.dismiss();
                Login login=null;
                if(response.isSuccessful()) {
                    login=response.body();
                    if(login!=null) {
                        if(login.getCode()==0) {
                            Login.LoginData loginData = login.getData();
                            //将用户数据保存到sharePreference
                            SharedPreferences.Editor editor = Global.getmIniUser(LoginActivity.this).edit();
                            // The id is cast to int before storing, and Sex and ChangeTime are
                            // stored as strings while TransDate and Type keep numeric types.
                            // Readers of these preferences must use the matching getters.
                            editor.putInt("Id", (int) loginData.getId());
                            editor.putString("Token", loginData.getToken());
                            editor.putString("Sex", String.valueOf(loginData.getSex()));
                            editor.putString("City", loginData.getCity());
                            editor.putString("Address", loginData.getAddress());
                            editor.putString("Name", loginData.getName());
                            editor.putLong("TransDate", loginData.getTransDate());
                            editor.putString("ChangeTime", String.valueOf(loginData.getChangetime()));
                            editor.putString("Phone", loginData.getPhone());
                            editor.putInt("Type", loginData.getType());
                            // commit writes synchronously, so the profile is stored before
                            // runClient and the broadcast below run.
                            editor.commit();
                            //显示登录成功提示消息
                            Global.showToast(LoginActivity.this, "登陆成功");
                            Global.runClient();

                            //发送广播该变书的列表展示
                            sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));

                            //将用户名传递给上一界面
                            mName=loginData.getName().isEmpty()?"null":loginData.getName();
                            Intent intent=new Intent();
                            intent.putExtra("name",mName);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        else
                        {
                            mWaitingDialog.dismiss();
                            Global.showToast(LoginActivity.this,"server: "+login.getError());
                        }
                    }
                }
                else {//响应错误
                    mWaitingDialog.dismiss();
                    Global.showToast(LoginActivity.this,response.message());
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                mWaitingDialog.dismiss();
                Global.showToast(LoginActivity.this,"网络错误");
            }
        });
    }

    /**
     * Attaches this activity as listener, turns SSO on (false), and requests the user profile; the
     * outcome arrives in onComplete, onError or onCancel. If the platform already holds a valid
     * authorization, it is removed right after the request.
     */
    private void authorize(Platform plat) {
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        //获取用户资料
        plat.showUser(null);
        //已授权时移除授权，下次进入时即可重新授权
        if(plat.isValid()){
            plat.removeAccount();
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action leads to a server login; completions of other actions are
        // ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            //根据loginType决定向哪一个平台发起第三方登录
            Call<Login> call=null;
            // QQ sends the platform's stored user id and turns gender into 1 when it equals the
            // male label, otherwise 0. WeChat sends unionid and parses "sex" as an integer, so "1"
            // becomes 1.
            if (loginType==LOGIN_QQ){
                call=Global.getHttpService().getLoginResultThird(
                        platform.getDb().getUserId(),
                        Global.getmIniApp(this).getString("DeviceId",""),
                        res.get("gender").toString().equals("男")?1:0,
                        String.valueOf(res.get("nickname")),
                        String.valueOf(res.get("city"))
                );
            }
            else if(loginType==LOGIN_WECHAT){
                call=Global.getHttpService().getLoginResultThird(
                        String.valueOf(res.get("unionid")),
                        Global.getmIniApp(this).getString("DeviceId",""),
                        Integer.parseInt(res.get("sex").toString()),
                        String.valueOf(res.get("nickname")),
                        String.valueOf(res.get("city"))
                );

            }
            doLoginCall(call);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Only a failed user-info request shows a toast; every error prints its stack trace.
        if(action==Platform.ACTION_USER_INFOR){
            Global.showToast(this,platform.getName()+"authorize failed!");
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action==Platform.ACTION_USER_INFOR)
        {
            Global.showToast(this,platform.getName()+"authorize canceled!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Registration success is passed on like a login success, with an empty name again
            // replaced by "null". A cancel only shows a toast, and other request codes are
            // ignored.
            case REQUEST_CODE_REGISTER:{
                if(resultCode==RESULT_OK){
                    //将用户名传递给上一界面
                    mName=data.getStringExtra("name").isEmpty()?"null":data.getStringExtra("name");
                    Intent intent=new Intent();
                    intent.putExtra("name",mName);
                    setResult(RESULT_OK,intent);
                    finish();
                }else if(resultCode==RESULT_CANCELED){
                    Global.showToast(this,"取消操作");
                }
                break;
            }
        }
    }
}
