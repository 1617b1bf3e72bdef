/*
 * Binds MessageFragment.MessageItem entries to rows of an adapter-backed list. Rows are reused
 * through a ViewHolder kept in each row view's tag. Each row's delete text reports its position to
 * an optional OnDeleteListioner, and a delete flag is held for callers through setDelete and
 * isDelete.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lwyread.Interface.OnDeleteListioner;
import com.example.lwyread.R;
import com.example.lwyread.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

/*
 *  消息
 */
public class MsgAdapter extends BaseAdapter {
    /**
     * The constructor replaces this list with the caller's own list reference, so the caller's
     * later changes show after a refresh.
     */
    private List<MessageFragment.MessageItem> mList = new ArrayList<>();
    private Context mContext;
    private boolean delete = false;
    private OnDeleteListioner mOnDeleteListioner;

    public MsgAdapter(Context context, List<MessageFragment.MessageItem> mlist) {
        mContext = context;
        mList = mlist;
    }

    public void setDelete(boolean b) {
        delete = b;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
        mOnDeleteListioner = onDeleteListioner;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the message id kept in the holder.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        MessageFragment.MessageItem item = mList.get(pos);

        ViewHolder viewHolder;
        if (convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
            viewHolder=new ViewHolder();
            viewHolder.mTitle=(TextView)convertView.findViewById(R.id.tv_msgItem_title);
            viewHolder.mDeleteAction=(TextView)convertView.findViewById(R.id.tv_msgItem_delete);
            viewHolder.mIcon=(ImageView)convertView.findViewById(R.id.iv_msgItem_icon);
            viewHolder.mMsg = (TextView)convertView.findViewById(R.id.tv_msgItem_msg);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // A new listener is made on each call so it captures this row's current pos; keeping a
        // recycled row's old listener would report the wrong position. With no listener set, the
        // tap does nothing.
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDeleteListioner != null) {
                    mOnDeleteListioner.onDelete(pos);
                }
            }
        };
        viewHolder.mDeleteAction.setOnClickListener(deleteListener);
        viewHolder.mTitle.setText(item.getTitle());
        viewHolder.mMsg.setText(item.getMsg());
        viewHolder.mIcon.setImageResource(item.getIcon());
        // Stores the message id on the holder so code holding a row view can read it from the tag.
        viewHolder.mId = item.getId();
        return convertView;
    }


    public static class ViewHolder {
        public int mId;
        public TextView mTitle, mMsg, mDeleteAction;
        public ImageView mIcon;
    }
}
