/*
 * Lists courses in a ListView, one inflated item_course row per CourseItem, showing a title, a
 * status line and a thumbnail loaded from the server. The status is built while each row is bound,
 * by checking the local download database and the package file on storage and by comparing the
 * stored package version with the course's version. onClick, for a view whose tag holds a
 * position, opens a MenuOption dialog carrying that course's package url, name, id and cid.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.DLInfo;
import com.example.lwyread.db.DLInfoDao;
import com.example.lwyread.fragment.MenuOption;

import java.io.File;
import java.util.List;

/**
 * 课程列表的适配器
 */
public class CourseListAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "CourseListAdapter";
    private Context mContext;
    private List<CourseResult.CourseItem> mData;
    /**
     * The package file checked most recently by getStatus; it is overwritten for every row bound.
     */
    private File mFromFile;
    /**
     * Downloaded packages are looked for in this folder under the name <cid>.lwyr.
     */
    private String mDownloadFolder = "/sdcard/MinLan/Downloads/";

    public CourseListAdapter(Context context,List<CourseResult.CourseItem> data){
        mContext = context;
        mData=data;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mData.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course, null);
            // The holder is built only when a row is first inflated and then travels with the view
            // as its tag.
            ViewHolder holder = new ViewHolder(convertView, (int) getItemId(position));
            convertView.setTag(holder);
        }
        CourseResult.CourseItem curItem = mData.get(position);

        // 设置信息
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.mTvCourseTitle.setText(curItem.getName());

        String result = getStatus(curItem);

        // Ad entries show a fixed label instead of status and download state, but getStatus has
        // already run for them, including its record cleanup.
        if (curItem.isAd()) {
            vh.mTvCourseStatus.setText("限时广告");
        } else {
            vh.mTvCourseStatus.setText(curItem.getStatus() + result);
        }
        Global.showAsynImage(mContext, Global.getServer(mContext) + "MinLanWeb/upload_img/" + curItem.getImg(), vh.mIvCourseThumb);
        return convertView;
    }

    private String getStatus(CourseResult.CourseItem curItem) {
        StringBuilder sb= new StringBuilder();
        DBHelper dbHelper=Global.getDbHelper(mContext);
        // 获取DAO
        DLInfoDao dlInfoDao = dbHelper.getDLInfoDao();
        // Finds the download record whose id equals the course id; null means the course was never
        // recorded as downloaded.
        DLInfo dlInfo=dlInfoDao.queryBuilder().where(DLInfoDao.Properties.Id.eq(curItem.getId())).build().unique();

        if (dlInfo != null) {
            mFromFile = new File(mDownloadFolder + "/" + curItem.getCid() + ".lwyr");
            // A record counts as downloaded only if the package file exists and the recorded total
            // length is not zero; otherwise the record is deleted, so binding a row can change the
            // database.
            if (mFromFile.exists() && dlInfo.getTotalLength() != 0) {
                sb.append(" 已下载");
                // Updates are checked only for downloaded courses, by comparing the stored package
                // version with the course's current version.
                if (isNeedUpdate(dlInfo.getPkgVersion(), curItem.getVersion())) {
                    sb.append(" 可更新");
                }
            } else {
                dlInfoDao.delete(dlInfo);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View view) {

        // The clicked view's tag must be an Integer position into mData, and mContext must be an
        // AppCompatActivity so the dialog can use its fragment manager.
        CourseResult.CourseItem item = mData.get((Integer) view.getTag());
        MenuOption dialog = new MenuOption();
        Bundle bundle = new Bundle();
        bundle.putString("url", Global.getServer(mContext) + "MinLanWeb/file_source/" + item.getCid() + "/" + item.getCid() + ".lwyr");
        bundle.putString("name", item.getName());
        bundle.putInt("id", item.getId());
        bundle.putString("cid", item.getCid());
        dialog.setArguments(bundle);
        dialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "");
    }

    /**
     * Compares dotted versions part by part as integers, and the first part that differs decides.
     * For example, "1.2.3" against "1.3.0" returns true because 2 < 3. Versions with different
     * part counts, such as "1.2" against "1.2.1", return false, and a non-numeric part throws
     * NumberFormatException.
     */
    private boolean isNeedUpdate(String v1, String v2) {
        String[] oldV = v1.split("\\.");
        String[] newV = v2.split("\\.");
        if (oldV.length == newV.length) {
            for (int i = 0; i < oldV.length; i++) {
                if (Integer.parseInt(oldV[i]) != Integer.parseInt(newV[i])) {
                    return Integer.parseInt(oldV[i]) < Integer.parseInt(newV[i]);
                }
            }
        }
        return false;
    }

    class ViewHolder {

        @BindView(R.id.iv_course_thumb)
        ImageView mIvCourseThumb;
        @BindView(R.id.tv_course_title)
        TextView mTvCourseTitle;
        @BindView(R.id.tv_course_stauts)
        TextView mTvCourseStatus;
        @BindView(R.id.lnrLyt_course_status)
        LinearLayout mLLStatus;

        View mView;
        /**
         * Set only by the constructor, from the item the row was inflated for.
         */
        int mId;

        public ViewHolder(View view, int id) {
            mView = view;
            mId = id;
            // ButterKnife fills the four @BindView fields here through the generated binding, so
            // mIvCourseThumb can be used on the next line.
            ButterKnife.bind(this, view);
            // 设置默认头像
            mIvCourseThumb.setImageResource(R.mipmap.ic_launcher);
        }

        public int getId() {
            return mId;
        }


    }
}
