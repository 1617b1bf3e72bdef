package com.example.lwyread.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.util.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAddressDialog extends DialogFragment implements View.OnClickListener{
    private Button mCancle,mSubmit;
    private EditText mNewAddr;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setTitle("修改现居地址：");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_curaddress,null);
        mCancle = (Button)view.findViewById(R.id.btn_modifyAddr_cancel);
        mCancle.setOnClickListener(this);
        mSubmit = (Button)view.findViewById(R.id.btn_modifyAddr_commit);
        mSubmit.setOnClickListener(this);
        mNewAddr = (EditText)view.findViewById(R.id.edtTxt_modifyAddr_new);

        mNewAddr.setText(getArguments().getString("address",""));

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_modifyAddr_cancel:
                dismiss();
                break;
            case R.id.btn_modifyAddr_commit:
                mCancle.setClickable(false);
                mSubmit.setClickable(false);
                String newAddress = mNewAddr.getText().toString();
                if(newAddress.isEmpty()){
                    mCancle.setClickable(true);
                    mSubmit.setClickable(true);
                    Global.showToast(getContext(),"输入为空!");
                    break;
                }
                Map<String,Object> map = new HashMap<>();
                map.put("address",newAddress);
                map.put("id",getArguments().getInt("id"));
                map.put("token",getArguments().getString("token"));
                new Thread(new HttpThread(mHandler,"user/changeAddress",69,map)).start();
                break;
        }
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mCancle.setClickable(true);
            mSubmit.setClickable(true);
            if(msg.what == 69){
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    if(object.getInt("code")== 0){
                        dismiss();
                        Global.getmIniUser(getContext()).edit().putString("Address",mNewAddr.getText().toString()).commit();
                        Global.showToast(getContext(),"修改成功");
                    }else {
                        Global.showToast(getContext(),object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Global.showToast(getContext(),"修改失败");
                }
            }
        }
    };

}
