/*
 * Binds a list of unanswered questions to rows of the item_msg layout, inflating a row only when
 * none is recycled. Each row's icon and message text are chosen by the question type index into
 * two parallel arrays.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lwyread.R;
import com.example.lwyread.bean.Untranslated;

import java.util.List;

/**
 * 未翻译问题列表: 每行显示问题类型图标、提问人与时间、问题内容
 */
public class UntranslatedAdapter extends BaseAdapter {
    /**
     * Indexed by question type 0 to 2; any other type throws ArrayIndexOutOfBoundsException in
     * getView.
     */
    private int[] mIcons = new int[]{R.drawable.ic_msg_text, R.drawable.ic_msg_pic, R.drawable.ic_msg_sound};
    /**
     * The type 0 entry is never shown, since text rows display the question content instead.
     */
    private String[] mTypes = new String[]{"", "[图片]", "[录音]"};
    private List<Untranslated.Data> mData;
    private Context mContext;

    public UntranslatedAdapter(List<Untranslated.Data> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the question's own id rather than its position.
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to parent; the ListView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false);
        }
        // Views are found by id on every call, whether the row is new or recycled.
        Untranslated.Data item = mData.get(position);
        // 0 文字, 1 图片, 2 录音; 图片和录音只显示类型
        int type = item.getQstType();
        ((ImageView) convertView.findViewById(R.id.iv_msgItem_icon)).setImageResource(mIcons[type]);
        ((TextView) convertView.findViewById(R.id.tv_msgItem_title)).setText(item.getQstName() + "  " + item.getQstTime());
        ((TextView) convertView.findViewById(R.id.tv_msgItem_msg)).setText(type == 0 ? item.getQstCon() : mTypes[type]);
        // For example type 1 gives the picture icon and the text "[图片]".
        return convertView;
    }
}
