/*
 * Lists a user's favorite phrases, each row showing the Chinese text, the foreign text with its
 * pronunciation, and play, favorite and copy buttons. Every button in every row shares one
 * MyOnClickListener and carries its list position as a tag. The listener looks up the phrase from
 * that position and branches on the button's view id: it plays the phrase audio online, cancels
 * the favorite on the server, or copies the foreign text to the clipboard. Cancelled phrases are
 * remembered by id in mCancelled.
 */
package com.example.lwyread.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.bean.AddFavorite;
import com.example.lwyread.bean.Favorites;
import com.example.lwyread.util.MediaPlayerUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAdapter extends BaseAdapter {
    private static final String TAG = "FavoriteAdapter";
    private List<Favorites.Phrase> mData;
    /**
     * One listener shared by all rows; it tells buttons apart by view id and items apart by tag.
     */
    private MyOnClickListener mListener;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Set on each play click to the shared MediaPlayerUtil instance.
     */
    private MediaPlayerUtil mPlayer;
    private SparseBooleanArray mCancelled = new SparseBooleanArray();    // 已取消收藏的词句(按id)

    public FavoriteAdapter(Context context,List<Favorites.Phrase> data){
        mContext=context;
        mData=data;
        mLayoutInflater=LayoutInflater.from(mContext);
        mListener=new MyOnClickListener();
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
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Views are looked up once per inflated row and kept in a WordHolder tag, so recycled rows
        // skip findViewById.
        if (convertView == null){
            convertView=mLayoutInflater.inflate(R.layout.item_phrase,viewGroup,false);
            WordHolder holder=new WordHolder();
            holder.mCHN=(TextView) convertView.findViewById(R.id.tv_phrase_chn);
            holder.mLang=(TextView) convertView.findViewById(R.id.tv_phrase_lang);
            holder.mPlay=(ImageView) convertView.findViewById(R.id.iv_phrase_play);
            holder.mFavorite=(ImageView) convertView.findViewById(R.id.iv_phrase_favorite);
            holder.mCopy = (ImageView) convertView.findViewById(R.id.iv_phrase_copy);

            convertView.setTag(holder);
        }
        Favorites.Phrase phrase=mData.get(position);
        WordHolder holder=(WordHolder) convertView.getTag();
        holder.mCHN.setText(phrase.getChinese());
        holder.mLang.setText(phrase.getForeign()+"("+phrase.getChinese_say()+")");
        holder.mPlay.setOnClickListener(mListener);
        // Tags are rewritten on every bind because a recycled row may now stand for a different
        // position.
        holder.mPlay.setTag(position);
        holder.mFavorite.setOnClickListener(mListener);
        // Unfavoriting leaves the item in mData until the next refresh; its star stays off.
        holder.mFavorite.setImageResource(mCancelled.get(phrase.getId()) ? R.drawable.ic_star_off : R.drawable.ic_star_on);
        holder.mFavorite.setTag(position);
        holder.mCopy.setOnClickListener(mListener);
        holder.mCopy.setTag(position);
        return convertView;
    }

    private void cancalFavorite(final View v, final int wid) {
        // -1 is the default when no "Id" is stored, and in that case no request is sent.
        int uid = Global.getmIniUser(mContext).getInt("Id", -1);
        if (uid != -1) {
            IHttpService service = Global.getHttpService();
            Call<AddFavorite> call = service.cancelFavorite(uid, wid);
            // Retrofit runs the request in the background and delivers these callbacks on the
            // Android main thread, so they may update views.
            call.enqueue(new Callback<AddFavorite>() {
                @Override
                public void onResponse(Call<AddFavorite> call, Response<AddFavorite> response) {
                    // A response that is not successful is ignored without any message.
                    if (response.isSuccessful()) {
                        AddFavorite af = response.body();
                        // Code 0 means the server cancelled the favorite; any other code shows a
                        // dialog saying the courseware must be activated before favoriting.
                        if (af.getCode() == 0) {
                            Global.showToast(mContext, "取消收藏成功！");
                            // getView reads this per-id mark to pick the star icon whenever the
                            // phrase's row is bound again.
                            mCancelled.put(wid, true);
                            ((ImageView) v).setImageResource(R.drawable.ic_star_off);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("激活课件后才能收藏");
                            builder.create().show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddFavorite> call, Throwable t) {
                    // Network or conversion failures only show the exception message.
                    Global.showToast(mContext, t.getMessage());
                }
            });
        }
    }

    class WordHolder{
        TextView mCHN;
        TextView mLang;
        ImageView mPlay;
        ImageView mFavorite;
        ImageView mCopy;
    }

    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View v) {
            // The tag set in getView is the position of the row's phrase in mData.
            Favorites.Phrase one=mData.get((int)v.getTag());
            switch (v.getId()){
                case R.id.iv_phrase_play:// 播放该语音
                    String url = Global.getServer(mContext) + "MinLanWeb/file_source/" + one.getCidstr() + "/source/audio/" + one.getAudio() + ".mp3";
                    Log.e(TAG, url);
                    // The player is a shared instance that is re-initialized with a new listener
                    // on every play click.
                    mPlayer = MediaPlayerUtil.getInstance();
                    mPlayer.init(new PlayerListener() {
                        @Override
                        public void onMediaPrepare() {
                            // While the clip plays, the button is not clickable and shows a pause
                            // icon; onMediaComplete restores the play icon and clickability.
                            v.setClickable(false);
                            ((ImageView) v).setImageResource(R.drawable.ic_pause);
                        }

                        @Override
                        public void onMediaStart() {

                        }

                        @Override
                        public void onMediaPause() {

                        }

                        @Override
                        public void onMediaComplete() {
                            v.setClickable(true);
                            ((ImageView) v).setImageResource(R.drawable.ic_play);
                        }

                        @Override
                        public void onMediaError() {
                            Global.showToast(mContext, "播放失败");
                        }
                    }, 1, 0);
                    mPlayer.playOnline(url);
                    break;
                case R.id.iv_phrase_favorite:// 取消收藏
                    cancalFavorite(v,one.getId());
                    break;
                case R.id.iv_phrase_copy:// 复制
                    try{
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里
                        ClipData data=ClipData.newPlainText("phrase",one.getForeign());
                        cm.setPrimaryClip(data);
                        Global.showToast(mContext,"复制完成！");
                    }catch (Exception e) {
                        // Any failure while copying is only printed, so no toast appears.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
