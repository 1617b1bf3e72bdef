package com.example.lwyread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.OnDeleteListioner;
import com.example.lwyread.R;
import com.example.lwyread.adapter.MsgAdapter;
import com.example.lwyread.bean.Unread;
import com.example.lwyread.bean.UnreadDetail;
import com.example.lwyread.view.DelSlideListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener, OnDeleteListioner{
    private static final String TAG = "MessageFragment";
    private DelSlideListView mListView;
    private MsgAdapter mAdapter;
    private List<MessageItem> mData = new ArrayList<>();
    private int[] mIcons = new int[]{R.drawable.ic_msg_text,R.drawable.ic_msg_pic,R.drawable.ic_msg_sound};

    private SharedPreferences mIni;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg,null);
        mListView = (DelSlideListView)view.findViewById(R.id.lv_msg_all);
        mListView.setOnItemClickListener(this);
        mListView.setDeleteListioner(this);
        mIni = Global.getmIniUser(getContext());
        initData();
        return view;
    }

    private void initData(){
        IHttpService service = Global.getHttpService();
        Call<Unread> call = service.getUnread(mIni.getInt("Id",-1),mIni.getString("Token",""));
        call.enqueue(new Callback<Unread>() {
            @Override
            public void onResponse(Call<Unread> call, Response<Unread> response) {
                Unread unread =  response.body();
                if(unread != null && unread.getCode() == 0){
                    Unread.Data[] datas = unread.getData();
                    // a recreated view loads the list again, so it replaces the earlier items
                    mData.clear();
                    for(int i=0;i<datas.length;i++){
                        int type = datas[i].getQstType();
                        MessageItem item = new MessageItem();
                        item.setIcon(type == 0?mIcons[0]:type==1?mIcons[1]:mIcons[2]);
                        item.setQstType(type + 1);
                        item.setTitle("new:");
                        item.setMsg(datas[i].getQstCon().toString());
                        item.setId(datas[i].getId());
                        item.setAswType(datas[i].getAswType());
                        mData.add(item);
                    }
                    if(mListView.getAdapter()==null){
                        mAdapter = new MsgAdapter(getContext(),mData);
                        mListView.setAdapter(mAdapter);
                    }else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(Call<Unread> call, Throwable t) {
                Global.showToast(getContext(), "网络错误");
            }
        });
    }

    public static class MessageItem implements Parcelable {
        int id;
        int mIcon;
        int qstType;
        String title;
        String msg;
        String qstCon;
        String aswCon;
        int aswType;
        public int getAswType() {
            return aswType;
        }

        public void setAswType(int aswType) {
            this.aswType = aswType;
        }

        public String getAswCon() {
            return aswCon;
        }

        public void setAswCon(String aswCon) {
            this.aswCon = aswCon;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIcon() {
            return mIcon;
        }

        public void setIcon(int icon) {
            mIcon = icon;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getQstCon() {
            return qstCon;
        }

        public void setQstCon(String qstCon) {
            this.qstCon = qstCon;
        }

        public int getQstType() {
            return qstType;
        }

        public void setQstType(int qstType) {
            this.qstType = qstType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.mIcon);
            dest.writeInt(this.qstType);
            dest.writeString(this.title);
            dest.writeString(this.msg);
            dest.writeString(this.qstCon);
            dest.writeString(this.aswCon);
            dest.writeInt(this.aswType);
        }

        public MessageItem() {
        }

        protected MessageItem(Parcel in) {
            this.id = in.readInt();
            this.mIcon = in.readInt();
            this.qstType = in.readInt();
            this.title = in.readString();
            this.msg = in.readString();
            this.qstCon = in.readString();
            this.aswCon = in.readString();
            this.aswType = in.readInt();
        }

        public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
            @Override
            public MessageItem createFromParcel(Parcel source) {
                return new MessageItem(source);
            }

            @Override
            public MessageItem[] newArray(int size) {
                return new MessageItem[size];
            }
        };
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MessageItem item = mData.get(position);
        IHttpService service = Global.getHttpService();
        Call<UnreadDetail> call = service.getUnreadDetail(mIni.getInt("Id",-1),mIni.getString("Token",""),item.getId());
        call.enqueue(new Callback<UnreadDetail>() {
            @Override
            public void onResponse(Call<UnreadDetail> call, Response<UnreadDetail> response) {
                if(response.isSuccessful()){
                    UnreadDetail ud = response.body();
                    if(ud.getCode()==0){
                        UnreadDetail.Data data =  ud.getData();
                        item.setQstCon(data.getQstCon());
                        item.setAswCon(data.getAswCon());
                        Intent intent =new Intent();
                        intent.putExtra("item",item);
                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();
                    }else{
                        Global.showToast(getContext(),ud.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<UnreadDetail> call, Throwable t) {
                Log.e(TAG,t.toString());
            }
        });

    }

    @Override
    public boolean isCandelete(int position) {
        return true;
    }

    @Override
    public void onDelete(int index) {

    }

    @Override
    public void onBack() {

    }
}
