/*
 * Collects a contact and a suggestion and posts them, with the user's mid, to the suggestion/save
 * endpoint. The submit click validates the input in getFeedbackParams and then runs HttpThread on
 * a new thread with mHandler and message code 129. The handler reads the reply on the main thread,
 * shows its data text and closes the screen. The error field is written by getFeedbackParams and
 * read right afterwards by the click listener.
 */
package com.example.lwyread.activity;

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

public class FeedbackActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private EditText mContact;
    private EditText mSuggestion;
    private Button mSubmit;
    /**
     * Holds the message for the last failed validation; it is meaningful only right after
     * getFeedbackParams has returned null.
     */
    private String error = "";
    /**
     * The member id passed in by the caller; -1 means the user is not signed in.
     */
    private int mid = -1;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it handles messages on the main looper.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 129 matches the code given to HttpThread on submit, and any other message is
            // ignored.
            if(msg.what == 129){
                try {
                    // msg.obj is expected to be the JSON reply, and its "data" string is shown
                    // before closing. On a parse failure the screen stays open and says so.
                    JSONObject object = new JSONObject(msg.obj.toString());
                    Global.showToast(FeedbackActivity.this, object.getString("data"));
                    FeedbackActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Global.showToast(FeedbackActivity.this, "提交失败");
                }
            }
        }
    };

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        mid = getIntent().getIntExtra("mid", -1);

        if (mid == -1){
            Global.showToast(this, "您还未登录,请您先登录");
            // finish() does not end onCreate, so initView still runs and the views are set up
            // before the screen closes.
            finish();
        }

        initView();
    }

    private void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");

        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("意见反馈");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContact = (EditText) findViewById(R.id.edtTxt_feedback_contact);
        mSuggestion = (EditText) findViewById(R.id.edtTxt_feedback_sugg);
        mSubmit = (Button) findViewById(R.id.btn_feedback_submit);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = getFeedbackParams();

                // A null map means validation failed, and error then holds the reason to show.
                if(map != null)
                    new Thread(new HttpThread(mHandler, "suggestion/save", 129, map)).start();
                else
                    Global.showToast(FeedbackActivity.this, error);
            }
        });
    }

    /**
     * 构建反馈信息post请求参数
     * @return 请求参数集合
     */
    private Map<String, Object> getFeedbackParams(){
        Map<String, Object> map = new HashMap<>();

        String contact = mContact.getText().toString();
        String sugg = mSuggestion.getText().toString();

        // Contact is checked before the suggestion, so when both are empty only the contact
        // message shows; whitespace alone counts as input because only isEmpty is tested.
        if(contact.isEmpty()){
            error = "请让我们知道你是谁~";
            map = null;
        }else if(sugg.isEmpty()){
            error = "亲,您真的不想说点儿什么吗?";
            map = null;
        }else {
            map.put("mid", mid);
            map.put("contact", contact);
            map.put("suggestion", sugg);
        }

        return map;
    }
}
