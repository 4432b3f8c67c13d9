/*
 * Shows the recommended playlist ("悦单") screen, whose list data is fetched through the bound
 * YinyuetaiService and kept in the DataManager singleton. onCreate binds the service, and the
 * connection callback registers mMessenger with it. Replies arrive in IncomingHandler, which turns
 * each service code into a small local code (1, 2, 5, 12) posted to mHandler. mHandler does every
 * UI change and also sends the refresh (3) and load-more (4) requests. The adapter only receives a
 * row count, so list contents live in DataManager. The class also holds the bottom tab navigation,
 * the "my music" popup, the quit dialog and the unread-count badges.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.YplListEntity;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.YListAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 悦单列表
 */
public class YueListActivity extends Activity {
	/**
	 * Reply channel handed to the service as replyTo, so every service reply is delivered to
	 * IncomingHandler on this activity's main thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private ImageView mTitleImage, mHomeNavi, mvNavi, yueListNavi, vListNavi,
			moreNavi, mSearchImage, mMmImage_artist, mMmImage_mvd,
			mMmImage_yList, mMmImage_mvc, mMmImage_ylistc, mMmImage_history,
			mNetworkTry, mNetworkSet;
	private PullToLoadListView mListView;
	private ListView mActualListView;
	private LinearLayout mBodyLayout, mMmLinear_artist, mMmLinear_mvd,
			mMmLinear_yList, mMmLinear_mvc, mMmLinear_ylistc,
			mMmLinear_history;
	private RelativeLayout mNoNetLayout;
	private YListAdapter mYListAdapter;// 悦单列表适配器
	private PopupWindow mPopWindow;
	private View mPopView;
	private ProgressDialog mLoadingDialog;
	private ImageButton mMyMusicBtn;
	private Button mPopPushBtn, mMyMusicPushBtn, mHomePushBtn, mVrankPushBtn;
	private TextView mMmText_artist, mMmText_mvd, mMmText_yList, mMmText_mvc,
			mMmText_ylistc, mMmText_history;

	private YinyuetaiDialog mNetRemindDialog, mYueListDialog,
			mFreeFlowStatusDialog;
	/**
	 * Stays null until onServiceConnected runs, so every send through it relies on the connection
	 * having already completed.
	 */
	private Messenger mService;

	/**
	 * Kept as a field because the same instance must be passed to unbindService in onDestroy.
	 */
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		setContentView(R.layout.ylist);
		// 窗口不与输入法交互
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// initView must run before initMyMusicView and before the bind, because the handlers later
		// touch the list, loading dialog and badge views it looks up.
		initView();
		initMyMusicView();

		Intent mIntent = new Intent();
		mIntent.setClass(YueListActivity.this, YinyuetaiService.class);
		// Binding is asynchronous, so no data request is sent here; the first request goes out
		// only after the registration reply reaches IncomingHandler.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
		// Registers mHandler with the application object, so messages posted there reach the same
		// switch. Code 250 is handled there, but nothing in this class sends it.
		CustomApplication.getMyApplication().setCurrentHandler(mHandler);

	}

	/**
	 * 绑定控件，并设置监听
	 */
	private void initView() {
		mTitleImage = (ImageView) this.findViewById(R.id.title_imageview);
		mTitleImage.setImageResource(R.drawable.title_vlistgood);

		mHomeNavi = (ImageView) this.findViewById(R.id.navi_home);

		mvNavi = (ImageView) this.findViewById(R.id.navi_mv);
		yueListNavi = (ImageView) this.findViewById(R.id.navi_mvlist);
		yueListNavi.setImageResource(R.drawable.bottom_mvlist_sel);
		vListNavi = (ImageView) this.findViewById(R.id.navi_vlist);
		moreNavi = (ImageView) this.findViewById(R.id.navi_more);
		mSearchImage = (ImageView) this.findViewById(R.id.title_search);
		// 设置监听
		mHomeNavi.setOnClickListener(new MyOnClickListener());
		mvNavi.setOnClickListener(new MyOnClickListener());
		yueListNavi.setOnClickListener(new MyOnClickListener());
		vListNavi.setOnClickListener(new MyOnClickListener());
		moreNavi.setOnClickListener(new MyOnClickListener());
		mSearchImage.setOnClickListener(new MyOnClickListener());
		mYListAdapter = new YListAdapter(this);
		// 绑定刷新控件并加载适配器
		mListView = (PullToLoadListView) this
				.findViewById(R.id.ylist_pullto_refresh_ListView);
		// The list stays hidden until case 2 of mHandler makes it visible with data; the loading
		// dialog created below covers the screen until then.
		mListView.setVisibility(View.GONE);
		mActualListView = mListView.getRefreshableView();
		mActualListView.setAdapter(mYListAdapter);
		mActualListView.setOnItemClickListener(new MyOnItemListener());// listview的item点击事件

		// 设置listview的拉动刷新监听
		mListView
				.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {

					// A pull in either direction ends here. Without a connection it only shows a
					// toast and calls onRefreshComplete, so the pull indicator is reset and no
					// request is sent.
					public void onRefresh() {
						ConnectivityManager cm = (ConnectivityManager) YueListActivity.this
								.getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo netInfo = cm.getActiveNetworkInfo();
						if (netInfo != null && netInfo.isConnected()) {
							// A negative scroll offset means the list was pulled down past its
							// top, which asks for a reload (code 3). Any other offset means a pull
							// at the bottom, which loads the next page (code 4).
							if (mListView.getScrollY() < 0) {
								// 刷新
								sendToMessage(3);
							} else {
								// 加载更多
								sendToMessage(4);
							}
						} else {
							Helper.DisplayToastAgain(getResources().getString(
									R.string.no_network_state),
									Toast.LENGTH_SHORT, 1);
							mListView.onRefreshComplete();
						}
					}
				});
		// 加载失败后的所有控件
		mBodyLayout = (LinearLayout) this
				.findViewById(R.id.ylist_all_linearlayout);
		// The no-network panel starts hidden and is shown only by code 1; the retry and settings
		// images inside it share the common click listener.
		mNoNetLayout = (RelativeLayout) this
				.findViewById(R.id.ylist_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) this.findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) this.findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());

		// M040机型调整主体高度
		if (StringUtils.markStr("M040").equals(DeviceInfoUtils.getDn())) {
			// On the one device whose DeviceInfoUtils.getDn value matches this string, the body is
			// given a fixed height of 475 dip, converted to pixels for the current density.
			mBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, Helper.dip2px(
							CustomApplication.getMyApplication(), 475)));
		}

		// Shown immediately while the first load is pending. It is dismissed by code 2 (data
		// shown) or code 1 (no network).
		mLoadingDialog = ProgressDialog.show(YueListActivity.this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		// The retry image disables itself when clicked, so cancelling the loading dialog with back
		// must re-enable it, or the retry could not be pressed again.
		mLoadingDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (!mNetworkTry.isEnabled())
							mNetworkTry.setEnabled(true);
					}
				});
	}

	/**
	 * Builds the "my music" popup and looks up its rows, icons, labels and the red badge buttons
	 * used by code 250.
	 */
	private void initMyMusicView() {
		// 我的音悦
		mMyMusicBtn = (ImageButton) this.findViewById(R.id.title_mymusic_btn);
		mMyMusicBtn.setOnClickListener(new MyOnClickListener());
		mPopView = getLayoutInflater().inflate(R.layout.mymusic_pop, null);
		mPopWindow = new PopupWindow(
				mPopView,
				(int) getResources().getDimension(
						R.dimen.mymusic_pop_weight),
				(int) getResources().getDimension(
						R.dimen.mymusic_pop_height), true);
		// The popup is focusable, so while it is open key events go to its view instead of the
		// activity. This listener repeats the activity's menu-key toggle so the menu key can still
		// close it.
		mPopView.setFocusableInTouchMode(true);
		// popupWindow获得焦点时，在其view上处理菜单键
		mPopView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_MENU)) {
					if (mPopWindow != null) {
						if (mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						} else {
							mPopWindow.showAsDropDown(mMyMusicBtn);
						}
					}
					// Only a menu-key press is consumed; every other key returns false so normal
					// handling continues.
					return true;
				} else {
					return false;
				}
			}
		});
		// Together with setOutsideTouchable, a non-null background lets a touch outside the popup
		// dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setAnimationStyle(R.style.AnimationFade);
		mPopWindow.update();
		// Each row gets two listeners: the touch listener swaps its pressed look and returns
		// false, so the click listener still receives the click and opens the page.
		mMmLinear_artist = (LinearLayout) mPopView
				.findViewById(R.id.mymusic_list_linear_artist);
		mMmLinear_artist.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_artist.setOnClickListener(new MyOnClickListener());
		mMmLinear_mvd = (LinearLayout) mPopView
				.findViewById(R.id.mymusic_list_linear_download);
		mMmLinear_mvd.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_mvd.setOnClickListener(new MyOnClickListener());
		mMmLinear_yList = (LinearLayout) mPopView
				.findViewById(R.id.mymusic_list_linear_myylist);
		mMmLinear_yList.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_yList.setOnClickListener(new MyOnClickListener());
		mMmLinear_mvc = (LinearLayout) mPopView
				.findViewById(R.id.mymusic_list_linear_collectionmv);
		mMmLinear_mvc.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_mvc.setOnClickListener(new MyOnClickListener());
		mMmLinear_ylistc = (LinearLayout) mPopView
				.findViewById(R.id.mymusic_list_linear_collectionylist);
		mMmLinear_ylistc.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_ylistc.setOnClickListener(new MyOnClickListener());
		mMmLinear_history = (LinearLayout) mPopView
				.findViewById(R.id.mymusic_list_linear_history);
		mMmLinear_history.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_history.setOnClickListener(new MyOnClickListener());
		mMmImage_artist = (ImageView) mPopView
				.findViewById(R.id.mymusic_list_linear_artist_imageview);
		mMmImage_mvd = (ImageView) mPopView
				.findViewById(R.id.mymusic_list_linear_download_imageview);
		mMmImage_yList = (ImageView) mPopView
				.findViewById(R.id.mymusic_list_linear_myylist_imageview);
		mMmImage_mvc = (ImageView) mPopView
				.findViewById(R.id.mymusic_list_linear_collectionmv_imageview);
		mMmImage_ylistc = (ImageView) mPopView
				.findViewById(R.id.mymusic_list_linear_collectionylist_imageview);
		mMmImage_history = (ImageView) mPopView
				.findViewById(R.id.mymusic_list_linear_history_imageview);
		mMmText_artist = (TextView) mPopView
				.findViewById(R.id.mymusic_list_linear_artist_textview);
		mMmText_mvd = (TextView) mPopView
				.findViewById(R.id.mymusic_list_linear_download_textview);
		mMmText_yList = (TextView) mPopView
				.findViewById(R.id.mymusic_list_linear_myylist_textview);
		mMmText_mvc = (TextView) mPopView
				.findViewById(R.id.mymusic_list_linear_collectionmv_textview);
		mMmText_ylistc = (TextView) mPopView
				.findViewById(R.id.mymusic_list_linear_collectionylist_textview);
		mMmText_history = (TextView) mPopView
				.findViewById(R.id.mymusic_list_linear_history_textview);
		mPopPushBtn = (Button) mPopView
				.findViewById(R.id.mymusic_push_redicon_btn);
		// These three badges are hidden in every onStart and shown again only when code 250 is
		// handled.
		mMyMusicPushBtn = (Button) this
				.findViewById(R.id.title_mymusic_push_redicon_btn);
		mHomePushBtn = (Button) this
				.findViewById(R.id.bottom_navi_push_redicon_home_btn);
		mVrankPushBtn = (Button) this
				.findViewById(R.id.bottom_navi_push_redicon_vrank_btn);
	}

	/**
	 * 发送消息到UI显示
	 * 
	 * @param what
	 */
	public void sendToMessage(int what) {
		Message message = Message.obtain();
		message.what = what;
		mHandler.sendMessage(message);
	}

	/**
	 * Turns the raw binder into mService and registers this activity's messenger with the service.
	 */
	private class MyServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				mService = new Messenger(service);

				// The reply this class acts on is MSG_REGISTER_OK; IncomingHandler either shows
				// cached data or requests the first page when it arrives.
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 4;// 区分http请求方式
				mService.send(msg);
			} catch (RemoteException e) {
				// If registration fails it is only logged; no load is then started, and the
				// loading dialog stays until the user cancels it.
				e.printStackTrace();
			}
		}

		/**
		 * Nothing is reset here, so mService keeps its old Messenger after a disconnect.
		 */
		public void onServiceDisconnected(ComponentName className) {
		}
	}

	/**
	 * 点击事件
	 * 
	 */
	private class MyOnClickListener implements OnClickListener {

		/**
		 * Finds the clicked view by comparing it with each stored field. A click on yueListNavi,
		 * the current tab, matches no branch and does nothing.
		 */
		@Override
		public void onClick(View v) {

			if (v.equals(mHomeNavi)) {
				// Analytics failures are swallowed so navigation still happens.
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "首页");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this, HomeActivity.class);
				YueListActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				// Tab switches finish this activity with no transition animation, so the tab pages
				// replace each other instead of stacking up.
				YueListActivity.this.finish();
			} else if (v.equals(mvNavi)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "MV列表");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this, MvListActivity.class);
				YueListActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				YueListActivity.this.finish();
			} else if (v.equals(vListNavi)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "V榜列表");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this, VRankActivity.class);
				YueListActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				YueListActivity.this.finish();
			} else if (v.equals(moreNavi)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "更多");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this, MoreActivity.class);
				YueListActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				YueListActivity.this.finish();
			} else if (v.equals(mSearchImage)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(), "To_Search",
							"悦单");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this, SearchActivity.class);
				mIntent.putExtra("searchtype", "search_type_mv");
				YueListActivity.this.startActivity(mIntent);
				// Unlike the tab branches, search does not finish this screen, so back returns
				// here.
				activityStartAndEnd();

			} else if (v.equals(mMyMusicBtn)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"To_MyMusic", "悦单");
				} catch (Exception e) {
				}
				// Clicking the title button toggles the popup, the same as the menu key.
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}

			} else if (v.equals(mMmLinear_artist)) {
				// 订阅的歌手视频
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this,
						MySubscribeMVActivity.class);
				YueListActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_yList)) {
				// Without a stored username the user is sent to AccountActivity with a status
				// extra naming the requested page, and it slides up from the bottom instead of
				// switching without animation.
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(YueListActivity.this,
							AccountActivity.class);
					mIntent.putExtra("status", "myyuelist");
					YueListActivity.this.startActivity(mIntent);
					overridePendingTransition(R.anim.push_up_in, 0);
				} else {
					// 我的悦单
					Intent mIntent = new Intent();
					mIntent.setClass(YueListActivity.this,
							MyYueListActivity.class);
					YueListActivity.this.startActivity(mIntent);
					activityStartAndEnd();
				}
			} else if (v.equals(mMmLinear_mvc)) {
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(YueListActivity.this,
							AccountActivity.class);
					mIntent.putExtra("status", "mvcollection");
					YueListActivity.this.startActivity(mIntent);
					overridePendingTransition(R.anim.push_up_in, 0);
				} else {
					// 收藏的MV
					Intent mIntent = new Intent();
					mIntent.setClass(YueListActivity.this,
							MvCollectionActivity.class);
					YueListActivity.this.startActivity(mIntent);
					activityStartAndEnd();
				}
			} else if (v.equals(mMmLinear_ylistc)) {
				// 收藏的悦单
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(YueListActivity.this,
							AccountActivity.class);
					mIntent.putExtra("status", "ylistcollection");
					YueListActivity.this.startActivity(mIntent);
					overridePendingTransition(R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(YueListActivity.this,
							YlistCollectionActivity.class);
					YueListActivity.this.startActivity(mIntent);
					activityStartAndEnd();
				}
			} else if (v.equals(mMmLinear_mvd)) {
				// MV下载列表
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this,
						MvDownloadActivity.class);
				YueListActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_history)) {
				// 播放列表历史
				Intent mIntent = new Intent();
				mIntent.setClass(YueListActivity.this,
						PlayHistoryActivity.class);
				YueListActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mNetworkTry)) {// 加载失败后，刷新
				// Disabled until code 1 or a dialog cancel re-enables it, so repeated taps cannot
				// queue several identical requests.
				mNetworkTry.setEnabled(false);
				if (!mLoadingDialog.isShowing())
					mLoadingDialog.show();
				mListView.setVisibility(View.GONE);
				// 刷新
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					// Same request as code 3: the second argument is where code 4 passes the
					// current row count, so 0 here asks again from the start, 20 entries.
					ParamModel param = new ParamModel("/playlist/list.json?", 0,
							20, 0, 0, null);
					msgs.obj = param;
					msgs.arg2 = 4;// 区分http请求方式
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (v.equals(mNetworkSet)) {// 设置网络
				// Opens the system Settings screen through its public intent action.
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
				activityStartAndEnd();
			}
		}

	}

	/**
	 * 响应listview的item点击事件
	 * 
	 * 
	 */
	private class MyOnItemListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted down by one before indexing DataManager's list, so list row 1
			// maps to entry 0. The adapter itself holds no items.
			YplayListEntity mYplListEntity = (YplayListEntity) DataManager
					.getInstance().getYplListRecom().getPlayLists()
					.get(position - 1);

			// Entries whose id is the string "0" do not open a detail page.
			if (mYplListEntity != null
					&& !"0".equals(mYplListEntity.getId()))// 进入普通悦单
				JumpActivity(mYplListEntity.getId());
		}
	}

	/**
	 * 进入详情activity
	 * 
	 * @param VideoId
	 */
	private void JumpActivity(String VideoId) {
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"To_ListDetail", "悦单");
		} catch (Exception e) {
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("yplId", VideoId);
		mIntent.setClass(YueListActivity.this, YueListDetailActivity.class);
		YueListActivity.this.startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, 0);
	}

	/**
	 * 切换Activity时不使用动画
	 */
	public void activityStartAndEnd() {
		// Must be called right after startActivity or finish; passing 0 for both enter and exit
		// removes the transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Kept as a field so the button handlers, created before it is assigned, can dismiss the
	 * dialog they belong to.
	 */
	private AlertDialog alert;

	/**
	 * Back-key quit confirmation: confirming finishes this screen and then asks the application to
	 * exit; cancelling just closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				YueListActivity.this);
		builder.setMessage(getResources().getString(R.string.is_quit));
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.point));
		builder.setPositiveButton(
				getResources().getString(R.string.commit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						YueListActivity.this.finish();
						CustomApplication.getMyApplication().exit();// 退出程序
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						dialog.cancel();
					}
				});
		alert = builder.create();
		// The dialog was just created, so this check always passes and the dialog is shown.
		if (!alert.isShowing())
			alert.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Closes a popup left open when the user navigated away from one of its rows and came
		// back.
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		// Asks Helper to show its free-traffic dialog whenever Helper.isNetChange returns false.
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(YueListActivity.this);
		}

		// Badges start hidden on every start; they reappear only when a later code 250 finds
		// unread counts.
		mMyMusicPushBtn.setVisibility(View.GONE);
		mPopPushBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first
		try {
			// Analytics resume/pause pairs are each wrapped so an analytics error cannot break the
			// lifecycle call.
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}

		// Closes Helper's free-flow status dialog on every pause when one exists.
		if (Helper.getFreeFlowStatusDialog() != null) {
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 处理服务返回的消息
	 * 
	 * 
	 */
	private class IncomingHandler extends Handler {
		/**
		 * Turns service reply codes into local mHandler codes. MSG_REGISTER_OK may also send a
		 * request itself. Unknown codes are ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			YplListEntity entitys = null;
			switch (msg.what) {
			case YinyuetaiService.MSG_REGISTER_OK:
				// If DataManager already holds playlists, they are shown at once without a network
				// request. Otherwise the first page is requested with Config.PAGE_VIEW_SIZE
				// entries, through the three-argument ParamModel constructor.
				entitys = DataManager.getInstance().getYplListRecom();
				if (entitys != null && entitys.getPlayLists() != null
						&& entitys.getPlayLists().size() > 0) {
					sendToMessage(2);
				} else {
					// 刷新
					Message message = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel("/playlist/list.json?", 0,
							Config.PAGE_VIEW_SIZE);
					message.obj = param;
					message.arg2 = 4;// 区分http请求方式
					try {
						mService.send(message);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case YinyuetaiService.MSG_SET_CONTENT:
				// New content has been stored in DataManager, so code 2 redraws the list from it.
				sendToMessage(2);
				break;
			case YinyuetaiService.MSG_UPDATE_THUMB:
				sendToMessage(5);
				break;
			case YinyuetaiService.MSG_NETWORK_EXCEPTION:// 无网络
				sendToMessage(1);
				break;
			case YinyuetaiService.MSG_ERROR_DISPLAY:// http:403
				// Code 12 reads the failure details from DataManager.getErrorEntity and shows them
				// in a dialog.
				mHandler.sendEmptyMessage(12);
				break;
			}
		}
	}

	/**
	 * handler更新UI
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Resets the no-network panel and shows the data. The adapter is only told how many
			// play lists DataManager has; its rows are read from DataManager when drawn.
			case 2:// 显示数据
				mNoNetLayout.setVisibility(View.GONE);
				mBodyLayout.setVisibility(View.VISIBLE);
				YplListEntity entitys0 = DataManager.getInstance()
						.getYplListRecom();
				if (entitys0 != null)
					mYListAdapter.setCount(entitys0.getPlayLists().size());
				mListView.setVisibility(View.VISIBLE);
				// Ends any pull in progress and closes the loading dialog, so a finished refresh
				// or load-more leaves the list in its normal state.
				mListView.onRefreshComplete();
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// 刷新
				mYListAdapter.notifyDataSetChanged();
				break;
			// Full reload from offset 0, 20 entries, sent on a pull at the top.
			case 3:// 刷新
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel("/playlist/list.json?", 0,
							20, 0, 0, null);
					msgs.obj = param;
					msgs.arg2 = 4;// 区分http请求方式
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Uses the row count as the offset of the next page. For example, with 20 rows shown
			// it asks for 20 more starting at 20. The new count is applied when the reply triggers
			// code 2.
			case 4:// 加载更多
				try {
					int count = mYListAdapter.getCount();
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel("/playlist/list.json?",
							count, 20, 0, 0, null);
					msgs.obj = param;
					msgs.arg2 = 4;// 区分http请求方式
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Shows the no-network panel, re-enables retry and closes the loading dialog so the
			// panel can be used.
			case 1:// 无网络
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				mBodyLayout.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Redraws the rows when a thumbnail arrives, so visible rows can show it.
			case 5:// 推荐悦单图片下载
				if (mYListAdapter != null)
					mYListAdapter.notifyDataSetChanged();
				break;
			// Both dialogs built here are kept in mYueListDialog so onDestroy can close one left
			// open; each button nulls the field after closing it.
			case 12:// 服务端返回错误信息
				ErrorEntity errorEntity = DataManager.getInstance()
						.getErrorEntity();
				if (errorEntity != null) {
					String errorCode = errorEntity.getError_code();
					String displayMsg = errorEntity.getDisplay_message();
					// Error code "20008" turns off the stored activation status and shows a dialog
					// that cannot be cancelled. One button finishes this screen, opens
					// FreeFlowRelatedActivity and pauses downloads; the other runs
					// Helper.enterInit. The return skips the general dialog below.
					if (errorCode.equals("20008")) {
						Config.setActivateStatus(false);
						mYueListDialog = new YinyuetaiDialog(
								YueListActivity.this,
								R.style.InputDialogStyle,
								getResources()
										.getString(R.string.playhistory_dialog_title),
								0,
								getResources().getString(
										R.string.dialog_thisphone_nofreeflow),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(YueListActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance()
												.pauseDownload();
										mYueListDialog.dismiss();
										mYueListDialog.cancel();
										mYueListDialog = null;
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										mYueListDialog.dismiss();
										mYueListDialog.cancel();
										mYueListDialog = null;
										Helper.enterInit(YueListActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector, 0);
						mYueListDialog.setCancelable(false);
						if (!mYueListDialog.isShowing())
							mYueListDialog.show();
						return;
					}
					// Any other error shows the server's display message, and both buttons only
					// close the dialog.
					mYueListDialog = new YinyuetaiDialog(YueListActivity.this,
							R.style.InputDialogStyle, getResources()
									.getString(R.string.playhistory_dialog_title),
							0, displayMsg, new OnClickListener() {

								@Override
								public void onClick(View v) {
									mYueListDialog.dismiss();
									mYueListDialog.cancel();
									mYueListDialog = null;
								}
							}, R.drawable.dialog_commit_selector,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mYueListDialog.dismiss();
									mYueListDialog.cancel();
									mYueListDialog = null;
								}
							}, R.drawable.dialog_cancel_selector, View.GONE);
					if (!mYueListDialog.isShowing())
						mYueListDialog.show();
				}
				break;
			// Updates the red badges from DataManager. A notification count that is empty or "0"
			// hides both "my music" badges. For example, "7" shows as "7" and "51", being above
			// 50, shows as "N".
			case 250:// 未读消息提示

				if (!StringUtils.isEmpty(DataManager.getInstance()
						.getNotificationUnreadCount())
						&& !"0".equals(DataManager.getInstance()
								.getNotificationUnreadCount())) {
					mMyMusicPushBtn.setVisibility(View.VISIBLE);
					mMyMusicPushBtn.setText(DataManager.getInstance()
							.getNotificationUnreadCount());

					mPopPushBtn.setVisibility(View.VISIBLE);
					if (Integer.parseInt(DataManager.getInstance()
							.getNotificationUnreadCount()) > 50) {
						mPopPushBtn.setText("N");
						mMyMusicPushBtn.setText("N");
					} else {
						mPopPushBtn.setText(DataManager.getInstance()
								.getNotificationUnreadCount());
						mMyMusicPushBtn.setText(DataManager.getInstance()
								.getNotificationUnreadCount());
					}
				} else {
					mMyMusicPushBtn.setVisibility(View.GONE);
					mMyMusicPushBtn.setText("");

					mPopPushBtn.setVisibility(View.GONE);
					mPopPushBtn.setText("");
				}

				// The home tab badge uses a separate numeric count: 0 hides it, 1 to 10 show the
				// number, and 11 or more show "N".
				if (DataManager.getInstance().getHomeUnreadCount() == 0) {
					mHomePushBtn.setVisibility(View.GONE);
					mHomePushBtn.setText("");
				} else {
					mHomePushBtn.setVisibility(View.VISIBLE);
					if (DataManager.getInstance().getHomeUnreadCount() > 10) {
						mHomePushBtn.setText("N");
					} else {
						mHomePushBtn.setText(""
								+ DataManager.getInstance()
										.getHomeUnreadCount());
					}
				}

				// The V-rank tab badge has no count; it shows "new" whenever DataManager reports
				// new content.
				if (!DataManager.getInstance().isHasNew()) {
					mVrankPushBtn.setVisibility(View.GONE);
					mVrankPushBtn.setText("");
				} else {
					mVrankPushBtn.setVisibility(View.VISIBLE);
					mVrankPushBtn.setText("new");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFlag = false;
		// Only the first back event counts, so holding back does not open the quit dialog over and
		// over. Back first closes an open popup and opens the quit dialog only when no popup is
		// showing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else {
				dialog();
			}
			bFlag = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// HOME is marked as consumed without any other action.
			bFlag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mPopWindow != null) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			}
			bFlag = true;
		} else {
			bFlag = false;
		}
		return bFlag;
	}

	/**
	 * Closes the dialogs this screen may still own, frees the playlist image cache, unbinds the
	 * service and strips drawables from the root view before requesting a garbage collection.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}

		if (mNetRemindDialog != null) {
			mNetRemindDialog.dismiss();
			mNetRemindDialog.cancel();
		}

		if (mYueListDialog != null) {
			mYueListDialog.dismiss();
			mYueListDialog.cancel();
		}
		// 释放图片缓存cache
		BitmapManager.releaseCache(BitmapManager.getInstance().getYueListCache());
		// Unbinding uses the same connection object that onCreate bound.
		unbindService(mMyServiceConnection);
		// 解除view绑定的drawable
		Helper.unbindDrawables(findViewById(R.id.ylist_activity_view));
		System.gc();
	}

	/**
	 * Creates the network-reminder dialog once and reuses it. Its first button just closes it; the
	 * second opens NetSetActivity with INTENT_KEY 0 and then closes it.
	 */
	private void showDialog() {
		if (mNetRemindDialog == null)
			mNetRemindDialog = new YinyuetaiDialog(YueListActivity.this,
					R.style.InputDialogStyle, getResources().getString(
							R.string.point), 0, getResources().getString(
							R.string.net_remind_info), new OnClickListener() {

						@Override
						public void onClick(View v) {
							mNetRemindDialog.dismiss();
							mNetRemindDialog.cancel();
						}
					}, R.drawable.dialog_commit_gray_selector,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("INTENT_KEY", 0);
							intent.setClass(YueListActivity.this,
									NetSetActivity.class);
							YueListActivity.this.startActivity(intent);
							mNetRemindDialog.dismiss();
							mNetRemindDialog.cancel();
						}
					}, R.drawable.no_network_setting_selector, View.VISIBLE);
		if (!mNetRemindDialog.isShowing())
			mNetRemindDialog.show();
	}

	/**
	 * 我的音悦弹窗中各项的按下效果
	 */
	private class MyOnTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.mymusic_list_linear_artist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_artist
							.setBackgroundResource(R.drawable.mymusic_btn_one_sel);
					mMmImage_artist
							.setBackgroundResource(R.drawable.mymusic_btn_artist_sel);
					mMmText_artist.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_artist.setBackgroundResource(0);
					mMmImage_artist
							.setBackgroundResource(R.drawable.mymusic_btn_artist);
					mMmText_artist.setTextColor(getResources().getColor(
							R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_download:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvd
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvd
							.setBackgroundResource(R.drawable.mymusic_btn_down_sel);
					mMmText_mvd.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvd.setBackgroundResource(0);
					mMmImage_mvd
							.setBackgroundResource(R.drawable.mymusic_btn_down);
					mMmText_mvd.setTextColor(getResources().getColor(
							R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_myylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_yList
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_yList
							.setBackgroundResource(R.drawable.mymusic_btn_mymusic_sel);
					mMmText_yList.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_yList.setBackgroundResource(0);
					mMmImage_yList
							.setBackgroundResource(R.drawable.mymusic_btn_mymusic);
					mMmText_yList.setTextColor(getResources().getColor(
							R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionmv:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvc
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvc
							.setBackgroundResource(R.drawable.mymusic_btn_collectionmv_sel);
					mMmText_mvc.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvc.setBackgroundResource(0);
					mMmImage_mvc
							.setBackgroundResource(R.drawable.mymusic_btn_collectionmv);
					mMmText_mvc.setTextColor(getResources().getColor(
							R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_ylistc
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_ylistc
							.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist_sel);
					mMmText_ylistc.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_ylistc.setBackgroundResource(0);
					mMmImage_ylistc
							.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist);
					mMmText_ylistc.setTextColor(getResources().getColor(
							R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_history:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_history
							.setBackgroundResource(R.drawable.mymusic_btn_three_sel);
					mMmImage_history
							.setBackgroundResource(R.drawable.mymusic_btn_histroy_sel);
					mMmText_history.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_history.setBackgroundResource(0);
					mMmImage_history
							.setBackgroundResource(R.drawable.mymusic_btn_histroy);
					mMmText_history.setTextColor(getResources().getColor(
							R.color.mymusic_gray));
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the row's click listener still fires
			// on release.
			return false;
		}
	}
}
