/*
 * Renders a phrase list in a RecyclerView where position 0 is a header built from the first
 * LocalPhrase and every later position is an expandable phrase row. Each row's Chinese text, play,
 * favorite and copy views share one click listener. That listener reads the row position from the
 * view tag and dispatches on the view id. Expansion is kept per position in a SparseBooleanArray,
 * and a tap on the Chinese text collapses all rows and then toggles the tapped one. Playback goes
 * through the MediaPlayerUtil singleton, either one row's audio or, via playAll, every row with
 * audio. Favorites are sent to the HTTP service and remembered by phrase id.
 */
package com.example.lwyread.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.MyApplication;
import com.example.lwyread.R;
import com.example.lwyread.bean.AddFavorite;
import com.example.lwyread.bean.LocalPhrase;
import com.example.lwyread.util.FileOperator;
import com.example.lwyread.util.MediaPlayerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalPhraseAdapter extends RecyclerView.Adapter<LocalPhraseAdapter.WordHolder> {
    public static final int HEAD_VIEW = 0;
    public static final int NORMAL_VIEW = 1;
    /**
     * Holds the playable file made for the latest single-row play; a later tap overwrites it, and
     * onMediaComplete deletes whatever it holds at that moment.
     */
    public File mp3File;
    private static final String TAG = "LocalPhraseAdapter";
    private List<LocalPhrase> mData;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private String mCourseFolder, mAudioFolder;
    private boolean mAvailable;
    private List<String> mPathList = null;
    private MediaPlayerUtil mPlayer;
    private MyOnClickListener mListener;
    public LocalPhraseAdapter(Context ctx, List<LocalPhrase> data, String courseFolder, boolean isAvailable) {
        mContext = ctx;
        mData = data;
        mCourseFolder = courseFolder;
        // The folder ends with a separator so audio names can be appended directly: course folder
        // "c" and audio "a1" resolve to "c/audio/a1.dat".
        mAudioFolder = mCourseFolder + File.separator + "audio" + File.separator;

        mLayoutInflater = LayoutInflater.from(mContext);
        mListener = new MyOnClickListener();
        // When false, tapping the favorite button only shows a toast and sends no request.
        mAvailable = isAvailable;
        // state is a field initializer declared further down, so it already exists here; positions
        // never put still read false from SparseBooleanArray.get, so rows added later start
        // collapsed.
        for (int i = 0; i < mData.size(); i++) {
            state.put(i, false);
        }
    }


    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WordHolder holder;
        // The type comes from getItemViewType, so only position 0 gets the header layout and a
        // holder with title views.
        if (viewType == HEAD_VIEW) {
            View headerView = mLayoutInflater.inflate(R.layout.item_phrase_head, parent, false);
            holder = new WordHolder(headerView, true);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_phrase, parent, false);
            holder = new WordHolder(view, false);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        if (getItemViewType(position) == HEAD_VIEW) {
            LocalPhrase head = mData.get(position);
            holder.mTitle.setText(head.getChinese());
            holder.mSubTitle.setText(head.getForeign());
            holder.mSubTitle.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));
        } else {

            // Expansion is reapplied on every bind because holders are recycled; without it a
            // reused row would keep the open or closed state of the phrase it showed before.
            if (state.get(position)) {
                ((ExpandableLayout) holder.item).show();
            } else {
                ((ExpandableLayout) holder.item).hide();
            }

            //所有item都监听，然后根据position来处理
            LocalPhrase one = mData.get(position);
            holder.mCHN.setText(one.getChinese());
            holder.mCHN.setOnClickListener(mListener);
            // The shared listener has no other way to find the phrase, so the tag carries the
            // position as it was at bind time.
            holder.mCHN.setTag(position);
            // Shows the foreign text with its pronunciation in parentheses, e.g. "X" and "Y" give
            // "X (Y)".
            holder.mLang.setText(one.getForeign() + " (" + one.getChinese_say() + ")");
            holder.mLang.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));
            holder.mPlay.setOnClickListener(mListener);
            holder.mPlay.setTag(position);
            holder.mFavorite.setOnClickListener(mListener);
            // a recycled row keeps the star of its last phrase, so it is drawn for this one
            holder.mFavorite.setImageResource(favorited.get(one.getId()) ? R.drawable.ic_star_on : R.drawable.ic_star_off);
            holder.mFavorite.setTag(position);
            holder.mCopy.setOnClickListener(mListener);
            holder.mCopy.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first element of mData is therefore header data and never appears as a phrase row.
        return position == 0 ? HEAD_VIEW : NORMAL_VIEW;
    }

    private void addFavorite(final View v, int wid) {
        // Without a saved "Id" the value is -1 and nothing is sent or shown.
        int uid = Global.getmIniUser(mContext).getInt("Id", -1);
        if (uid != -1) {
            IHttpService service = Global.getHttpService();
            Call<AddFavorite> call = service.addFavorite(uid, wid);
            call.enqueue(new Callback<AddFavorite>() {
                @Override
                public void onResponse(Call<AddFavorite> call, Response<AddFavorite> response) {
                    // Only successful HTTP responses are handled here; transport failures go to
                    // onFailure.
                    if (response.isSuccessful()) {
                        AddFavorite af = response.body();
                        // Code 0 means added: the id is marked in favorited so later binds redraw
                        // the star, and the tapped view is updated at once; any other code shows a
                        // dialog.
                        if (af.getCode() == 0) {
                            Global.showToast(mContext, "添加收藏成功！");
                            favorited.put(wid, true);
                            ((ImageView)v).setImageResource(R.drawable.ic_star_on);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("激活课件后才能收藏");
                            builder.create().show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddFavorite> call, Throwable t) {
                    Global.showToast(mContext, t.getMessage());
                }
            });
        }
    }

    /**
     * After this the field is null, and the next play or playAll fetches the singleton again
     * through getInstance.
     */
    public void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    public void playAll(PlayerListener listener) throws IOException {
        mPathList = new ArrayList<>();
        LocalPhrase one;
        // Starts at 1 to skip the header. Audio values null, "", " " or the text "null" are
        // skipped, so five phrases with two such values queue three paths.
        for (int i = 1; i < mData.size(); i++) {
            one = mData.get(i);
            if (one.getAudio() != null && !one.getAudio().equals(" ") && !one.getAudio().equals("null") && !one.getAudio().equals(""))
                mPathList.add(mAudioFolder + one.getAudio() + ".dat");
        }
        mPlayer = MediaPlayerUtil.getInstance();
        mPlayer.init(listener, 0, 1);
        // The player is initialized even when nothing qualifies; only then is the toast shown
        // instead of playback.
        if (mPathList.size() != 0)
            mPlayer.playAllLocal(mPathList);
        else
            Global.showToast(MyApplication.getGlobalContext(), "没有音频可播放");
    }

    /**
     * Ties playback events to the tapped play button: the button is unclickable and shows pause
     * while playing, then shows play again on completion.
     */
    private class PlayerListenerImpl implements PlayerListener {
        View view;
        PlayerListenerImpl(View v){
            this.view = v;
        }
        @Override
        public void onMediaPrepare() {
            view.setClickable(false);
            ((ImageView) view).setImageResource(R.drawable.ic_pause);
        }

        @Override
        public void onMediaStart() {

        }

        @Override
        public void onMediaPause() {

        }

        @Override
        public void onMediaComplete() {
            view.setClickable(true);
            ((ImageView) view).setImageResource(R.drawable.ic_play);
            if (mp3File != null)
                mp3File.delete();
        }

        @Override
        public void onMediaError() {
            Global.showToast(mContext, "播放失败");
        }
    }

    class WordHolder extends RecyclerView.ViewHolder {
        private boolean mIsHead = false;
        private TextView mCHN, mLang;
        private ImageView mPlay, mFavorite, mCopy;
        private TextView mTitle, mSubTitle;
        private View item;
        /**
         * Header holders leave the row fields and item null, and row holders leave the title
         * fields null, so binding must only touch fields matching the view type.
         */
        public WordHolder(View itemView, boolean isHead) {
            super(itemView);
            mIsHead = isHead;
            if (mIsHead) {
                mTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_title);
                mSubTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_subTitle);
            } else {
                // onBindViewHolder casts item to ExpandableLayout, so the item_phrase root must be
                // one.
                item = itemView;
                mCHN = (TextView) itemView.findViewById(R.id.tv_phrase_chn);
                mLang = (TextView) itemView.findViewById(R.id.tv_phrase_lang);
                mPlay = (ImageView) itemView.findViewById(R.id.iv_phrase_play);
                mFavorite = (ImageView) itemView.findViewById(R.id.iv_phrase_favorite);
                mCopy = (ImageView) itemView.findViewById(R.id.iv_phrase_copy);
            }
        }
    }

    /**
     * Records the position last toggled by a tap on the Chinese text; -99 before any tap.
     */
    private int curExpanded = -99;
    private SparseBooleanArray state = new SparseBooleanArray();//存放列表位置的状态（展开 or 折叠）
    private SparseBooleanArray favorited = new SparseBooleanArray();    // 本次收藏过的词句(按id)
    /**
     * Collapses positions 0 to size-1; the click handler calls it first so at most one row stays
     * expanded.
     */
    public void resetState() {
        for (int i = 0; i < mData.size(); i++) {
            state.put(i, false);
        }
    }
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in onBindViewHolder, unboxed here.
            int pos = (int) v.getTag();
            LocalPhrase one = mData.get(pos);
            switch (v.getId()) {
                case R.id.iv_phrase_play:

                    mPlayer = MediaPlayerUtil.getInstance();
                    // Each tap builds a new listener bound to that button and reconfigures the
                    // shared player with it.
                    mPlayer.init(new PlayerListenerImpl(v), 0, 0);
                    String sourePath = mAudioFolder + one.getAudio() + ".dat";
                    // The stored .dat path is turned into a playable file by FileOperator; that
                    // file is played and later deleted on completion.
                    mp3File = FileOperator.trueMp3Path(sourePath);
                    mPlayer.playLocal(mp3File.getAbsolutePath());
                    Log.e(TAG, mAudioFolder + one.getAudio() + ".dat");
                    break;
                case R.id.iv_phrase_favorite:
                    if (mAvailable)
                        addFavorite(v, one.getId());
                    else
                        Global.showToast(mContext, "您好，请先激活后再收藏，谢谢！");
                    break;
                case R.id.iv_phrase_copy:
                 // Only the foreign text is copied; any exception is just printed and no toast is
                 // shown.
                 try {
                     ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                     ClipData data = ClipData.newPlainText("phrase", one.getForeign());
                     cm.setPrimaryClip(data);
                     Global.showToast(mContext, "复制完成！");
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                    break;
                case R.id.tv_phrase_chn:
                    // The old value is read before resetState clears it. With row 5 open, tapping
                    // row 3 collapses 5 and opens 3; tapping open row 3 again leaves every row
                    // collapsed. notifyDataSetChanged rebinds all rows so the new state is drawn.
                    boolean tmp = state.get(pos);
                    resetState();
                    state.put(pos, !tmp);
                    notifyDataSetChanged();
                    curExpanded = pos;
                    break;
            }
        }
    }
}
