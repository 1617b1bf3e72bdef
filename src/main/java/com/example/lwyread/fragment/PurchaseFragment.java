package com.example.lwyread.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.HttpThread;
import com.pingplusplus.android.Pingpp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PurchaseFragment extends Fragment implements View.OnClickListener{
    private View mView;
    private TextView mCourseName,mTvPrice,mTvUpdate,mTvMode;
    private Button mPay;

    private String mChannel = "",mMethod;
    private int mCourseId = 25;
    private SharedPreferences mIni;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_purchase,null);
        mIni = Global.getmIniUser(getContext());
        initView(mView);
        return mView;
    }
    private void initView(View view){
        mCourseId = getArguments().getInt("id");
        mCourseName = (TextView)view.findViewById(R.id.tv_purchase_coursename);
        mCourseName.setText(getArguments().getString("name"));
        mTvPrice = (TextView)view.findViewById(R.id.tv_purchase_price);
        mTvUpdate = (TextView)view.findViewById(R.id.tv_purchase_update);
        mTvPrice.setText("课件价格："+String.valueOf(getArguments().getInt("price")));
        mTvUpdate.setText("课件更新："+"终身免费更新课件");

        mChannel = "alipay";
        mPay = (Button)view.findViewById(R.id.btn_purchase_commit);
        mPay.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_purchase_commit:
                selectMethod();
                break;
        }
    }
    public void selectMethod(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.payMethod));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    mChannel = "alipay";
                    mMethod = "支付宝";
                }else if(which ==1){
                    mChannel = "wx";
                    mMethod = "微信支付";
                }

                getChargeAndPay();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.create().show();
    }

    private void getChargeAndPay(){
        mPay.setClickable(false);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(Global.getServer(getContext()) + "MinLanApp/")
                .build();
        Call<String> call = retrofit.create(IHttpService.class).getCoursePayCharge(mChannel,mCourseId, HttpThread.getLocalHostIp(),mIni.getInt("Id",-1));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                mPay.setClickable(true);
                if(response.isSuccessful()){
                    try {
                        String json = response.body();
                        Pingpp.createPayment(getActivity(),json);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    Global.showToast(getContext(),response.message());
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mPay.setClickable(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPay.setClickable(true);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * 其他值与错误信息一起显示
                 */
                if("success".equals(result)){
                    Global.showToast(getContext(),"购买成功！");
                    getActivity().sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
                    getActivity().finish();
                }else if("cancel".equals(result)){
                    new DialogUtil().create(getContext(),"取消购买！","确定",null,true).show();
                }else if("fail".equals(result)){
                    String errorMsg = data.getExtras().getString("error_msg");
                    new DialogUtil().create(getContext(),"出错:"+errorMsg,"确定",null,true).show();
                }else {
                    String errorMsg = data.getExtras().getString("error_msg");
                    new DialogUtil().create(getContext(),result+":"+errorMsg,"确定",null,true).show();
                }

            }
        }

    }

}
