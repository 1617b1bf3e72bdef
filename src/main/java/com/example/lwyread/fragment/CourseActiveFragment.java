/*
 * Lets the user activate a course with a code. onCreateView reads the course name from the
 * arguments and the user id from the stored user preferences. The paste button copies the
 * clipboard's first item into the code field, and submit sends the user id, course id and code to
 * the server. A zero result code broadcasts the course-list action, which the course list fragment
 * listens for to reload, and then finishes the host activity. Any other code shows the server's
 * error text, and a network failure shows a dialog.
 */
package com.example.lwyread.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.bean.Active;
import com.example.lwyread.util.DialogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseActiveFragment extends Fragment {
    @BindView(R.id.tv_active_name)
    TextView mTvName;
    @BindView(R.id.edtTxt_active_code)
    EditText mEdtTxtCode;
    @BindView(R.id.btn_active_paste)
    Button mBtnPaste;
    @BindView(R.id.btn_active_submit)
    Button mBtnSubmit;
    private String mName;
    private Bundle mBundle;
    /**
     * Stays -1 when no "Id" is stored, and that value is then sent as is with the activation
     * request.
     */
    private int mUid = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_active, null);
        ButterKnife.bind(this, v);
        // The arguments must carry "name" and "id" before the view is built; without them
        // getArguments returns null and the next line throws.
        mBundle = this.getArguments();
        mName = mBundle.getString("name");
        mTvName.setText(mName);
        SharedPreferences sp = Global.getmIniUser(getContext());
        mUid = sp.getInt("Id", -1);
        return v;
    }

    @OnClick({R.id.btn_active_paste, R.id.btn_active_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_active_paste:
                // Any failure while reading the clipboard, such as a first item with no text, is
                // swallowed and leaves the field unchanged.
                try {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null && cm.getPrimaryClip() != null) {
                        mEdtTxtCode.setText(cm.getPrimaryClip().getItemAt(0).getText().toString());
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.btn_active_submit:
                if (preCheck()) {
                    IHttpService hs = Global.getHttpService();
                    // "id" is the course id from the arguments; it is read when submit is pressed,
                    // not when the view is created.
                    Call<Active> call = hs.doActive(mUid, mBundle.getInt("id"), mEdtTxtCode.getText().toString());
                    call.enqueue(new Callback<Active>() {
                        @Override
                        public void onResponse(Call<Active> call, Response<Active> response) {
                            // Only a 2xx response is looked at further, and its body's code then
                            // decides between success (0) and the server's error message.
                            if (response.isSuccessful()) {
                                Active active = (response.body());
                                int errCode = active.getCode();
                                if (errCode == 0) {
                                    Global.showToast(getContext(), "激活成功！");
                                    // The list fragment registers for this action and reloads from
                                    // page one when it arrives.
                                    getActivity().sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
                                    getActivity().finish();
                                } else {
                                    Global.showToast(getContext(), active.getError());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Active> call, Throwable t) {
                            DialogUtil util = new DialogUtil();
                            util.create(getContext(), "网络错误", null, null, true).show();
                        }
                    });
                }
                break;
        }
    }

    private String error = "";

    /**
     * Only an empty field blocks submission, so no request is sent; a code of spaces still counts
     * as entered.
     */
    private boolean preCheck() {
        if (mEdtTxtCode.getText().toString().equals("")) {
            error = "请输入激活码~";
            return false;
        } else {
            return true;
        }
    }
}
