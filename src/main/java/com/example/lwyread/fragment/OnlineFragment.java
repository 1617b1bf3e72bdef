/*
 * Takes a question as typed text, a cropped photo or a recorded voice clip, sends it to the server
 * for translation, and shows the answer as text, as audio or in a WebView. Typed text in automatic
 * mode is posted as a form to the server's autoTrans page inside mWebView. Manual text, images and
 * voice go through UploadUtil instead. Which input view shows is driven by setSourceMode over the
 * mSourceMode array, which is indexed by the MODE constants. The flag `available` is refreshed
 * from the server on each resume; while it is false, the paid features open a purchase dialog. A
 * broadcast receiver tracks the unread message count, and history or message entries picked in
 * OnlineMenuActivity are replayed in onActivityResult.
 */
package com.example.lwyread.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.CropHandler;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.MyApplication;
import com.example.lwyread.R;
import com.example.lwyread.activity.OnlineMenuActivity;
import com.example.lwyread.activity.PayActivity;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.History;
import com.example.lwyread.db.HistoryDao;
import com.example.lwyread.service.GetMsgService;
import com.example.lwyread.util.BitmapUtil;
import com.example.lwyread.util.CropHelper;
import com.example.lwyread.util.CropParams;
import com.example.lwyread.util.MediaPlayerUtil;
import com.example.lwyread.util.SaveDBUtil;
import com.example.lwyread.util.UploadUtil;
import com.example.lwyread.view.ClearableEditText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for its own views and for the toolbar views of the host activity. It also
 * receives crop callbacks as a CropHandler, and the clear event of the source field as a
 * PostListener.
 */
public class OnlineFragment extends Fragment
		implements View.OnClickListener, CropHandler, ClearableEditText.PostListener {


	// 要申请的权限
	public static final int REQUERST_PERMISSION_STORAGE = 124;

	public static final String TAG = "OnlineFragment";
	/**
	 * Created fresh for each gallery or camera pick in showTakePhoto and handed to CropHelper
	 * through getCropParams. onPhotoCropped sets it back to null once the crop is used.
	 */
	private CropParams mCropParams;
	/**
	 * The MODE values are indexes into mSourceMode. showUpload also sends mode - 1 as the server
	 * "type", so MODE_TEXT gives 0, MODE_IMAGE gives 1 and MODE_VOICE gives 2.
	 */
	public static final int MODE_AUTO = 0;
	public static final int MODE_TEXT = 1;
	public static final int MODE_IMAGE = 2;
	public static final int MODE_VOICE = 3;
	public static final int MODE_JUST_PLAY = 4;
	/**
	 * Sized MODE_JUST_PLAY + 1 = 5, so every MODE constant is a valid index. MODE_AUTO and
	 * MODE_TEXT both point at the same text field.
	 */
	View[] mSourceMode = new View[MODE_JUST_PLAY + 1];
	private View rootView;
	/**
	 * The mode chosen last. The translate button reads it to decide which upload path runs.
	 */
	private int curSourceMode = MODE_AUTO;

	private ImageView mVoicePlay;

	public final static int REQUERST_PERMISSION_RECORD = 123;

	private WebView mWebView;

	private ImageView mRecord;
	private ClearableEditText mTextSource;
	private LinearLayout mVoiceSource;
	private LinearLayout mVoicePlayContainer;
	private ImageView mTakePhoto;
	private ImageView mClear;
	private Button mTransClassify;
	private Button mToHuman;
	private TextView mDoTrans;
	private ImageView mImageSource;

	private EditText mResult;
	private ImageView mResultVoice;

	/**
	 * Set only while the service is bound; it is filled in by conn.
	 */
	private GetMsgService myService;
	private boolean mBound = false;
	/**
	 * Turns the binder returned by GetMsgService into the service instance. mBound is true between
	 * connect and disconnect.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			GetMsgService.MyBinder binder = (GetMsgService.MyBinder) iBinder;
			myService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBound = false;
		}
	};

	/**
	 * Written only by a successful resetTransDate response, so it stays false until the server
	 * first confirms an unexpired date.
	 */
	private boolean available = false;

	/**
	 * The two request codes let onActivityResult tell message and history results apart. Every
	 * other code is passed to CropHelper.
	 */
	private static final int REQUEST_MESSAGE = 66;

	public final static int REQUEST_HISTORY = 65;

	/**
	 * Unread message count, taken from MyReceiver broadcasts and lowered by one each time a
	 * message is opened from the message list.
	 */
	private int count = 0;

	private TextView mTitle;

	private TextView mTvHistory;
	private ImageView mIvMessage;
	private TextView mCount;
	private TextView mTvBuy;

	SharedPreferences mIni;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// User preferences. "Id" (-1 when not logged in) and "Token" are read from here for every
		// request.
		mIni = Global.getmIniUser( getContext());
		DBHelper.init(getContext());
		// These toolbar views belong to the host activity, not to this fragment's layout. They are
		// shared, which is why onPause hides them again and onResume shows them.
		mTitle = ((TextView) getActivity().findViewById(R.id.tv_common_title));

		mTitle.setText(R.string.onlineFragmentTitle);

		mCount = (TextView) getActivity().findViewById(R.id.tv_common_count);

		mTvBuy = (TextView) getActivity().findViewById(R.id.tv_common_sth);
		mTvBuy.setVisibility(View.VISIBLE);
		mTvBuy.setBackgroundResource(R.drawable.ic_toolbar_buy);
		mTvBuy.setOnClickListener(this);

		mTvHistory = (TextView) getActivity().findViewById(R.id.tv_common_sth_left);
		mTvHistory.setVisibility(View.VISIBLE);
		mTvHistory.setBackgroundResource(R.drawable.ic_toolbar_history);
		mTvHistory.setOnClickListener(this);

		mIvMessage = ((ImageView) getActivity().findViewById(R.id.iv_common_sth));
		mIvMessage.setVisibility(View.VISIBLE);
		mIvMessage.setBackgroundResource(R.drawable.ic_toolbar_msg);
		mIvMessage.setOnClickListener(this);

		// The inflated view is cached in rootView, so a later onCreateView returns the same view
		// with its state, and initView runs only once.
		View view = rootView;
		if (rootView != null) {
			view = rootView;
		} else {
			// Inflated with no parent, so no layout params are taken from the container.
			view = inflater.inflate(R.layout.fragment_online, null);
			if (view != null) {
				initView(view);
				rootView = view;
			} else {
				// Falls back to a red error label when inflation yields null; initView is skipped
				// in that case.
				TextView err = new TextView(getContext());
				view = err;
				err.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				err.setText(R.string.error);
				err.setTextColor(Color.RED);
			}
		}
		return view;
	}

	private MyReceiver myReceiver;

	@Override
	public void onStart() {
		super.onStart();

		//注册MyReceiver
		IntentFilter intentFilter = new IntentFilter();
		// MyReceiver listens only for this action, which carries the unread "count".
		intentFilter.addAction("com.example.lwyread.minlanguage.broadcast");
		myReceiver = new MyReceiver();
		getContext().registerReceiver(myReceiver, intentFilter);

		// The service gets the user id and token as extras. It stays bound from onStart to onStop.
		Intent intent = new Intent(getContext(), GetMsgService.class);
		intent.putExtra("id", mIni.getInt( "Id", -1));
		intent.putExtra("token", mIni.getString(  "Token", ""));
		getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);


	}

	@Override
	public void onStop() {
		super.onStop();
		// Mirrors onStart. Each onStart registers a new receiver and binds again, so the two calls
		// must stay paired.
		getContext().unregisterReceiver(myReceiver);
		getContext().unbindService(conn);
	}

	/**
	 * Asks the server for the user's last paid translation date, then stores it in preferences and
	 * sets `available`. The call is asynchronous, so `available` keeps its old value until the
	 * response arrives.
	 */
	private void resetTransDate() {
		//判断可用时间
		IHttpService httpService = Global.getHttpService();
		Call<TransDate> ldCall = httpService.getLastTransDate(mIni.getInt("Id", -1));
		ldCall.enqueue(new Callback<TransDate>() {
			@Override
			public void onResponse(Call<TransDate> call, Response<TransDate> response) {
				// A response that is not successful at the HTTP level is ignored and `available`
				// is left unchanged.
				if (response.isSuccessful()) {
					TransDate td = response.body();
					// A body code of 0 is the success case. Any other code only shows a toast.
					if (td.getCode() == 0) {

						SharedPreferences.Editor editor = mIni.edit();
						editor.putLong("TransDate", td.getData().getTransdate());
						editor.commit();


						// The server value is in seconds and is scaled to milliseconds. For
						// example, transdate 5000 becomes 5,000,000 ms, and access is available
						// only while the current time is below it.
						if (System.currentTimeMillis() < td.getData().getTransdate() * 1000L) {
							available = true;
						} else {
							available = false;
						}

					}else {
						Global.showToast(getContext(), "服务器错误");
					}


				}
			}

			@Override
			public void onFailure(Call<TransDate> call, Throwable t) {
				// Network failure shows the exception message; `available` keeps its previous
				// value.
				Global.showToast(getContext(), t.getMessage());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the shared toolbar items again and takes back their click listener. The badge
		// reappears only when there are unread messages.
		mTvBuy.setVisibility(View.VISIBLE);
		mTvBuy.setOnClickListener(this);
		mTvBuy.setBackgroundResource(R.drawable.ic_toolbar_buy);

		mTvHistory.setVisibility(View.VISIBLE);
		mIvMessage.setVisibility(View.VISIBLE);
		if (count != 0)
			mCount.setVisibility(View.VISIBLE);


		// Availability is re-checked on every resume, so a purchase made in PayActivity takes
		// effect on return.
		resetTransDate();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides this fragment's toolbar items so they do not show over other pages that share the
		// toolbar.
		mTvBuy.setVisibility(View.GONE);
		mTvHistory.setVisibility(View.GONE);
		mIvMessage.setVisibility(View.GONE);
		mCount.setVisibility(View.GONE);
	}

	/**
	 * 初始化控件
	 *
	 * @param view
	 */
	private void initView(View view) {

		// Every button is wired to this fragment's onClick, which dispatches on the view id.
		mRecord = (ImageView) view.findViewById(R.id.iv_online_record);
		mRecord.setOnClickListener(this);

		mTakePhoto = (ImageView) view.findViewById(R.id.iv_online_takePhoto);
		mTakePhoto.setOnClickListener(this);

		mClear = (ImageView) view.findViewById(R.id.iv_online_clear);
		mClear.setOnClickListener(this);

		mDoTrans = (TextView) view.findViewById(R.id.btn_online_trans);
		mDoTrans.setOnClickListener(this);

		mTransClassify = (Button) view.findViewById(R.id.btn_online_mode);
		mTransClassify.setOnClickListener(this);

		mTextSource = (ClearableEditText) view.findViewById(R.id.edtTxt_online_source);
		mTextSource.setPostListener(this);
		// Source and result fields use the same asset font so Lao script renders.
		mTextSource.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/Lao Sangam MN.ttf"));

		mImageSource = (ImageView) view.findViewById(R.id.iv_online_source);

		mVoiceSource = (LinearLayout) view.findViewById(R.id.voice_display_voice_layout);   //语音识别

		mVoicePlayContainer = (LinearLayout) view.findViewById(R.id.lnrlyt_online_justPlay);
		mVoicePlay = (ImageView) view.findViewById(R.id.iv_online_justPlay);

		// MODE_AUTO and MODE_TEXT map to the same view, so setSourceMode shows the text field for
		// both.
		mSourceMode[MODE_AUTO] = mTextSource;
		mSourceMode[MODE_TEXT] = mTextSource;
		mSourceMode[MODE_IMAGE] = mImageSource;
		mSourceMode[MODE_VOICE] = mVoiceSource;
		mSourceMode[MODE_JUST_PLAY] = mVoicePlayContainer;

		mResult = (EditText) view.findViewById(R.id.edtTxt_online_result);
		mResult.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/Lao Sangam MN.ttf"));
		mResultVoice = (ImageView) view.findViewById(R.id.iv_online_resultVoice);

		// The WebView shows only the automatic translation page from doAutoTrans.
		mWebView = (WebView) view.findViewById(R.id.web_online_result);

		mToHuman = (Button) view.findViewById(R.id.btn_online_human);
		mToHuman.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// An id of -1 means nobody is logged in. Every click, including the toolbar ones, then
		// stops at this toast.
		if (Global.getmIniUser( getContext()).getInt("Id", -1) == -1) {
			Global.showToast(getContext(), "请先登录！");
		} else {
			switch (v.getId()) {
				// Returns to text input and clears both the question and the answer.
				case R.id.iv_online_clear:
					setSourceMode(MODE_TEXT);
					mResult.setText("");
					mTextSource.setText("");
					mDoTrans.setText("翻译");
					mClear.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					mResult.setVisibility(View.VISIBLE);
					break;
				// Availability is checked before permission. If RECORD_AUDIO is missing,
				// permission is only requested, and the recorder opens on a later tap once the
				// permission is held.
				case R.id.iv_online_record:
					if (available) {
						int recordPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
						if (recordPermission == PackageManager.PERMISSION_GRANTED) {
							showRecord();
						} else {
							requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUERST_PERMISSION_RECORD);
						}
					} else {
						toBuy();
					}
					break;
				// Same order as recording: availability first, then READ_EXTERNAL_STORAGE, then
				// the photo source dialog.
				case R.id.iv_online_takePhoto: {
					if (available) {
						int storagePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
						if (storagePermission == PackageManager.PERMISSION_GRANTED) {
							showTakePhoto();
						} else {
							requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUERST_PERMISSION_STORAGE);
						}
					} else {
						toBuy();
					}
				}
				break;
				// The button label is the only place the language pair is kept; showUpload reads
				// the label text to pick transtype.
				case R.id.btn_online_mode:
					if (mTransClassify.getText().toString().equals("中文--老挝")) {
						mTransClassify.setText(R.string.ch2tai);
					} else {
						mTransClassify.setText(R.string.ch2lao);
					}
					break;
				case R.id.btn_online_trans: {
					// The label doubles as state. "翻译" means ready to translate; any other label,
					// such as "文本" set when replaying history, makes the tap reset the page.
					if (mDoTrans.getText().toString().equals("翻译")) {
						// Re-applies the current mode so its input view shows and old results are
						// hidden before uploading.
						setSourceMode(curSourceMode);   //更新
						switch (curSourceMode) {
							case MODE_AUTO:
								if (mTextSource.getText().toString().equals("")) {
									Global.showToast(getContext(), "请输入文字!");
								} else if (available) {
									showUpload(MODE_AUTO);
								} else {
									toBuy();
								}
								break;
							// Manual text mode also goes through the automatic WebView path. Human
							// translation of text only happens through btn_online_human.
							case MODE_TEXT:
								if (mTextSource.getText().toString().equals("")) {
									Global.showToast(getContext(), "请输入文字!");
								} else if (available) {
									showUpload(MODE_AUTO);
								} else {
									toBuy();
								}
								break;
							case MODE_IMAGE:
								if (available) {
									uploadImgPre();
								} else {
									toBuy();
								}
								break;
							case MODE_VOICE:
								if (available) {
									// Flushes pending child-fragment transactions before
									// uploadVoicePre reads the recording path from mVoiceFragment.
									getChildFragmentManager().executePendingTransactions();
									uploadVoicePre();
								} else {
									toBuy();
								}
								break;
							default:
								break;
						}
					} else {
						// Reset branch: restores the "翻译" label, clears both fields and returns to
						// automatic text mode.
						mDoTrans.setText("翻译");
						mTextSource.setText("");
						mResult.setText("");
						setSourceMode(MODE_AUTO);
						mWebView.setVisibility(View.GONE);
						mToHuman.setVisibility(View.GONE);
					}
					break;
				}
				// Sends the current text for human translation through the upload path. MODE_TEXT
				// gives server type 0 and upload kind 1.
				case R.id.btn_online_human: {
					mToHuman.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					showUpload(MODE_TEXT);
					break;
				}
				case R.id.tv_common_sth_left:
					// The "item" extra selects which menu page OnlineMenuActivity opens. The
					// result comes back under REQUEST_HISTORY.
					Intent history = new Intent(getContext(), OnlineMenuActivity.class);
					history.putExtra("item", OnlineMenuActivity.MENU_HISTORY);
					startActivityForResult(history, REQUEST_HISTORY);
					break;
				case R.id.iv_common_sth:
					Intent intent = new Intent(getContext(), OnlineMenuActivity.class);
					intent.putExtra("item", OnlineMenuActivity.MENU_MESSAGE);
					startActivityForResult(intent, REQUEST_MESSAGE);
					break;
				case R.id.tv_common_sth:
					// The buy toolbar item opens payment directly, without the confirmation
					// dialog.
					startActivity(new Intent(getContext(), PayActivity.class));
					break;
			}
		}
	}

	/**
	 * Confirmation dialog shown when a paid feature is used while `available` is false; confirming
	 * opens PayActivity.
	 */
	void toBuy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("购买权限？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(getContext(), PayActivity.class));
			}
		});
		builder.create().show();
	}


	/**
	 * File sent by UploadUtil for image and voice uploads. It is set by onPhotoCropped or
	 * uploadVoicePre.
	 */
	private File mTmpFile;

	void uploadImgPre() {
		showUpload(MODE_IMAGE);
	}

	/**
	 * 上传音频前的处理
	 */
	void uploadVoicePre() {
		// Requires showRecord to have created mVoiceFragment. The path comes from the voice
		// dialog's recording.
		mTmpFile = new File(mVoiceFragment.getRecordPath());
		showUpload(MODE_VOICE);
	}


	public void showTakePhoto() {
		// Mode switches to image before the user picks, so cancelling the dialog leaves the image
		// view showing.
		curSourceMode = MODE_IMAGE;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.takePhotoMode));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 of the takePhotoMode array opens the gallery and index 1 the camera.
				// Both crop without compressing. The result arrives in onActivityResult's last
				// branch and is handed to CropHelper.
				if (which == 0) {
					mCropParams = new CropParams(getContext());
					mCropParams.enable = true;
					mCropParams.compress = false;
					Intent intent = CropHelper.buildGalleryIntent( mCropParams);
					startActivityForResult(intent, CropHelper.REQUEST_GALLERY);
				} else if (which == 1) {
					mCropParams = new CropParams(getContext());
					mCropParams.enable = true;
					mCropParams.compress = false;
					Intent intent = CropHelper.buildCameraIntent( mCropParams);
					startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setSourceMode(curSourceMode);
			}
		});
		builder.create().show();
	}

	private VoiceFragment mVoiceFragment;

	public void showRecord() {
		if (curSourceMode != MODE_VOICE) {

		}
		curSourceMode = MODE_VOICE;
		// Only one voice dialog is kept: an earlier one is dismissed before a new one is shown.
		if (mVoiceFragment != null) {
			mVoiceFragment.dismiss();
		}
		mVoiceFragment = new VoiceFragment();
		// Only cancel() does anything; it re-applies the current mode's view.
		mVoiceFragment.onCancel(new DialogInterface() {
			@Override
			public void cancel() {
				setSourceMode(curSourceMode);
			}

			@Override
			public void dismiss() {

			}
		});
		mVoiceFragment.show(getChildFragmentManager(), "voice");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Both permission branches are empty, so granting does not start recording or photo
		// selection here.
		switch (requestCode) {
			case REQUERST_PERMISSION_STORAGE: {
				// 如果请求被取消，那么result数组就是空的
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

				}
				break;

			}
			case REQUERST_PERMISSION_RECORD: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

				}
				break;
			}
		}
	}

	public void showUpload(final int mode) {
		final SharedPreferences ini = Global.getmIniUser( getContext());
		// transtype 0 when the label reads "中文--老挝", otherwise 1.
		final int transType = mTransClassify.getText().toString().equals("中文--老挝") ? 0 : 1;
		if (mode == MODE_AUTO) {
			mWebView.setVisibility(View.VISIBLE);
			mToHuman.setVisibility(View.VISIBLE);
			try {

				// Question and name are URL-encoded as form fields; id, token and transtype are
				// appended unencoded.
				String question = "question=" + URLEncoder.encode(mTextSource.getText().toString(), "UTF-8")     // 问题
						+ "&id=" + ini.getInt("Id", -1)  									                         // id
						+ "&qstname=" + URLEncoder.encode(ini.getString("Name", ""), "UTF-8")                  // name
						+ "&token=" + ini.getString("Token", "")                                                // token
						+ "&transtype=" + transType;
				doAutoTrans(question);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// For the upload modes, "type" is mode - 1 and "question" is filled only for
			// MODE_TEXT. For example, MODE_IMAGE (2) sends type 1 with an empty question, and the
			// upload kind resolves to 2.
			Map<String, Object> params = new HashMap<>();
			params.put("id", ini.getInt("Id", -1));
			params.put("token", ini.getString("Token", ""));
			params.put("type", mode - 1);
			params.put("transtype", transType ); // 0 中文到老挝 , 1 中文到傣语
			params.put("question", mode == 1 ? mTextSource.getText().toString() : "");	//若为文字，则把文字填入
			params.put("sid", -1);
			params.put("qstname", ini.getString("Name", ""));
			try {
				// Upload kind 1 is text, 2 is image, and anything else is 3 (voice). mTmpFile is
				// passed in text mode too.
				new UploadUtil(getContext(), mTmpFile, mode == 1 ? 1 : (mode == 2 ? 2 : 3), params).start();
			} catch (Exception e) {
				e.printStackTrace();
				Global.showToast(getContext(), "上传失败");
			}
		}
	}


	private void doAutoTrans(String question) {
		mToHuman.setVisibility(View.VISIBLE);
		// The settings are re-applied on each call; each call posts a new request to the same
		// WebView.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setDisplayZoomControls(false);


		//  启用javascript,需要进行混合编程的，必须启动
		webSettings.setJavaScriptEnabled(true);

		// 接受JavaScript的window.open()方法
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		//  让WebView支持缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		//  排版适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		//  适应内容大小
		webSettings.setLoadWithOverviewMode(true);

		//  放大文字
		webSettings.setTextSize(WebSettings.TextSize.LARGER);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Chooses a default zoom per screen density. Densities not listed, such as xxhigh, keep
		// the WebView default.
		int density = metrics.densityDpi;

		//通用屏适配
		if (density == DisplayMetrics.DENSITY_HIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (density == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (density == DisplayMetrics.DENSITY_TV) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		//  设置Web视图
		mWebView.setWebViewClient(new WebViewClient() {

			//  在当前WebView中打开跳转的页面
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads followed links in this WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient());

		// Posts the form body to the server's autoTrans page. The percent-encoded parts are ASCII,
		// so the platform charset used by getBytes does not change them.
		mWebView.postUrl(Global.getServer(getContext()) + "MinLanApp/question/autoTrans", question.getBytes());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All result views are hidden first. Each branch then shows only the result that matches
		// the returned entry.
		mWebView.setVisibility(View.GONE);
		mResult.setVisibility(View.GONE);
		mResultVoice.setVisibility(View.GONE);
		if (requestCode == REQUEST_HISTORY) {
			if (resultCode == Activity.RESULT_OK) {
				final Bundle bundle = data.getBundleExtra("history");
				// qstType 1 is text, 2 is an image path and 3 is a voice path. Both paths are
				// relative to Global.getMedia.
				switch (bundle.getInt("qstType")) {
					case 1:
						setSourceMode(MODE_AUTO);
						mTextSource.setText(bundle.getString("source"));
						break;
					case 2:
						setSourceMode(MODE_IMAGE);
						Global.showAsynImage(getContext(), Global.getMedia(getContext()) + bundle.getString("source"), mImageSource);
						mDoTrans.setText("文本");
						break;
					case 3:
						setSourceMode(MODE_JUST_PLAY);
						// Playback disables the button and shows the pause icon.
						// PlayerListenerImpl makes it clickable again when playback completes.
						mVoicePlay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mVoicePlay.setClickable(false);
								mVoicePlay.setBackgroundResource(R.drawable.ic_voice_pause);
								MediaPlayerUtil player = MediaPlayerUtil.getInstance();
								player.init(new PlayerListenerImpl(v), 1, 0);
								player.playOnline(Global.getMedia(getContext()) + bundle.getString("source"));
							}
						});
						mDoTrans.setText("文本");
						break;

				}

				// The answer is treated as audio when the target starts with "/video" or aswType
				// is non-zero. Otherwise it is shown as text.
				if(bundle.getString("target").startsWith("/video") || bundle.getInt("aswType") != 0){
					mResultVoice.setVisibility(View.VISIBLE);
					mResultVoice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mResultVoice.setClickable(false);
							mResultVoice.setBackgroundResource(R.drawable.ic_pause);
							MediaPlayerUtil player = MediaPlayerUtil.getInstance();
							player.init(new PlayerListenerImpl(v), 1, 0);
							player.playOnline(Global.getMedia(getContext()) + bundle.getString("target"));
						}
					});

				}else {
					mResult.setVisibility(View.VISIBLE);
					mResult.setText(bundle.getString("target"));
				}
			}

		} else if (requestCode == REQUEST_MESSAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// An opened message is saved locally and counted as read.
				final MessageFragment.MessageItem item = data.getParcelableExtra("item");
				SaveDBUtil.save(getContext(), item);
				// For example, a count of 3 becomes 2 and the badge shows "2", while a count of 1
				// becomes 0 and the badge is hidden.
				count--;
				if (count > 0) {
					mCount.setVisibility(View.VISIBLE);
					mCount.setText("" + count);
				} else {
					mCount.setVisibility(View.GONE);
					mCount.setText("");
				}
				switch (item.getQstType()) {
					case 1:
						setSourceMode(MODE_AUTO);
						mTextSource.setText(item.getMsg());
						break;
					case 2:
						setSourceMode(MODE_IMAGE);
						Global.showAsynImage(getContext(), Global.getMedia(getContext()) + item.getMsg(), mImageSource);
						mDoTrans.setText("文本");
						break;
					case 3:
						setSourceMode(MODE_JUST_PLAY);
						mVoicePlay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mVoicePlay.setClickable(false);
								mVoicePlay.setBackgroundResource(R.drawable.ic_voice_pause);
								MediaPlayerUtil player = MediaPlayerUtil.getInstance();
								player.init(new PlayerListenerImpl(v), 1, 0);
								player.playOnline(Global.getMedia(getContext()) + item.getMsg());
							}
						});
						mDoTrans.setText("文本");
						break;

				}

				// Same audio-or-text rule as for history, using the message's answer content and
				// aswType.
				if(item.getAswCon().startsWith("/video") || item.getAswType() != 0){
					mResultVoice.setVisibility(View.VISIBLE);
					mResultVoice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mResultVoice.setClickable(false);
							mResultVoice.setBackgroundResource(R.drawable.ic_pause);
							MediaPlayerUtil player = MediaPlayerUtil.getInstance();
							player.init(new PlayerListenerImpl(v), 1, 0);
							player.playOnline(Global.getMedia(getContext()) + item.getAswCon());
						}
					});

				}else {
					mResult.setVisibility(View.VISIBLE);
					mResult.setText(item.getAswCon());
				}

			}
		} else {
			// Every other request code is taken to belong to the gallery, camera or crop flow.
			// CropHelper reports back through onPhotoCropped, onCancel or onFailed.
			setSourceMode(MODE_IMAGE);
			CropHelper.handleResult(this, requestCode, resultCode, data);
			if (requestCode == 1) {
				Log.e(TAG, "");
			}
		}
	}

	/**
	 * Stores the answer both as the keyword and as the target, with the question as the source and
	 * the current time as the date.
	 */
	private void addToDb(String qstCon, String aswCon) {
		HistoryDao dao = Global.getDbHelper(getContext()).getHistoryDao();
		History history = new History();
		history.setKeyword(aswCon);
		history.setSource(qstCon);
		history.setTarget(aswCon);
		history.setDate(new Date());
		dao.insert(history);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d(TAG, "Crop Uri in path: " + uri.getPath());

		// The cropped file is what uploadImgPre sends.
		mTmpFile = new File(uri.getPath()); // 用作上传
		// compress must be read before mCropParams is set to null below.
		if (!mCropParams.compress) { // 若没有压缩过,
			mImageSource.setImageBitmap(BitmapUtil.decodeUriAsBitmap( getContext(), uri));
		}

		mCropParams = null; //释放对象

		setSourceMode(MODE_IMAGE);
		// A finished crop is uploaded straight away without pressing translate.
		uploadImgPre();
	}

	@Override
	public void onCompressed(Uri uri) {
		// Shows the compressed image in the source view.
		mImageSource.setImageBitmap(BitmapUtil.decodeUriAsBitmap(getContext(), uri));

	}

	@Override
	public void onCancel() {
		// Cancelling a crop falls back to text mode and shows the text field.
		curSourceMode = MODE_TEXT;
		Global.showToast(getContext(), "取消裁剪!");
		setSourceMode(curSourceMode);
	}

	@Override
	public void onFailed(String message) {
		// Mode becomes text, but the visible view is not refreshed here.
		curSourceMode = MODE_TEXT;
		Global.showToast(getContext(), "裁剪失败: " + message);
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		// Lets CropHelper start its intents from this fragment, so their results come back to this
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Hides all five mode views, then shows the chosen one; because two slots share the text
	 * field, it ends up visible for AUTO and TEXT. The mode must be 0 to 4, and initView must
	 * already have run.
	 */
	public void setSourceMode(int mode) {
		curSourceMode = mode;
		for (View v : mSourceMode) {
			v.setVisibility(View.GONE);
		}
		mSourceMode[mode].setVisibility(View.VISIBLE);
		mResultVoice.setVisibility(View.GONE);
		mResult.setVisibility(View.GONE);
		mToHuman.setVisibility(View.GONE);
		mClear.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterClear() {
		// Clearing the source text also hides the human-translation button.
		mToHuman.setVisibility(View.GONE);
	}

	/**
	 * Updates the unread badge and posts a notification only when the broadcast count differs from
	 * the stored one. A broadcast without "count" compares as -1, then stores 0 and hides the
	 * badge.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (count != intent.getIntExtra("count", -1)) {
				count = intent.getIntExtra("count", 0); //未读数量
				// The badge and notification are built inside runOnUiThread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (count == 0) {
							mCount.setVisibility(View.GONE);
							mCount.setText("");
						} else {
							mCount.setVisibility(View.VISIBLE);
							mCount.setText("" + count);

							NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
							// Jelly Bean and later use Notification.Builder. Older versions build
							// a Notification with a custom RemoteViews layout.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								android.app.Notification.Builder builder = new Notification.Builder(getContext());
								builder.setSmallIcon(R.mipmap.ic_launcher);
								builder.setContentTitle(count + "条新的未读翻译");
								builder.setContentText(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE));
								builder.setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE);
								// Notification id 0 means each new count replaces the previous
								// notification instead of stacking.
								manager.notify(0, builder.build());
							} else {
								android.app.Notification notification = new Notification(R.mipmap.ic_launcher, count + "新的未读翻译", System.currentTimeMillis() + 10000);
								RemoteViews remoteView = new RemoteViews(getActivity().getPackageName(), R.layout.notification_msg);
								remoteView.setTextViewText(R.id.tv_notification_time, DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE));
								notification.contentView = remoteView;
								notification.defaults |= Notification.DEFAULT_SOUND;
								notification.defaults |= Notification.DEFAULT_VIBRATE;
								manager.notify(0, notification);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Keeps the clicked play button locked with the pause icon until playback completes, then
	 * restores the play icon. onMediaError only shows a toast.
	 */
	private class PlayerListenerImpl implements PlayerListener {

		private View v;

		public PlayerListenerImpl(View v) {
			this.v = v;
		}

		@Override
		public void onMediaPrepare() {
			v.setClickable(false);
			v.setBackgroundResource(R.drawable.ic_voice_pause);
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
			v.setBackgroundResource(R.drawable.ic_voice_play);
		}

		@Override
		public void onMediaError() {
			Global.showToast(getContext(), "播放失败");
		}
	}


}
