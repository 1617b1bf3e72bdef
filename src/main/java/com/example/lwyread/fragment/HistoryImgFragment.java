/*
 * Shows past image entries as a grid of pictures and returns the tapped one to the host activity.
 * onCreateView sizes the cells from the screen width. initData then loads the History rows whose
 * QstType is 2 into mData, which the inner adapter reads for the count, ids and image paths. A tap
 * copies that row's fields into a Bundle, sets it as the activity's OK result and finishes the
 * activity.
 */
package com.example.lwyread.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.History;
import com.example.lwyread.db.HistoryDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class HistoryImgFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "HistoryImgFragment";
    private static final int QSTTYPE_IMG = 2;

    private GridView mGridView;
    private LayoutInflater mInflater;
    /**
     * Cell size in pixels. These defaults are replaced in onCreateView before any cell is built.
     */
    int mWidth = 150;
    int mHeight = 100;

    private List<History> mData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_img, container, false);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Two columns with 50 px of margin in total. On a 1080 px wide screen this gives (1080 -
        // 50) / 2 = 515 px wide and 515 / 2 = 257 px high, since integer division truncates.
        mWidth = (dm.widthPixels - 50) / 2;
        mHeight = mWidth / 2;

        mInflater = inflater;
        initData(view);
        return view;
    }

    private void initData(View view) {
        mGridView = (GridView) view.findViewById(R.id.gv_history_img);
        mGridView.setOnItemClickListener(this);
        mGridView.setColumnWidth(3);

        // init is called ahead of getInstance. The greenDAO list() call below runs synchronously
        // on the calling thread.
        DBHelper.init(getContext());
        DBHelper helper = DBHelper.getInstance();
        final HistoryDao dao = helper.getHistoryDao();
        QueryBuilder<History> qb = dao.queryBuilder();
        qb.where(HistoryDao.Properties.QstType.eq(QSTTYPE_IMG));
        // No matching rows gives an empty grid. mData must be set before setAdapter, because
        // getCount reads it.
        mData = qb.list();

        MyAdapter adapter = new MyAdapter();
        mGridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keys qstType, source, target and aswType under the "history" extra are what the
        // activity receiving the result reads. position indexes mData directly, because the
        // adapter maps rows one to one.
        Bundle bundle = new Bundle();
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
            // Cells are built only here. Recycled cells keep their size and reuse the ImageView
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = new ImageView(getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
                holder.iv = (ImageView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image path is the media directory from Global followed by the row's stored
            // source.
            Global.showAsynImage(getContext(), Global.getMedia(getContext()) + mData.get(position).getSource(), holder.iv);
            return convertView;
        }

        class ViewHolder {
            ImageView iv;
        }
    }
}
