/*
 * A menu docked at the bottom of the screen offering six course actions, where each row position
 * matches one ITEM_ constant. onStart styles the window and asks the server, through doCheck,
 * whether the current user may use the course, storing the answer in mAvailable. Taps pass a
 * storage-permission check and then reach itemClick. itemClick blocks logged-out users from paid
 * actions; otherwise it starts LearningActivity or CourseMenuActivity with values copied from the
 * fragment arguments, then dismisses. The arguments must carry id, free, name, cidStr, cid, url
 * and price for those actions.
 */
package com.example.lwyread.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.activity.CourseMenuActivity;
import com.example.lwyread.activity.LearningActivity;
import com.example.lwyread.bean.Permission;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MenuOption extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_WRITE = 1;
    /**
     * Positions of the options in mOptions. The string order in onCreateDialog must match these
     * values, because itemClick switches on the tapped row index.
     */
    public static final int ITEM_OPEN = 0;
    public static final int ITEM_DETAIL = 1;
    public static final int ITEM_DOWNLOAD = 2;
    public static final int ITEM_PURCHASE = 3;
    public static final int ITEM_ACTIVE = 4;
    public static final int ITEM_CANCEL = 5;

    private Context mContext;
    Bundle args;
    /**
     * False until the doCheck callback sets it, so an Open tap made before the server replies sees
     * false.
     */
    private boolean mAvailable;
    private String mCID;

    private String[] mOptions;
    private ListView mListView;
    AlertDialog.Builder mBuilder;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();
        // The order of these strings defines which ITEM_ constant each row triggers.
        mOptions = new String[]{"打开", "课件详情", "下载", "在线购买", "激活码激活", "取消"};
        mBuilder = new AlertDialog.Builder(getContext());

        mListView = new ListView(getContext());
        mListView.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // Divider height is 1 pixel. Rows are white on a transparent list background.
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(this);
        mListView.setBackgroundColor(Color.TRANSPARENT);
        MyAdapter adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mBuilder.setView(mListView);

        // args is cached here and read by itemClick, so taps depend on onCreateDialog having run
        // first.
        args = getArguments();
        return mBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Docked at the bottom of the screen and stretched to full width. The attributes must be
        // applied in onStart, after the dialog's window exists.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogZoomAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = MATCH_PARENT;
        lp.height = WRAP_CONTENT;
        window.setAttributes(lp);

        // A missing login reads as Id -1 and an empty token. The check is still sent with those
        // values.
        int uid = Global.getmIniUser(getContext()).getInt("Id", -1);
        int cid = getArguments().getInt("id");
        String token = Global.getmIniUser(getContext()).getString("Token", "");

        // Runs on every onStart, so returning to the dialog refreshes mAvailable asynchronously.
        doCheck(uid, cid, token);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap needs WRITE_EXTERNAL_STORAGE. Without it only the permission request is made
        // and the tapped item is not acted on; a grant goes on to the course's download.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE);
        } else itemClick(position);
    }

    private void itemClick(int position) {
        // For a course that is not free, a logged-out user (Id -1) may only open details or
        // cancel. Example: free=false, a Download tap and Id -1 give the login toast and close the
        // menu.
        if (!args.getBoolean("free")
                && (position == ITEM_OPEN ||
                position == ITEM_DOWNLOAD ||
                position == ITEM_PURCHASE ||
                position == ITEM_ACTIVE
        )
                && Global.getmIniUser(getContext()).getInt("Id", -1) == -1) {
            Global.showToast(getContext(), "请先登录");
            dismiss();
        } else switch (position) {
            case ITEM_OPEN:
                // A paid course opens only after the server check has answered with code 0. A free
                // course opens whether or not the check has answered.
                if (!mAvailable && !args.getBoolean("free")) {
                    Global.showToast(getContext(), "请先购买课件！");
                } else {
                    Intent intent = new Intent(mContext.getApplicationContext(), LearningActivity.class);
                    intent.putExtra("id", getArguments().getInt("id"));
                    intent.putExtra("cid", args.getString("cid"));
                    intent.putExtra("name", args.getString("name"));
                    intent.putExtra("cidStr", args.getString("cidStr"));
                    // The current permission answer is passed on to the learning screen.
                    intent.putExtra("available", mAvailable);
                    startActivity(intent);
                }
                break;
            case ITEM_DETAIL:
                Intent intent = new Intent(getContext(), CourseMenuActivity.class);
                intent.putExtra("id", args.getInt("id"));
                // Each CourseMenuActivity action is chosen by its mode extra. The other extras
                // supply what that mode reads.
                intent.putExtra("mode", CourseMenuActivity.DETAIL_IMAGE);
                startActivity(intent);
                break;
            case ITEM_DOWNLOAD:
                Intent toDownload = new Intent(getContext(), CourseMenuActivity.class);
                toDownload.putExtra("id",args.getInt("id"));
                toDownload.putExtra("mode",CourseMenuActivity.DOWNLOAD);
                toDownload.putExtra("url",args.getString("url"));
                toDownload.putExtra("name",args.getString("name"));
                toDownload.putExtra("cidStr",args.getString("cidStr"));
                toDownload.putExtra("free",args.getBoolean("free"));
                startActivity(toDownload);
                break;
            case ITEM_PURCHASE:
                Intent toPurchase = new Intent(getContext(), CourseMenuActivity.class);
                toPurchase.putExtra("id",args.getInt("id"));
                toPurchase.putExtra("mode",CourseMenuActivity.PURCHASE);
                toPurchase.putExtra("name",args.getString("name"));
                toPurchase.putExtra("price",args.getInt("price"));
                startActivity(toPurchase);
                break;
            case ITEM_ACTIVE:
                Intent toActive = new Intent(getContext(), CourseMenuActivity.class);
                toActive.putExtra("id",args.getInt("id"));
                toActive.putExtra("mode",CourseMenuActivity.ACTIVE);
                toActive.putExtra("name",args.getString("name"));
                startActivity(toActive);
                break;
            case ITEM_CANCEL:
                dismiss();
                break;
        }
        // Every branch ends here, so the menu closes after any tap, including a blocked Open.
        dismiss();
    }

    /**
     * Reused by the permission callback to run the download path.
     */
    private void toDownload() {
        itemClick(ITEM_DOWNLOAD);
    }

    public void doCheck(int id, int cid, String token) {
        IHttpService server = Global.getHttpService();
        Call<Permission> call = server.checkPermission(id, cid, token);
        call.enqueue(new Callback<Permission>() {
            @Override
            public void onResponse(Call<Permission> call, Response<Permission> response) {
                if (response.isSuccessful()) {
                    // Only code 0 marks the course as available to this user.
                    int code = response.body().getCode();
                    if (code == 0) {
                        mAvailable = true;
                    } else {
                        mAvailable = false;
                    }
                } else {
                    // An HTTP error and a network failure both leave the course locked.
                    mAvailable = false;
                }
            }

            @Override
            public void onFailure(Call<Permission> call, Throwable t) {
                mAvailable = false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which occurs when the request is interrupted, counts as a
        // refusal.
        if (requestCode == REQUEST_PERMISSION_WRITE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toDownload();
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return mOptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(getContext());
                // Padding is in pixels. setTextSize(18) below is in scaled pixels.
                convertView.setPadding(0, 25, 0, 25);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                convertView.setLayoutParams(params);
                convertView.setBackgroundColor(Color.WHITE);
                ((TextView) convertView).setGravity(Gravity.CENTER);
            }
            ((TextView) convertView).setText(mOptions[position]);
            ((TextView) convertView).setTextSize(18);
            // The text is set on each call, because a recycled view may have shown another option.
            return convertView;
        }
    }
}
