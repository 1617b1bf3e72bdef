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

public class ModifyPWDDialog extends DialogFragment implements View.OnClickListener {
    private Button mCancel,mCommit;
    private EditText mOld,mNew,mNewRepeat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_pwd,null);
        mOld = (EditText)view.findViewById(R.id.edtTxt_modifyPwd_old);
        mNew = (EditText)view.findViewById(R.id.edtTxt_modifyPwd_new);
        mNewRepeat = (EditText)view.findViewById(R.id.edtTxt_modifyPwd_newRepeat);
        mCancel = (Button) view.findViewById(R.id.btn_modifyPwd_cancel);
        mCancel.setOnClickListener(this);
        mCommit = (Button) view.findViewById(R.id.btn_modifyPwd_commit);
        mCommit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_modifyPwd_cancel:
                dismiss();
                break;
            case R.id.btn_modifyPwd_commit:
                mCancel.setClickable(false);
                mCommit.setClickable(false);
                Map<String,Object> data = getParams();
                if(data!=null){
                    new Thread(new HttpThread(mHandler,"user/changePSW",68,data)).start();
                }else {
                    mCancel.setClickable(true);
                    mCommit.setClickable(true);
                    Global.showToast(getContext(),error);
                }
                break;
        }
    }

    private String error = "";
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mCancel.setClickable(true);
            mCommit.setClickable(true);
            if(msg.what == 68){
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    if(object.getInt("code")==0){
                        dismiss();
                        Global.showToast(getContext(),"修改成功!");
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

    public Map<String,Object> getParams(){
        Map<String,Object> data = new HashMap<>();
        String old,neww,newRepeat;
        old = mOld.getText().toString();
        neww = mNew.getText().toString();
        newRepeat = mNewRepeat.getText().toString();
        if (old.isEmpty()||neww.isEmpty()||newRepeat.isEmpty()){
            error = "亲,不要调皮呦~";
            return null;
        }
        if(old.length()>=8&&neww.length()>=8){
            if(neww.equals(newRepeat)){
                data.put("id",getArguments().getInt("id"));
                data.put("token",getArguments().getString("token"));
                data.put("oldkey",old);
                data.put("newkey",neww);
            }else {
                error = "两次输入新密码不一致!";
                return null;
            }
        }else {
            error = "密码需要大于8个字符呦~";
            return null;
        }

        return data;
    }
}
