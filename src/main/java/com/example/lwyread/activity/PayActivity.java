/*
 * Lets the signed-in user buy a subscription period and shows when the current one ends. initView
 * shows the stored due date, and initData fetches a price list through RxJava and builds a radio
 * group with one button per price. Pressing the commit button opens a channel chooser.
 * getChargeAndPay then asks the server for a charge through Retrofit and hands the returned text
 * to Pingpp. The payment result comes back in onActivityResult, and on success transdateUpdate
 * refetches the due date, stores it and redraws it. mGroup stays null until the price list
 * arrives, and getChargeAndPay checks this before any request.
 */
package com.example.lwyread.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.bean.PriceList;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.util.DialogUtil;
import com.pingplusplus.android.Pingpp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "PayActivity";
    private Toolbar mTooolbar;
    private TextView mTitle;
    private TextView mDue;
    private TextView mMode;
    private ImageView mWeixin;
    private ImageView mAlipay;
    private LinearLayout mContainer;
    private Button mPay;

    private SharedPreferences mIni;
    /**
     * Display name of the chosen channel, set together with mChannel in initView and selectMethod.
     */
    private String mMethod;//支付方式
    /**
     * Channel code sent as the first argument of getPayCharge; initView sets it to alipay so a
     * value exists before the chooser is used.
     */
    private String mChannel="";//交互中使用的值
    private RadioGroup mGroup;
    /**
     * Position of the checked button inside mGroup, used directly as an index into mPrices because
     * addRadioGroup adds the buttons in array order.
     */
    private int mIndex;
    /**
     * Price entries from the server; null until onNext has run.
     */
    private PriceList.Data[] mPrices;
    private int mCheckedId=0;
    private String mCheckedText;
    /**
     * Current time in milliseconds followed by the user id as text, e.g. 1500000000000 and id 42
     * give "150000000000042"; with no stored id the suffix is -1.
     */
    private String mOrderNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // initView must run before initData, because addRadioGroup adds into mContainer, which
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        mIni = Global.getmIniUser(this);
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // onNext can build views directly.
        Observable<PriceList> ob = Global.getHttpService().getPriceList();
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PriceList>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On error nothing is set, so mPrices and mGroup stay null and a later pay
                    // attempt only shows the reconnect toast.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PriceList priceList) {
                        mPrices = priceList.getData();
                        addRadioGroup();
                    }
                });
    }

    private void initView() {
        //顶部设置
        mTooolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mTooolbar.setTitle("");
        setSupportActionBar(mTooolbar);

        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("用户充值");
        mTooolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mTooolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences ini = Global.getmIniUser(this);
        mDue = (TextView) findViewById(R.id.tv_pay_due);
        // The stored TransDate is in seconds and is multiplied by 1000 for formatDateTime, e.g.
        // 1500000000 becomes 1500000000000 ms; with nothing stored, 0 formats as the epoch start.
        mDue.setText("您的到期时间:" + DateUtils.formatDateTime(this, ini.getLong("TransDate", 0)*1000, DateUtils.FORMAT_SHOW_YEAR));
        // Default channel; selectMethod overwrites it only for list positions 0 and 1, so any
        // other position keeps the channel that was last set.
        mChannel="alipay";
        mMethod="支付宝";
        mContainer = (LinearLayout) findViewById(R.id.lnrLyt_pay_modeContainer);

        //充款
        mPay = (Button) findViewById(R.id.btn_pay_commit);
        mPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_commit:
                selectMethod();
                break;
        }
    }

    public void selectMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //  创建数组适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.payMethod));

        //  为对话框添加按钮
        builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // which is the tapped row in the R.array.payMethod list: row 0 maps to alipay and
                // row 1 to wx.
                if (which == 0){
                    mChannel="alipay";
                    mMethod="支付宝";
                }else if (which == 1) {
                    mChannel="wx";
                    mMethod = "微信支付";
                }
                // Called for every row picked, so picking a row beyond 1 pays with the previous
                // channel.
                getChargeAndPay();
            }
        });
        //监听函数
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {


            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.create().show();
    }

    private void getChargeAndPay() {
        //判断是否拿到了价格列表
        if (mGroup==null){
            Global.showToast(this,"请联网后重试！");
        }else{
            // Blocks repeated taps while a charge request is pending; both Retrofit callbacks and
            // onActivityResult make the button clickable again.
            mPay.setClickable(false);
            mOrderNo= String.valueOf(System.currentTimeMillis())+mIni.getInt("Id", -1);
            // Turns the checked button id into its child position. addRadioGroup checks the first
            // button, so a button is checked once the group exists.
            mIndex=mGroup.indexOfChild(mGroup.findViewById(mGroup.getCheckedRadioButtonId()));

            //创建获取charge的endpoint
            Retrofit retrofit=new Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .baseUrl(Global.getServer(this) + "MinLanApp/")
                    .build();
            // Missing preferences are sent as user id -1 and an empty token.
            Call<String> call=retrofit.create(IHttpService.class).
                    getPayCharge(mChannel, mPrices[mIndex].getId(),mIni.getInt("Id", -1), mIni.getString("Token",""));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    mPay.setClickable(true);
                    if (response.isSuccessful()){
                        try {
                            String json = response.body();
                            // Pingpp opens its payment screen, and the outcome returns through
                            // onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(PayActivity.this, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG,e.getMessage());
                        }
                    }else {
                        // The toast shows TAG directly followed by the HTTP reason phrase.
                        Global.showToast(PayActivity.this,TAG+response.message().toString());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    mPay.setClickable(true);
                    Global.showToast(PayActivity.this, t.toString());
                }
            });
        }

    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Made clickable again for any returning activity, before the request code is checked.
        mPay.setClickable(true);
        if (requestCode==Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // pay_result is one of success, cancel or fail; any other value is shown together
                // with its error_msg.
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)){
                    // The due date is refreshed only after a successful payment.
                    transdateUpdate();
                    new DialogUtil().create(this, "购买成功！", "确定", null, true).show();
                }else if ("cancel".equals(result)){
                    new DialogUtil().create(this, "取消购买！", "确定", null, true).show();
                }else if ("fail".equals(result)){
                    String errorMsg = data.getExtras().getString("error_msg");
                    new DialogUtil().create(this, "出错:" + errorMsg, "确定", null, true).show();
                }else{
                    String errorMsg = data.getExtras().getString("error_msg");
                    new DialogUtil().create(this, result+":" + errorMsg, "确定", null, true).show();
                }
            }
        }
    }

    private void transdateUpdate() {
        IHttpService service = Global.getHttpService();
        // Uses the shared service from Global rather than the scalar Retrofit instance, so the
        // reply is parsed into a TransDate.
        Call<TransDate> call = service.getLastTransDate(mIni.getInt("Id", -1));
        call.enqueue(new Callback<TransDate>() {
            @Override
            public void onResponse(Call<TransDate> call, Response<TransDate> response) {
                if (response.isSuccessful()){
                    final TransDate td = response.body();
                        // Code 0 means the server returned a date; any other code only shows a
                        // toast.
                        if (td.getCode()==0) {
                        SharedPreferences.Editor editor = mIni.edit();
                        // Stored in seconds under the same key that initView reads, so the next
                        // launch shows the new date.
                        editor.putLong("TransDate", td.getData().getTransdate());
                        editor.commit();

                        // Redraws the date through runOnUiThread before the activity can be
                        // reopened.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The multiplier is 1000L, so the conversion from seconds to
                                // milliseconds is done in long arithmetic.
                                mDue.setText("您的到期时间:" + DateUtils.formatDateTime(PayActivity.this, td.getData().getTransdate() * 1000L, DateUtils.FORMAT_SHOW_YEAR));
                            }
                        });
                    }else{
                        Global.showToast(PayActivity.this,"服务器错误");
                    };
                }
            }

            @Override
            public void onFailure(Call<TransDate> call, Throwable t) {
                Global.showToast(PayActivity.this,t.getMessage());
            }
        });
    }

    /**
     * 动态添加RadioGroup
     */
    private void addRadioGroup(){
        // mPrices is null when the reply carried no data; then no group is added and paying stays
        // blocked.
        if(mPrices!=null){
            mGroup =new RadioGroup(this);
            mGroup.setOnCheckedChangeListener(this);
            mGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // One button per price, labelled with the months and the price, in the same order as
            // mPrices.
            for(int i=0;i<mPrices.length;i++){
                RadioButton rb=new RadioButton(this);
                rb.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                rb.setSelected(false);
                rb.setText(mPrices[i].getMonth()+"个月/"+mPrices[i].getPrice()+"元");
                mGroup.addView(rb);
            }
            ((RadioButton)mGroup.getChildAt(0)).setChecked(true);
            mContainer.addView(mGroup);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group,int checkedId) {
        // Records the id and label of the newly checked button.
        mCheckedId=checkedId;
        RadioButton btn= ((RadioButton) group.findViewById(checkedId));
        mCheckedText=btn.getText().toString();
    }
}
