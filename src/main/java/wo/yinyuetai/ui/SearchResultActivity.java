/*
 * Shows search results for a keyword as either an MV list or an artist list, with the network work
 * done by a bound YinyuetaiService. Requests leave through the service Messenger mService, and
 * replies arrive in IncomingHandler, which turns them into small integer codes posted to
 * MyHandler, where the views are updated. MV results are stored by the service in the DataManager
 * singleton; artist replies arrive as JSON, are parsed here and stored there too, and getContent
 * reads both back. mService is set only once the service connection succeeds, and the first search
 * starts when the service answers the registration with MSG_REGISTER_OK. Subscribing to artists
 * and adding MVs to playlists reuse the same message loop.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ArtistBaseEntity;
import wo.yinyuetai.data.ArtistSubEntity;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.LoadDataParam;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.MvListEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.MySubscribeSearchAdapter;
import wo.yinyuetai.ui.adapter.SearchListAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 搜索列表
 */
public class SearchResultActivity extends Activity {
	
	/**
	 * Pull-to-load wrapper whose refresh callback chooses between reloading the first MV page and
	 * loading the next page; mActualListView is the inner ListView that holds the adapter.
	 */
	private PullToLoadListView mListView;
	private ListView mActualListView;
	
	/**
	 * Which adapter getContent last filled: 0 for MVs, 1 for artists. Next-page loading in case 5
	 * picks the request type from this value, not from mSearchType.
	 */
	private int mAdapterType;
	
	private TextView hotText;
	private EditText mEditText;
	/**
	 * Search term sent with every request and used as the key into DataManager's MV result map; it
	 * starts as the "result" extra and is replaced by the trimmed input text on each new search in
	 * case 6.
	 */
	private String keyword;
	private ImageView deleteIV;
	private ImageView titleIV;
	private ImageView searchIV;
	private ImageView searchCancelIV;
	private ImageView frameIV;
	private FrameLayout frame;
	private ImageButton titleReturn;
	private LinearLayout quickSearchLayout;
	private RelativeLayout mNoDataLayout;
	private RelativeLayout mNoNetLayout;
	private ProgressDialog mLoadingDialog;
	private LinearLayout mListViewlayout;
	private LinearLayout mEditBodylayout;
	private RelativeLayout mBodyLayout;
	private InputMethodManager imm;
	private ImageView mNetworkSet;
	private ImageView mNetworkTry;
	private Animation scaleAnimation = null;
	private Animation translateAnimation = null;
	private SearchListAdapter mSearchListAdapter;
	private MySubscribeSearchAdapter mSearchArtistAdapter;
	private TextView mNoDataText;
	/**
	 * Vertical position passed to the toasts shown after playlist replies, taken from the last
	 * showYPlayPop or subscribeArtist call.
	 */
	private int yToastLocation = 0;
	/**
	 * Total hits reported by the last non-empty result; MV paging stops once the adapter count
	 * reaches it.
	 */
	private int mTotalCount = 0;
	//跳转过来后获取到的搜索类型
	private String mSearchType;
	//在搜索结果页面手动选择的搜索类型
	private ImageView mArtistSearchBtn;
	private ImageView mMvSearchBtn;
	
	
	/**
	 * Reply address handed to the service at registration; every service reply lands in
	 * IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * Set in onServiceConnected and null before that, so every send relies on the connection
	 * having been made.
	 */
	private Messenger mService;
	private MyHandler mHandler;
	private MyServiceConnection mMyServiceConnection;
	/**
	 * Raw JSON of the latest MSG_LOAD_NET_DATA reply, or the literal "ERROR_CON" when the service
	 * reports a connection failure.
	 */
	private String jsonStr;
	/**
	 * Parsed error from the last reply that had an error_code field; it is assigned before code 13
	 * is posted, and code 13 reads it.
	 */
	private ErrorEntity mErrorEntity;
    private String editJsonStr;
	private YinyuetaiDialog mErrorDialog;
	/**
	 * Artist whose subscribe button was last tapped; case 81 picks CREATE or DELETE from its sub
	 * flag, and case 41 flips that flag after a successful reply.
	 */
	private ArtistBaseEntity adapterBaseEntity;
	private YinyuetaiDialog mNetRemindDialog;
	/**
	 * Video id that the playlist popup opened in case 15 works on; set by showYPlayPop.
	 */
	private String addVideoId;
	/**
	 * When false, getContent keeps the attached adapter instead of calling setAdapter, so
	 * appending a page does not reset the list position. Case 5 clears it, and getContent sets it
	 * back to true after every use.
	 */
	private boolean reset = true;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	
	
	/**
	 * Reads the keyword and search type from the launching intent, builds the views and binds the
	 * service; the first search waits for that binding through onServiceConnected and
	 * MSG_REGISTER_OK.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		Intent intent = getIntent();
		keyword = intent.getStringExtra("result");
		mSearchType = intent.getStringExtra("searchtype");
		mHandler = new MyHandler();
		mMyServiceConnection = new MyServiceConnection();
		initView();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent mIntent = new Intent();
		mIntent.setClass(SearchResultActivity.this, YinyuetaiService.class);
		bindService(mIntent,mMyServiceConnection,BIND_AUTO_CREATE);
	}
	
	
	/**
	 * Looks up the views, sets their starting visibility and listeners, opens the loading dialog,
	 * and attaches the adapter and item listener that match the incoming search type.
	 */
	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_search);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		searchIV = (ImageView) findViewById(R.id.search_yes_imageView4);
		searchIV.setOnClickListener(new MyOnClickListener());
		searchIV.setVisibility(View.GONE);
		searchCancelIV = (ImageView) findViewById(R.id.search_cancel_imageView4);
		searchCancelIV.setOnClickListener(new MyOnClickListener());
		searchCancelIV.setVisibility(View.GONE);
		frameIV = (ImageView) findViewById(R.id.input_background_imageView2);
		frameIV.setVisibility(View.VISIBLE);
		mEditText = (EditText) findViewById(R.id.search_editText1);
		mEditText.setText(keyword);
		mEditText.addTextChangedListener(new MyTextWatcher());
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry animation plays only when neither action button is visible, that is,
				// on the first tap after editing was left.
				if (!searchCancelIV.isShown() && !searchIV.isShown()) {
					// 播放动画
					prepareAnimation();
				}
				// An empty field offers cancel and a non-empty one offers search, matching
				// MyTextWatcher.
				if (mEditText.getText().toString().trim().length() == 0) {
					searchCancelIV.setVisibility(View.VISIBLE);
				} else {
					searchIV.setVisibility(View.VISIBLE);
				}
				frameIV.setVisibility(View.VISIBLE);
				imm.showSoftInput(mEditText,0);
				frameIV.setVisibility(View.VISIBLE);
				mEditText.setCursorVisible(true);
			}
		});

		deleteIV = (ImageView) findViewById(R.id.search_delete_edit_imageView3);
		deleteIV.setVisibility(View.GONE);
		deleteIV.setOnClickListener(new MyOnClickListener());
		hotText = (TextView) findViewById(R.id.search_textView1);
		hotText.setVisibility(View.GONE);
		mListViewlayout = (LinearLayout) findViewById(R.id.mv_ListView);
		mEditBodylayout = (LinearLayout) findViewById(R.id.mEditText_body_layout);
		frame = (FrameLayout) findViewById(R.id.search_all_edit);
		mBodyLayout = (RelativeLayout) findViewById(R.id.search_body_relativelayout);
		mNoDataLayout  = (RelativeLayout) findViewById(R.id.no_search_data_layout1);
		mNoDataLayout.setVisibility(View.GONE);
		mNoDataText = (TextView) findViewById(R.id.no_search_data_textView1);
		mNoNetLayout = (RelativeLayout) findViewById(R.id.search_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		// Both adapters are created up front, but only one is attached at a time; getContent
		// attaches whichever matches mSearchType.
		mSearchListAdapter = new SearchListAdapter(this,  null);
		mSearchArtistAdapter = new MySubscribeSearchAdapter(this);
		mListView = (PullToLoadListView) findViewById(R.id.search_pullto_refresh_ListView);
		mListView.setVisibility(View.GONE);
		mActualListView = mListView.getRefreshableView();
		mListView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A negative scrollY means the list was pulled down from its top, which reloads
				// the first MV page (code 9); any other refresh loads the next page (code 5).
				if(mListView.getScrollY()<0) {
					sendToMessage(9);
				} else {
					sendToMessage(5);
				}
			}
		});

		quickSearchLayout = (LinearLayout) findViewById(R.id.quick_search_layout);
		quickSearchLayout.setVisibility(View.GONE);
		// ProgressDialog.show displays the dialog at once, so loading is shown from creation until
		// the first result, error or cancel.
		mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Retry disables mNetworkTry while its request runs; cancelling the loading dialog
				// by hand enables it again.
				if(!mNetworkTry.isEnabled()) {
					mNetworkTry.setEnabled(true);
				}
			}
		});
		
		mArtistSearchBtn = (ImageView) findViewById(R.id.search_artist_item_btn);
		mArtistSearchBtn.setOnClickListener(new MyOnClickListener());
		mMvSearchBtn = (ImageView) findViewById(R.id.search_mv_item_btn);
		mMvSearchBtn.setOnClickListener(new MyOnClickListener());
		//根据搜索类型初始化tab状态
		if(mSearchType.equals("search_type_artist")) {
			mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn_sel);
			mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn);
			mActualListView.setAdapter(mSearchArtistAdapter);
			mActualListView.setOnItemClickListener(new MyOnArtistItemListener());
		} else if(mSearchType.equals("search_type_mv")) {
			mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn);
			mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn_sel);
			mActualListView.setAdapter(mSearchListAdapter);
			mActualListView.setOnItemClickListener(new MyOnItemListener());

		}
		
	}
	
    /**
     * One click handler shared by all the buttons; it tells them apart by comparing the clicked
     * view with each field.
     */
    private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(deleteIV)) {
				mEditText.setText("");
			} else if (v.equals(mNetworkTry)) {
				// Stays disabled until code 3 or a cancelled loading dialog enables it again, so
				// further taps cannot send more requests meanwhile.
				mNetworkTry.setEnabled(false);
				if(!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				quickSearchLayout.setVisibility(View.GONE);
				// Only the MV adapter count is reset here; the artist path resets its own count
				// inside searchArtists.
				mSearchListAdapter.setCount(0);
				mSearchListAdapter.notifyDataSetChanged();
				// Retry requests the first page of the search type of the chosen tab.
				if(mSearchType.equals("search_type_artist")) {
					searchArtists();
				} else
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel("/search/video.json?", 0,20,keyword);
					msgs.obj = param;
					msgs.arg2 = 7;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (v.equals(mNetworkSet)) {
				// Opens the system settings screen through its intent action.
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
			} else if (v.equals(searchIV)) {
				String str = mEditText.getText().toString().trim();
				// The text is trimmed, so a field holding only spaces starts no search.
				if (str != null && !"".equals(str)) {
					sendToMessage(6);
				}
			} else if (v.equals(searchCancelIV)) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
				}
				searchCancelIV.setVisibility(View.GONE);
				frameIV.setVisibility(View.GONE);
			} else if(v.equals(mArtistSearchBtn)) {
				mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn_sel);
				mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn);
				mSearchType = "search_type_artist";
			} else if(v.equals(mMvSearchBtn)) {
				mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn);
				mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn_sel);
				mSearchType = "search_type_mv";
			} 
		}
    }
    
	
	/**
	 * Fills the list from results already in DataManager for the current mSearchType: artists from
	 * the stored artist result, MVs from the search map under keyword. A null result or a total
	 * count of 0 hides the list and shows the no-data text with the keyword. The adapters are
	 * given only a count, plus the keyword as area key for MVs.
	 */
	private void getContent() {
		if(mSearchType.equals("search_type_artist")) {
			ArtistSubEntity entitys = DataManager.getInstance().getSearchArtistEntity();
			mAdapterType = 1;
			if(entitys != null && entitys.getTotalCount() != 0) {
				mTotalCount = entitys.getTotalCount();
				mNoDataLayout.setVisibility(View.GONE);
				mSearchArtistAdapter.setCount(entitys.getArtist().size());
				mSearchArtistAdapter.notifyDataSetChanged();
				// On a next-page load reset is false, so the attached adapter stays and only its
				// count grows.
				if(reset) {
					mActualListView.setAdapter(mSearchArtistAdapter);
				}
				// The item listener is replaced each time to match the type just shown, since both
				// types share one ListView.
				mActualListView.setOnItemClickListener(new MyOnArtistItemListener());
				mListView.setVisibility(View.VISIBLE);
				mListViewlayout.setVisibility(View.VISIBLE);
				// Ends the pull-to-load state so the list can be pulled again.
				mListView.onRefreshComplete();
			} else {
				if (imm != null) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
				}
				mListView.setVisibility(View.GONE);
				mListViewlayout.setVisibility(View.GONE);
				mNoDataText.setText(this.getResources().getString(R.string.no_search_data, keyword));
				mNoDataLayout.setVisibility(View.VISIBLE);
			}
		} else if(mSearchType.equals("search_type_mv")) {
			mAdapterType = 0;
			MvListEntity entitys = (MvListEntity) DataManager.getInstance().getSearchRsMap().get(keyword);
			if (entitys != null && entitys.getTotalCount()!= 0) {
				mTotalCount = entitys.getTotalCount();
				mNoDataLayout.setVisibility(View.GONE);
				mSearchListAdapter.setAreaKey(keyword);
				mSearchListAdapter.setCount(entitys.getVideos().size());
				mSearchListAdapter.notifyDataSetChanged();
				if(reset) {
					mActualListView.setAdapter(mSearchListAdapter);
				}
				mActualListView.setOnItemClickListener(new MyOnItemListener());
				mListView.setVisibility(View.VISIBLE);
				mListViewlayout.setVisibility(View.VISIBLE);
				mListView.onRefreshComplete();
			} else {
				if (imm != null) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
				}
				mListView.setVisibility(View.GONE);
				mListViewlayout.setVisibility(View.GONE);
				mNoDataText.setText(this.getResources().getString(R.string.no_search_data, keyword));
				mNoDataLayout.setVisibility(View.VISIBLE);
			}
		}
		// Restores the default so every load other than a next page re-attaches the adapter.
		reset = true;
	}

	/**
	 * Slides the input frame in from 30 pixels to the right, and fades the visible action button
	 * and the frame background from 0.1 to full opacity, each over 500 ms.
	 */
	private void prepareAnimation() {
		translateAnimation = new TranslateAnimation(30f, 0.1f, 0.1f, 0.1f);
		translateAnimation.setDuration(500);
		AnimationSet set1 = new AnimationSet(true);
		set1.addAnimation(translateAnimation);

		scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
		scaleAnimation.setDuration(500);
		if (mEditText.getText().toString().trim().length() == 0) {
			searchCancelIV.setVisibility(View.VISIBLE);
			searchCancelIV.setAnimation(scaleAnimation);
		} else {
			searchIV.setVisibility(View.VISIBLE);
			searchIV.setAnimation(scaleAnimation);
		}
		// A second AlphaAnimation is built so frameIV does not share the instance already given to
		// the button.
		scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
		scaleAnimation.setDuration(500);
		frameIV.setAnimation(scaleAnimation);
		frameIV.setVisibility(View.VISIBLE);
		frame.setAnimation(set1);
		mEditText.setCursorVisible(true);
	}
	
	/**
	 * 歌星搜索：清空已存的歌星，再请求关键词的第一页
	 */
	private void searchArtists() {
		// Clearing the stored artists first keeps an earlier keyword's artists from staying in
		// place when this request returns none, because an empty reply is not stored (see
		// MSG_LOAD_NET_DATA).
		DataManager.getInstance().clearSearchArtist();
		mSearchArtistAdapter.setCount(0);
		mSearchArtistAdapter.notifyDataSetChanged();
		try {
			Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
			// Offset "0" with page size "20" asks for the first page; later pages pass the adapter
			// count as the offset in case 5.
			String url = UrlHelper.getSearchArtistUrl(Config.getAccess_token(),"0", "20", keyword, "", "", "");
			LoadDataParam dataParam = new LoadDataParam(url, true,"GET");
			msgs.obj = dataParam;
			msgs.arg2 = 7;
			mService.send(msgs);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a bare code to MyHandler, so the view work runs on that handler's thread, in order
	 * with the other posted codes.
	 */
	public void sendToMessage(int i) {
		Message message = Message.obtain();
		message.what = i;
		mHandler.sendMessage(message);
	}

	/**
	 * 界面消息处理
	 */
	class MyHandler extends Handler {
		/**
		 * Codes: 3 no network, 4 show stored results, 5 next page, 6 new search, 7 redraw
		 * adapters, 8 fetch own playlists, 9 reload the first MV page, 10 and 11 forward playlist
		 * create or add, 12 and 13 show errors, 15 open the playlist popup, 41 subscribe done, 81
		 * send a subscribe change.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Requests MV page 0 with size 20, whatever mSearchType is.
			case 9:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel("/search/video.json?", 0,20,keyword);
					msgs.obj = param;
					msgs.arg2 = 7;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				} 
				break;
			case 6:
				if(imm!= null) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
				searchIV.setVisibility(View.GONE);
				frameIV.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				if(!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				// keyword is taken from the field before the request, so the request and the later
				// lookup in getContent both use the new term.
				keyword = mEditText.getText().toString().trim();
				quickSearchLayout.setVisibility(View.GONE);
				if(mSearchType.equals("search_type_artist")) {
					searchArtists();
				} else if(mSearchType.equals("search_type_mv")) {
					mSearchListAdapter.setCount(0);
					mSearchListAdapter.notifyDataSetChanged();
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
						ParamModel param = new ParamModel("/search/video.json?", 0,20,keyword);
						msgs.obj = param;
						msgs.arg2 = 7;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				// Shows the no-network panel in place of the body and enables retry; reached from
				// network exceptions, "ERROR_CON" replies, a null artist parse and unreadable
				// JSON.
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				mBodyLayout.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 4:
				// Data has arrived or was already stored; the body is shown and getContent chooses
				// between the list and the no-data text.
				if (imm != null) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
				}
				quickSearchLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.GONE);
				mBodyLayout.setVisibility(View.VISIBLE);
				hotText.setVisibility(View.GONE);
				getContent();
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 5:
				// 加载下一页
				reset = false;
				// Example for MVs: with a total of 45 and an adapter count of 40, the request asks
				// for 20 items from offset 40; once the count is 45, no request is sent and only
				// the pull state ends.
				if(mAdapterType == 0) {
					try {
						int count = mSearchListAdapter.getCount();
						if(mTotalCount > count) {
							Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
							ParamModel param = new ParamModel("/search/video.json?", count,20,keyword);
							msgs.obj = param;
							msgs.arg2 = 7;
							mService.send(msgs);
						} else {
							mListView.onRefreshComplete();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} 
				} else if(mAdapterType == 1) {
					// Artist paging has no total check: it always asks for the next 20 starting at
					// the current adapter count.
					try {
						int count = mSearchArtistAdapter.getCount();
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
						String url = UrlHelper.getSearchArtistUrl(Config.getAccess_token(),""+count, "20", keyword, "", "", "");
						LoadDataParam dataParam = new LoadDataParam(url, true,"GET");
						msgs.obj = dataParam;
						msgs.arg2 = 7;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case 7:
				// Redraws both adapters; posted 800 ms after a thumbnail update and 200 ms after
				// onStart.
				if(mSearchListAdapter != null) {
					mSearchListAdapter.notifyDataSetChanged();
				}
				if(mSearchArtistAdapter != null) {
					mSearchArtistAdapter.notifyDataSetChanged();
				}
				break;
			case 8:
				// Asks for the user's playlists with the access token; the service's MSG_GET_MYPL
				// reply leads to code 15, which opens the popup.
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
					ParamModel param = new ParamModel("/playlist/me.json?",
							0, 20, Config
							.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 7;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 15:
				// The popup receives addVideoId and mHandler; codes 10 and 11 below pass whatever
				// obj a message carries on to the service unchanged.
				AddYListPopUtil addYList = new AddYListPopUtil(SearchResultActivity.this, addVideoId, mHandler);
				addYList.addYListPop(mBodyLayout);
				// Analytics errors are swallowed so they cannot stop the popup flow.
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(), "Add_PlayList",
							"MV搜索");
				} catch (Exception e) {
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 10:
				// The service's MSG_NEW_MYPL reply shows a toast at yToastLocation, as a success
				// or a repeat style depending on isSuccess.
				try {
					Message smg = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
					smg.obj = msg.obj;
					smg.arg2 = 7;
					mService.send(smg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				try {
					Message smg = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
					smg.obj = msg.obj;
					smg.arg2 = 7;
					mService.send(smg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 12:
				// Uses the error stored in DataManager; if none is stored, nothing is shown.
				ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();
				if (errorEntity != null) {
					String errorCode = errorEntity.getError_code();
					String displayMsg = errorEntity.getDisplay_message();
					// Error code 20008 clears the activation status and shows a dialog that back
					// cannot cancel: one button finishes this screen, opens
					// FreeFlowRelatedActivity and pauses downloads, the other calls
					// Helper.enterInit. Any other code shows the server's display_message.
					if (errorCode.equals("20008")) {
						Config.setActivateStatus(false);
						mErrorDialog = new YinyuetaiDialog(SearchResultActivity.this,R.style.InputDialogStyle,SearchResultActivity.this.getResources().getString(R.string.playhistory_dialog_title),0,SearchResultActivity.this.getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(SearchResultActivity.this, FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mErrorDialog.dismiss();
										mErrorDialog.cancel();

									}
								},R.drawable.accountset_activate_btn_selector,new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
										Helper.enterInit(SearchResultActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector,0);
						mErrorDialog.setCancelable(false);
						mErrorDialog.show();

					} else {
						mErrorDialog = new YinyuetaiDialog(SearchResultActivity.this,R.style.InputDialogStyle,SearchResultActivity.this.getResources().getString(R.string.playhistory_dialog_title),0,displayMsg,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								},R.drawable.dialog_commit_selector,new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_cancel_selector,View.GONE);
						mErrorDialog.show();
	
					}
				}
				break;
	
			case 13:
				// Same dialogs as code 12, but for mErrorEntity, which IncomingHandler fills just
				// before posting 13; unlike 12, this also closes the loading dialog.
				String errorCode = mErrorEntity.getError_code();
				String displayMsg = mErrorEntity.getDisplay_message();
				if (errorCode.equals("20008")) {
					Config.setActivateStatus(false);
					mErrorDialog = new YinyuetaiDialog(SearchResultActivity.this,R.style.InputDialogStyle,SearchResultActivity.this.getResources().getString(R.string.playhistory_dialog_title),0,SearchResultActivity.this.getResources().getString(R.string.dialog_thisphone_nofreeflow),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
									Intent intent = new Intent();
									intent.setClass(SearchResultActivity.this, FreeFlowRelatedActivity.class);
									startActivity(intent);
									DataManager.getInstance().pauseDownload();
									mErrorDialog.dismiss();
									mErrorDialog.cancel();

								}
							},R.drawable.accountset_activate_btn_selector,new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
									Helper.enterInit(SearchResultActivity.this);
								}
							}, R.drawable.dialog_commit_gray_selector,0);
					mErrorDialog.setCancelable(false);
					mErrorDialog.show();

				} else {
					mErrorDialog = new YinyuetaiDialog(SearchResultActivity.this,R.style.InputDialogStyle,SearchResultActivity.this.getResources().getString(R.string.playhistory_dialog_title),0,displayMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							},R.drawable.dialog_commit_selector,new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							}, R.drawable.dialog_cancel_selector,View.GONE);
					mErrorDialog.show();
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
				
				// The clicked artist is adapterBaseEntity itself, the very entry of the stored
				// list, so it is updated even after a new search replaced that list. The sub flag
				// and the sub count flip together, so they stay consistent.
				case 41:
					Helper.DisplayToastNew((String) msg.obj,0,1);
					ArtistBaseEntity artistEntity = SearchResultActivity.this.adapterBaseEntity;
					// Example: a subscribed artist with a count of 10 becomes unsubscribed with a
					// count of 9, and tapping again restores subscribed with 10.
					if (artistEntity.isSub()) {
						artistEntity.setSub(false);
						artistEntity.setSubCount(artistEntity.getSubCount() - 1);
					} else {
						artistEntity.setSub(true);
						artistEntity.setSubCount(artistEntity.getSubCount() + 1);
					}
					// The toast above shows the reply's "message" text; the changed entity is then
					// handed to DataManager and the artist list is redrawn.
					DataManager.getInstance().setChangeArtist(artistEntity);
					mSearchArtistAdapter.notifyDataSetChanged();
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;
				case 81:
					// Posted by subscribeArtist; sends DELETE for a subscribed artist and CREATE
					// otherwise, each with a one-id list and the access token, through
					// MSG_SUBSCRIBE_EDIT.
					mLoadingDialog.show();
					if(adapterBaseEntity.isSub()) {
						List<String> delList = new ArrayList<String>();
						delList.add(""+adapterBaseEntity.getId());
						try {
							Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
							LoadDataParam dataParam = new LoadDataParam(UrlHelper.getSubArtistUrl("DELETE",Config.getAccess_token(),delList), true,"GET");
							msgs.obj = dataParam;
							msgs.arg2 = 7;
							mService.send(msgs);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

					} else {
						List<String> addList = new ArrayList<String>();
						addList.add(""+adapterBaseEntity.getId());
						try {
							Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
							LoadDataParam dataParam = new LoadDataParam(UrlHelper.getSubArtistUrl("CREATE",Config.getAccess_token(),addList), true,"GET");
							msgs.obj = dataParam;
							msgs.arg2 = 7;
							mService.send(msgs);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					

					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	
	/**
	 * Opens the artist detail for the tapped row; position - 1 maps list row 1 to index 0 of the
	 * stored artist list, so row 0 is not an artist.
	 */
	private class MyOnArtistItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ArtistBaseEntity baseEntity = DataManager.getInstance().getSearchArtistEntity().getArtist().get(position-1);
			String artistId = ""+baseEntity.getId();
			Intent intent = new Intent();
			intent.setClass(SearchResultActivity.this,ArtistDetailActivity.class);
			intent.putExtra("artistId",artistId);
			startActivity(intent);
		}
	}
	
	
	private class MyOnItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same position - 1 mapping, into the MV result stored under keyword; an item that is
			// null or has id "0" is ignored.
			VideoEntity item = ((MvListEntity) DataManager.getInstance()
					.getSearchRsMap().get(keyword)).getVideos().get(position-1);
			if (item == null || "0".equals(item.getId())) {
				return;
			}
			JumpActivity(item.getId());
		}
	}

	/**
	 * Records an analytics event, ignoring its errors, then opens MvDetailActivity with the video
	 * id.
	 */
	private void JumpActivity(String VideoId) {
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"To_MVDetail", "搜索结果");
		} catch (Exception e) {
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("videoId", VideoId);
		mIntent.setClass(this, MvDetailActivity.class);
		startActivity(mIntent);
	}
	
	
	/**
	 * Only sets the enter animation for the next activity switch; no activity is started here.
	 */
	public void JumpToAccount() {
		this.overridePendingTransition(R.anim.push_up_in, 0);
	}
	
	/**
	 * Called with the tapped artist and a screen y position; the entity is kept for codes 81 and
	 * 41, and the request itself is built in case 81.
	 */
	public void subscribeArtist(ArtistBaseEntity baseEntity,int y) {
		mLoadingDialog.show();
		yToastLocation = y;
		adapterBaseEntity = baseEntity;
		mHandler.sendEmptyMessage(81);
	}
	
	
	//y播放列表
	public void showYPlayPop(String vId,int y) {
		// Keeps the video id and y position, then posts code 8 so the user's playlists are fetched
		// before the popup opens in case 15.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		yToastLocation = y;
		addVideoId = vId;
		mHandler.sendEmptyMessage(8);
	}
	
	
	private class MyServiceConnection implements ServiceConnection { 
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) { 
			try {
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 7;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	
	
	/**
	 * 处理服务返回的消息
	 */
	private class IncomingHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			// Artist searches always run fresh after 200 ms; MV searches first reuse a non-empty
			// result already stored under keyword and only send a request when there is none.
			if(msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				if(mSearchType.equals("search_type_artist")) {
					mHandler.sendEmptyMessageDelayed(6, 200);
				} else if(mSearchType.equals("search_type_mv")) {
					MvListEntity entitys = (MvListEntity) DataManager.getInstance().getSearchRsMap().get(keyword);
					if (entitys != null && entitys.getVideos() != null && entitys.getVideos().size()> 0) {
						sendToMessage(4);
					} else {
						mHandler.sendEmptyMessageDelayed(6, 200);
					}
				}
			} else if(msg.what == YinyuetaiService.MSG_SET_CONTENT) {
				sendToMessage(4);
			} else if(msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				// Thumbnail updates redraw both adapters 800 ms later through code 7.
				Message message = Message.obtain();
				message.what = 7;
				mHandler.sendMessageDelayed(message, 800);
			} else if(msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				sendToMessage(3);
			} else if(msg.what == YinyuetaiService.MSG_NEW_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if(mMsgEntity!=null && !"".equals(mMsgEntity.getMessage())) {
					if(mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(),yToastLocation,0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),yToastLocation,0);
					}
				}
			} else if(msg.what == YinyuetaiService.MSG_ADDTO_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if(mMsgEntity!=null && !"".equals(mMsgEntity.getMessage())) {
					if(mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(),yToastLocation,0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),yToastLocation,0);
					}
				}
			} else if(msg.what == YinyuetaiService.MSG_GET_MYPL) {
				sendToMessage(15);
			} else if(msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				sendToMessage(12);
			} else if(msg.what == YinyuetaiService.MSG_LOAD_NET_DATA) {
				// Artist replies carry raw JSON: "ERROR_CON" leads to code 3, an error_code field
				// becomes an ErrorEntity shown by code 13, and otherwise the parsed
				// ArtistSubEntity is stored only if it has artists and a non-zero total. An empty
				// parse is not stored but still ends loading through code 4.
				jsonStr = (String) msg.obj;
				if("ERROR_CON".equals(jsonStr)) {
					sendToMessage(3);
				} else {
					Gson gson = new Gson();
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						if (jsonObj.has("error_code")) {
							mErrorEntity = gson.fromJson(jsonStr,ErrorEntity.class);
							sendToMessage(13);
						} else {
							ArtistSubEntity artistSubEntity = gson.fromJson(jsonStr,ArtistSubEntity.class);
							if(artistSubEntity != null) {
								if(artistSubEntity.getArtist().size() != 0 && artistSubEntity.getTotalCount() != 0) {
									DataManager.getInstance().setSearchArtistEntity(artistSubEntity);
									try {
										// After storing, the service is asked to load artist
										// pictures, and the display through code 4 follows 200 ms
										// later.
										Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_SUBSCRIBE_PIC);
										msgs.arg2 = 7;
										mService.send(msgs);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									mHandler.sendEmptyMessageDelayed(4, 200);
								} else {
									sendToMessage(4);
								}
							} else {
								sendToMessage(3);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendToMessage(3);
					}
				}
			} else if(msg.what == YinyuetaiService.MSG_SUBSCRIBE_EDIT) {
				// Subscribe replies: "ERROR_CON" shows a no-network toast, an error_code field
				// goes to code 13, and "success" true posts code 41 with the reply's message after
				// 500 ms.
				SearchResultActivity.this.editJsonStr = (String) msg.obj;
				if ("ERROR_CON".equals(SearchResultActivity.this.editJsonStr)) {
					Helper.DisplayToastAgain(SearchResultActivity.this
							.getResources().getString(
									R.string.account_nonet), 0, 1);
				} else {
					Gson gson2 = new Gson();
					try {
						JSONObject jsonObj2 = new JSONObject(
								SearchResultActivity.this.editJsonStr);
						if (jsonObj2.has("error_code")) {
							mErrorEntity = (ErrorEntity) gson2.fromJson(
									SearchResultActivity.this.editJsonStr,
									ErrorEntity.class);
							sendToMessage(13);
						} else if (jsonObj2.optBoolean("success")) {
							Message msgSuccess = Message.obtain();
						
							msgSuccess.obj = jsonObj2 .optString("message");
							msgSuccess.what = 41;
							
							mHandler.sendMessageDelayed(msgSuccess, 500);
							

						}
					} catch (JSONException e2) {
						e2.printStackTrace();
						Helper.DisplayToastAgain(SearchResultActivity.this
								.getResources().getString(
										R.string.account_nonet), 0, 1);
						SearchResultActivity.this.mLoadingDialog.dismiss();
						SearchResultActivity.this.mLoadingDialog.cancel();
					}
				}
			}
		}
	}
	
	
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Keeps the three buttons in step with the field: delete and search appear only with
			// text, cancel only when it is empty.
			if (s.length() == 0) {
				deleteIV.setVisibility(View.GONE);
				searchCancelIV.setVisibility(View.VISIBLE);
				searchIV.setVisibility(View.GONE);
			} else {
				deleteIV.setVisibility(View.VISIBLE);
				searchCancelIV.setVisibility(View.GONE);
				searchIV.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		if(!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}
        mHandler.sendEmptyMessageDelayed(7,200);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this); 
		} catch(Exception e) {
			
		}
	}
	
	@Override
	protected void onPause() {
		// Ends analytics for this screen, hides the keyboard and dismisses the free-flow dialog
		// held by Helper.
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch(Exception e) {
			
		}
		if(imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		if(Helper.getFreeFlowStatusDialog() != null){
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Releases what this screen holds: open dialogs, the stored artist result, the search-list
		// bitmap cache and the service binding, then unbinds drawables under the root layout.
		super.onDestroy();
		if(mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		if(mNetRemindDialog != null) {
			mNetRemindDialog.dismiss();
			mNetRemindDialog.cancel();
		}
		DataManager.getInstance().clearSearchArtist();
		BitmapManager.releaseCache(BitmapManager.getInstance().getSearchListCache());
		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(findViewById(R.id.search_resizeLayout01));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without key repeat finishes the screen, and Home and Menu are consumed; any other
        // key returns false without calling super, so Activity's default onKeyDown handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
          return true;
        } 
        if((keyCode ==KeyEvent.KEYCODE_HOME || keyCode ==KeyEvent.KEYCODE_MENU)) {
			return true;
		}
        return false; 
	}
	
	private void showDialog() {
		// The dialog is created lazily and reused while shown; both buttons set the field to null,
		// so the next call builds a new one, and the second button opens NetSetActivity with
		// INTENT_KEY 0.
		if(mNetRemindDialog == null) {
			mNetRemindDialog = new YinyuetaiDialog(this,R.style.InputDialogStyle,getResources().getString(R.string.point),0,getResources().getString(R.string.net_remind_info),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mNetRemindDialog.dismiss();
							mNetRemindDialog.cancel();
							mNetRemindDialog = null;
						}
					},R.drawable.dialog_commit_gray_selector,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("INTENT_KEY",0);
							intent.setClass(SearchResultActivity.this,NetSetActivity.class);
							startActivity(intent);
							mNetRemindDialog.dismiss();
							mNetRemindDialog.cancel();
							mNetRemindDialog = null;
						}
					},R.drawable.no_network_setting_selector,0);
		}
		if(!mNetRemindDialog.isShowing()) {
			mNetRemindDialog.show();
		}
	}
}
