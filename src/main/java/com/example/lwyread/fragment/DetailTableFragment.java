/*
 * Shows a course's detail table of name, size, version, modification time and price, as sent by
 * the server. onCreateView binds the views and puts them in a fixed order. It then requests the
 * course details for the "id" argument and writes each returned value into the view at the same
 * position. On failure or a non-zero code, the views keep their layout text.
 */
package com.example.lwyread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.bean.CourseDetailList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailTableFragment extends Fragment {
    @BindView(R.id.tv_detailTable_name)
    TextView mName;
    @BindView(R.id.tv_detailTable_size)
    TextView mSize;
    @BindView(R.id.tv_detailTable_version)
    TextView mVersion;
    @BindView(R.id.tv_detailTable_mtime)
    TextView mMtime;
    @BindView(R.id.tv_detailTable_price)
    TextView mPrice;

    /**
     * Position in this list decides which item goes where, so initList must fill it before any
     * response arrives.
     */
    List<TextView> mTexts = new ArrayList<>();

    private CourseDetailList.ListItem[] mItems;

    private static final String TAG = "DETAIL_TABLE";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_course_detail_table,null);
        ButterKnife.bind(this,view);
        initList();
        initData();
        return view;
    }
    private void initList(){
        // The order here must match the server's item order, because item i goes into
        // mTexts.get(i).
        mTexts.add(mName);
        mTexts.add(mSize);
        mTexts.add(mVersion);
        mTexts.add(mMtime);
        mTexts.add(mPrice);
    }
    private void initData(){
        int id = getArguments().getInt("id");
        IHttpService iHttpService = Global.getHttpService();
        Call<CourseDetailList> call = iHttpService.getCourseDetailList(id);
        call.enqueue(new Callback<CourseDetailList>() {
            @Override
            public void onResponse(Call<CourseDetailList> call, Response<CourseDetailList> response) {
                if(response.isSuccessful()){
                    CourseDetailList result = response .body();
                    if(result.getCode() == 0){
                        mItems = result.getData();
                        // Each item goes by index into the matching view, e.g. item 2 goes to
                        // mVersion.
                        for(int i=0;i<mItems.length;++i){
                            mTexts.get(i).setText(mItems[i].getValue());
                            Log.e(TAG,mItems[i].getValue());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseDetailList> call, Throwable t) {

            }
        });

    }
}
