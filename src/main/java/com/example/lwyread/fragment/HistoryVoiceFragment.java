/*
 * Lists past voice entries and returns the tapped one to the host activity. It reuses the
 * text-history layouts. initData loads the History rows with QstType 3 into mData and builds
 * mSources, a parallel list of their sources that the adapter displays. A tap packs the row's
 * question type, source, target and answer type into a Bundle, sets it as the "history" extra of
 * the activity's OK result and finishes the activity.
 */
package com.example.lwyread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lwyread.R;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.History;
import com.example.lwyread.db.HistoryDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class HistoryVoiceFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "HistoryTxtFragment";
    private static final int QSTTYPE_VOICE = 3;

    private List<History> mData;
    private ArrayList<String> mSources;
    private ListView mListView;

    private LayoutInflater mInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the text-history layout, so the list id looked up below is the same
        // lv_history_txt.
        View view = inflater.inflate(R.layout.fragment_history_txt, null);
        // Row views are inflated with an inflater built from the context, not the one passed in.
        mInflater = LayoutInflater.from(getContext());
        initData(view);
        return view;
    }

    private void initData(View view) {
        // The click listener is set before the data loads. No row exists until setAdapter runs, so
        // no tap can reach mData while it is still null.
        mListView = (ListView) view.findViewById(R.id.lv_history_txt);
        mListView.setOnItemClickListener(this);

        DBHelper.init(getContext());
        DBHelper helper = DBHelper.getInstance();
        final HistoryDao dao = helper.getHistoryDao();
        QueryBuilder<History> qb = dao.queryBuilder();
        qb.where(HistoryDao.Properties.QstType.eq(QSTTYPE_VOICE));
        // A synchronous query. An empty result leaves both lists empty.
        mData = qb.list();
        mSources = new ArrayList<>();
        // Same length and order as mData, because getView reads mSources with positions counted
        // from mData.
        for (int i = 0; i < mData.size(); i++) {
            mSources.add(mData.get(i).getSource());
        }

        MyAdapter adapter = new MyAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position indexes mData directly, so the row returned is the one displayed at that
        // position.
        History history = mData.get(position);
        bundle.putInt("qstType",history.getQstType());
        bundle.putString("source",history.getSource());
        bundle.putString("target",history.getTarget());
        bundle.putInt("aswType",history.getAswType());
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK,intent.putExtra("history",bundle));
        getActivity().finish();
    }

    class MyAdapter extends BaseAdapter {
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
            return mData.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only new rows are inflated. Recycled rows reuse the TextView held in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_history_txt, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_historyItem_source);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every call, because recycled rows may carry another entry's text.
            holder.tv.setText(mSources.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }
    }
}
