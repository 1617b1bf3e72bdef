/*
 * Shows a list of online phrases in a RecyclerView. Item 0 of the data list is drawn as a header
 * with a title and subtitle, and every later item is drawn as an expandable row with play,
 * favorite and copy buttons. One shared click listener reads the row position from each button's
 * tag and dispatches on the view id: the Chinese text toggles expansion, play streams that
 * phrase's audio, favorite posts to the server through Retrofit, and copy fills the clipboard.
 * Expansion state is kept per position and favorites per phrase id, and binding redraws both so
 * recycled rows show the right state. playAll queues the audio of every non-header phrase, and
 * destroyPlayer stops playback.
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
import com.example.lwyread.bean.Section;
import com.example.lwyread.util.MediaPlayerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlinePhraseAdapter extends RecyclerView.Adapter<OnlinePhraseAdapter.WordHolder>{

    private static final String TAG = "OnlinePhraseAdapter";
    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the header layout for
     * HEAD_VIEW and the phrase layout for any other value.
     */
    public final static int HEAD_VIEW = 0;
    public final static int NORMAL_VIEW = 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private List<Section.OnlinePhrase> mData;
    private MediaPlayerUtil mPlayer;    // 播放器
    int pos;
    private String mCid;    // 用于传递给播放器的音频地址拼接
    private boolean mAvailable; // 是否可用
    /**
     * Set to the last toggled position; it starts at -99, which is never a valid position.
     */
    private int curExpanded = -99;  // 记录当前展开的项目
    /**
     * Keyed by adapter position; SparseBooleanArray.get returns false for a key that was never
     * put.
     */
    private SparseBooleanArray state = new SparseBooleanArray();    // 维护每个项目是否展开的状态
    /**
     * Keyed by phrase id rather than position, so a star stays on when a row is recycled or
     * scrolled back into view; it lasts only as long as this adapter.
     */
    private SparseBooleanArray favorited = new SparseBooleanArray();    // 本次收藏过的词句(按id)
    /**
     * One listener instance is shared by every button in every row; the tag set at bind time tells
     * it which position was clicked.
     */
    private MyOnClickListener mListener;

    /**
     * Keeps the given list by reference, so its index 0 must be the header entry, and every
     * position starts collapsed; cid is spliced into audio URLs and available gates the favorite
     * button.
     */
    public OnlinePhraseAdapter(Context context, List<Section.OnlinePhrase> smallWords, String cid, boolean available) {
        mContext = context;
        mData = smallWords;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListener = new MyOnClickListener();
        mCid = cid;
        mAvailable = available;
        for (int i = 0; i < mData.size(); i++) {
            state.put(i, false);
        }
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WordHolder holder = null;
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
            Section.OnlinePhrase head = mData.get(position);
            holder.mTitle.setText(head.getChinese());
            holder.mSubTitle.setText(head.getForeign());
            holder.mSubTitle.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));
        } else {
            // Expansion is set explicitly both ways because a recycled holder keeps the state of
            // its previous row; the root is cast to ExpandableLayout, so the item_phrase root has
            // to be one.
            if (state.get(position)) {
                ((ExpandableLayout) holder.item).show();
            } else {
                ((ExpandableLayout) holder.item).hide();
            }
            Section.OnlinePhrase one = mData.get(position);
            holder.mCHN.setText(one.getChinese());
            holder.mCHN.setOnClickListener(mListener);
            // Position tags let the shared listener map a click back to mData, and they are
            // refreshed on every bind because holders are reused.
            holder.mCHN.setTag(position);
            // Shows the foreign text followed by the Chinese reading in parentheses, e.g. foreign
            // "abc" with reading "xyz" becomes "abc (xyz)".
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
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Only position 0 is the header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEAD_VIEW;
        }
        return NORMAL_VIEW;
    }

    /**
     * Header holders fill only mTitle and mSubTitle, and normal holders fill only the row views,
     * so the other group stays null for that view type.
     */
    class WordHolder extends RecyclerView.ViewHolder {

        // 是否是头部布局
        private boolean mIsHead;
        // 组件
        private TextView mTitle;
        private TextView mSubTitle;

        private View item;
        // 组件
        private TextView mCHN;
        private TextView mLang;
        private ImageView mPlay;    // 播放
        private ImageView mFavorite;    // 收藏
        private ImageView mCopy;    // 复制

        public WordHolder(View itemView, boolean isHead) {
            super(itemView);
            mIsHead = isHead;
            if (mIsHead) {
                mTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_title);
                mSubTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_subTitle);
            } else {
                item = itemView;
                mCHN = (TextView) itemView.findViewById(R.id.tv_phrase_chn);
                mLang = (TextView) itemView.findViewById(R.id.tv_phrase_lang);
                mPlay = (ImageView) itemView.findViewById(R.id.iv_phrase_play);
                mFavorite = (ImageView) itemView.findViewById(R.id.iv_phrase_favorite);
                mCopy = (ImageView) itemView.findViewById(R.id.iv_phrase_copy);
            }
        }


    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The tag is the adapter position set in onBindViewHolder; the phrase is looked up
            // before the switch so every case can use it.
            final Section.OnlinePhrase one = mData.get((int)(v.getTag()));
            switch (v.getId()) {
                case R.id.tv_phrase_chn:
                    final int pos = (int)v.getTag();
                    // The old state is read before resetState clears every row: tapping collapsed
                    // row 5 leaves only row 5 open, while tapping open row 3 leaves all rows
                    // closed.
                    final boolean tmp = state.get(pos);
                    resetState();
                    state.put(pos, !tmp);
                    // A full refresh is needed because the previously open row, wherever it is,
                    // must be rebound so that it hides.
                    notifyDataSetChanged();
                    curExpanded = pos;
                    break;
                case R.id.iv_phrase_play:
                    // The URL is the server root plus MinLanWeb/file_source/, the course id,
                    // /source/audio/ and the audio name with .mp3, e.g. cid 12 and audio a1 give
                    // .../file_source/12/source/audio/a1.mp3.
                    final String url = Global.getServer(mContext) + "MinLanWeb/file_source/" + mCid + "/source/audio/" + one.getAudio() + ".mp3";
                    // The file is checked first, so a missing recording gets a notice toast
                    // instead of a playback attempt.
                    if (MediaPlayerUtil.isNetFileAvailable(url)) {
                        mPlayer = MediaPlayerUtil.getInstance();
                        mPlayer.init(new PlayerListener() {
                            @Override
                            public void onMediaPrepare() {
                                // The button is disabled and shows a pause icon while the clip
                                // plays; onMediaComplete restores both.
                                v.setClickable(false);
                                ((ImageView)v).setImageResource(R.drawable.ic_pause);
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
                                ((ImageView)v).setImageResource(R.drawable.ic_play);
                            }

                            @Override
                            public void onMediaError() {
                                Global.showToast(mContext, "播放失败");
                            }
                        }, 1, 0);
                        mPlayer.playOnline(url);
                    } else {
                        Global.showToast(mContext, "录音正在紧张制作中...");
                    }
                    break;
                case R.id.iv_phrase_favorite:
                    // Favoriting requires the available flag; without it only a toast is shown and
                    // no request is made.
                    if (mAvailable) {
                        addFavorite(v, one.getId());
                    } else {
                        Global.showToast(mContext, "您好，请先激活后再收藏，谢谢！");
                    }
                    break;
                case R.id.iv_phrase_copy:
                    try {
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the Chinese and foreign text on two lines; any failure is only
                        // printed, with no message to the user.
                        ClipData data = ClipData.newPlainText("phrase", one.getChinese() + "\n" +one.getForeign());
                        cm.setPrimaryClip(data);
                        Global.showToast(mContext, "复制完成！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sets false for every key from 0 through mData.size(), which covers each row; it does not
     * refresh views, so callers follow it with a notify call, as onClick does.
     */
    public void resetState() {
        for (int i = 0; i <= mData.size(); i++) {
            state.put(i, false);
        }
    }

    private void addFavorite(final View v, int wid) {
        // The user id comes from the stored user settings under Id; -1 means no user is logged in
        // and stops before any request.
        int uid = Global.getmIniUser(mContext).getInt("Id", -1);
        if (uid != -1) {
            IHttpService service = Global.getHttpService();
            Call<AddFavorite> call = service.addFavorite(uid, wid);
            // enqueue runs the request in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so they may update views.
            call.enqueue(new Callback<AddFavorite>() {
                @Override
                public void onResponse(Call<AddFavorite> call, Response<AddFavorite> response) {
                    Log.e(TAG, response.raw().toString());
                    // A non-2xx response falls through with no message; only a successful body is
                    // inspected, and code 0 means the favorite was added.
                    if (response.isSuccessful()) {
                        AddFavorite af = response.body();
                        if (af.getCode() == 0) {
                            Global.showToast(mContext, "添加收藏成功！");
                            // Recording the id lets later binds draw the star on; v is the clicked
                            // button and is updated directly.
                            favorited.put(wid, true);
                            ((ImageView) v).setImageResource(R.drawable.ic_star_on);
                        } else {
                            // Any other code gets a dialog saying the courseware must be activated
                            // first.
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
        } else {
            Global.showToast(mContext, "请先登陆再尝试收藏！");
        }
    }

    /**
     * Stops the player held by either play path and drops the reference; with no player held it
     * does nothing, so a second call has no effect.
     */
    public void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    /**
     * Starts at index 1 to skip the header and leaves out phrases whose audio name is null, empty
     * or a single space: with rows 1 to 4 where row 2 has no audio, three URLs are queued, each
     * built like the single-play URL.
     */
    public void playAll(PlayerListener listener) throws IOException {
        List<String> urlList = new ArrayList<String>();
        for (int i = 1; i < mData.size(); i++) {
            if (mData.get(i).getAudio() != null && !mData.get(i).getAudio().equals(" ") && !mData.get(i).getAudio().equals("")) {
                urlList.add(Global.getServer(mContext) + "MinLanWeb/file_source/" + mCid + "/source/audio/" + mData.get(i).getAudio() + ".mp3");
            }
        }
        // Uses the same shared player as single play, initialised with the caller's listener.
        mPlayer = MediaPlayerUtil.getInstance();
        mPlayer.init(listener, 1, 1);
        mPlayer.playAllOnline(urlList);
    }
}
