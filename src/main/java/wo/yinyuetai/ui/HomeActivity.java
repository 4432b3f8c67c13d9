/*
 * Runs the home page: a looping poster gallery of recommended entries with a row of dots, a bottom
 * tab bar, a "my music" popup menu, and free-flow prompts before playback. onCreate builds the
 * views, shows a loading dialog and binds YinyuetaiService. Once the service is connected,
 * mMessenger is registered so that the service's replies reach IncomingHandler. IncomingHandler
 * either forwards the cached recommend list size to mHandler or asks the service to fetch the
 * front page again. mHandler makes every UI change: it fills the gallery, swaps in the no-network
 * layout, refreshes badges and shows error or free-flow dialogs. The gallery listeners,
 * changePoint and the play button all read DataManager's recommend list and turn a gallery
 * position into a list index with position % size.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.RecommendEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.GalleryAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.CustomGallery;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LoadApnsThread;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 首页
 */
public class HomeActivity extends Activity {
	// Debugging
	private static final String TAG = "HomeActivity";

	private CustomGallery mGallery;
	/**
	 * Holds the last absolute gallery position, set through setmark from changePoint. It is not a
	 * list index, so code that reads it reduces it with % count. ChangeState moves it by one step
	 * and passes it back to setSelection.
	 */
	private int mFocusPoint = 1;
	private ImageView mTitleImage;
	private RelativeLayout mBodyLayout;//首页主体

	private ImageView mHomeNavi, mvNavi, moreNavi, vListNavi, yueListNavi;
	private ImageView mSearchImage;//搜索按钮
	private ProgressDialog mLoadingDialog;//加载对话框
	private YinyuetaiDialog mNetRemindDialog;//网络提醒对话
	private YinyuetaiDialog mNetWarnDialog;
	private String mCr;
	private TelephonyManager tm;

	private YinyuetaiDialog mHomeDialog;
	private RelativeLayout mNoNetLayout;//无网络
	private ImageView mNetworkTry;//重试
	private ImageView mNetworkSet;//设置

	private static final int GALLERY_SELECTION = 100;
	private GalleryAdapter mGalleryAdapter;
	private LinearLayout mPointContainer;

	// 首页描述
	private TextView mContent_title;// 标题
	private TextView mContent_descrip;// 描述
	private ImageView mContent_type;// 类型
	private ImageView mContent_playBtn;// 播放按钮
	private int mWidth, mHeight;

	// -----------------------
	private View mPopView;
	private PopupWindow mPopWindow;
	private ImageButton mMyMusicBtn;
	private Button mPopPushBtn, mMyMusicPushBtn, mHomePushBtn, mVrankPushBtn;

	// 我的音乐小气泡上的控件
	private LinearLayout mMmLinear_artist, mMmLinear_mvd, mMmLinear_yList,
			mMmLinear_mvc, mMmLinear_ylistc, mMmLinear_history;
	private ImageView mMmImage_artist, mMmImage_mvd, mMmImage_yList,
			mMmImage_mvc, mMmImage_ylistc, mMmImage_history;
	private TextView mMmText_artist, mMmText_mvd, mMmText_yList, mMmText_mvc,
			mMmText_ylistc, mMmText_history;

	// -------------------流量管家-------------------//
	private TextView bottomFirstTV, bottomFirstNTV, bottomSecondTV,
			bottomSecondNTV;
	private TextView openFirstTV, openFirstNTV, openSecondTV, openSecondNTV,
			openThirdTV, openThirdNTV, openFourTV, openFourNTV;

	// -----------------services相关---------------//
	private Messenger mService;
	/**
	 * These what codes are handled by mHandler. IncomingHandler also checks incoming messages
	 * against MSG_SET_CONTENT and MSG_UPDATE_BY_NOTIFICATION. MSG_UPDATE_POSTER is also the what
	 * used when asking the service for front page data.
	 */
	private static final int MSG_NO_NETWORK = 1;
	private static final int MSG_SET_CONTENT = 2;
	private static final int MSG_UPDATE_POSTER = 3;
	private static final int MSG_UPDATE_BY_NOTIFICATION = 5;
	/**
	 * onServiceConnected passes this messenger to the service as replyTo, so service replies are
	 * handled on IncomingHandler, not on mHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	/**
	 * onCreate sets this when a notification opened the page for an entry id that is not in the
	 * cached recommend list. IncomingHandler then asks for a refetch instead of reusing the cache.
	 */
	boolean isNeedUpdateByNo = false;
	/**
	 * mHandler's MSG_SET_CONTENT case sets this to the index of the notified entry. It stays 0
	 * when no id matches, so the gallery opens on the first entry.
	 */
	private int initPositionByNo = 0;
	private String initIdByNo;

	/**
	 * Called when the activity is first created. 初始化资源，显示加载对话框，并绑定服务获取首页数据。
	 * 
	 * @see YinyuetaiService
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initView();

		// LoadApnsThread starts only when Config reports no XMPP connection. The retry button
		// repeats the same check before it requests data again.
		if (!Config.isXmppCon()) {
			new Thread(new LoadApnsThread(this)).start();
		}
		initMyMusicView();

		// 先查看通知中心是否触发该页面，
		Intent intent = getIntent();
		String notifitype = intent.getStringExtra("NOTIFICATION_TYPE");
		initIdByNo = intent.getStringExtra("NOTIFICATION_DATA_ID");

		// Example: cached ids [a, b] and notified id b. At a the flag becomes true, at b it is
		// reset to false and the loop breaks, so the cache is reused. With id c the flag ends true
		// and a refetch follows. An empty list or another notification type leaves the flag false.
		if (!StringUtils.isEmpty(notifitype)
				&& notifitype.equals("frontpage")) {
			List<RecommendEntity> list = DataManager.getInstance()
					.getRecommendList();
			for (RecommendEntity entity : list) {
				isNeedUpdateByNo = true;
				if (entity.getId().equals(initIdByNo)) {
					isNeedUpdateByNo = false;
					break;
				}

			}
		}

		// 初始化数据
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// The screen size is read here and passed to GalleryAdapter when content arrives in
		// mHandler, so it must be set before any service reply can be handled.
		mWidth = mDisplay.getWidth();
		mHeight = mDisplay.getHeight();

		// 绑定服务
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// Binding starts the data flow. Everything the page shows arrives after
		// onServiceConnected, through IncomingHandler and then mHandler.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);

		// Registers mHandler with the application object as the current handler. No code in this
		// class posts the 250 and 13 cases of mHandler.
		CustomApplication.getMyApplication().setCurrentHandler(mHandler);
	}

	/**
	 * 初始化Views
	 */
	private void initView() {
		// init TitleRelateView mTitleImage背景色
		mTitleImage = (ImageView) findViewById(R.id.title_imageview);
		mTitleImage.setImageResource(R.drawable.title_first);
		// init BodyContent
		mBodyLayout = (RelativeLayout) findViewById(R.id.home_imageswitcher_relativelayout);
		// The body stays hidden until mHandler's MSG_SET_CONTENT case makes it visible.
		// MSG_NO_NETWORK shows mNoNetLayout instead.
		mBodyLayout.setVisibility(View.GONE);

		mGallery = (CustomGallery) mBodyLayout
				.findViewById(R.id.home_imageswitcher_gallery);
		mGallery.setOnItemClickListener(new GalleryItemListener()); // gallery的点击事件
		mGallery.setHorizontalFadingEdgeEnabled(false);

		// init NoNetView
		mNoNetLayout = (RelativeLayout) findViewById(R.id.home_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);

		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());

		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		// init BottomNaviView
		mHomeNavi = (ImageView) findViewById(R.id.navi_home);
		mHomeNavi.setImageResource(R.drawable.bottom_first_sel);

		mvNavi = (ImageView) findViewById(R.id.navi_mv);
		yueListNavi = (ImageView) findViewById(R.id.navi_mvlist);
		vListNavi = (ImageView) findViewById(R.id.navi_vlist);
		moreNavi = (ImageView) findViewById(R.id.navi_more);
		mSearchImage = (ImageView) findViewById(R.id.title_search);
		mHomeNavi.setOnClickListener(new MyOnClickListener());
		mvNavi.setOnClickListener(new MyOnClickListener());
		yueListNavi.setOnClickListener(new MyOnClickListener());
		vListNavi.setOnClickListener(new MyOnClickListener());
		moreNavi.setOnClickListener(new MyOnClickListener());

		mSearchImage.setOnClickListener(new MyOnClickListener());

		mContent_title = (TextView) findViewById(R.id.home_gallery_title);
		mContent_descrip = (TextView) findViewById(R.id.home_gallery_description);
		mContent_type = (ImageView) findViewById(R.id.home_gallery_mv_type);
		mContent_playBtn = (ImageView) findViewById(R.id.home_mv_play);
		mContent_playBtn.setOnClickListener(new MyOnClickListener());
		
		// On the one device name matched through StringUtils.markStr against
		// DeviceInfoUtils.getDn(), the body gets a fixed height of 480dp. All other devices keep
		// the height from the layout.
		if (StringUtils.markStr("M040").equals(
				DeviceInfoUtils.getDn())) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Helper.dip2px(
							CustomApplication.getMyApplication(), 480.0F));
			mBodyLayout.setLayoutParams(params);
		}

		// 初始化对话框
		mLoadingDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.data_loading), true);
		// The loading dialog is already showing at this point. mHandler closes it on
		// MSG_NO_NETWORK or MSG_SET_CONTENT. If the user cancels it, the retry button is enabled
		// again, because a retry click disables that button while a request is pending.
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mNetworkTry.isEnabled()) {
					mNetworkTry.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Builds the my-music popup once and reuses it every time it opens. The title button toggles
	 * it and the menu key opens it. The popup's icon and text views are kept in fields so that
	 * MyOnTouchLinstener can restyle each row when it is pressed.
	 */
	private void initMyMusicView() {
		mMyMusicBtn = (ImageButton) findViewById(R.id.title_mymusic_btn);
		mMyMusicBtn.setOnClickListener(new MyOnClickListener());

		// 初始化我的音乐小气泡
		mPopView = this.getLayoutInflater()
				.inflate(R.layout.mymusic_pop, null);
		mPopWindow = new PopupWindow(mPopView,
				(int) getResources().getDimension(R.dimen.mymusic_pop_weight),
				(int) getResources().getDimension(R.dimen.mymusic_pop_height),
				true);
		mPopView.setFocusableInTouchMode(true);
		// The popup is focusable, so while it shows, the activity's onKeyDown does not receive the
		// menu key. This listener closes the popup on menu down and consumes both the down and up
		// events, so the popup does not reopen at once.
		mPopView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_MENU)) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (mPopWindow.isShowing())
							mPopWindow.dismiss();
					}
					return true;
				}
				return false;
			}
		});
		mPopWindow.setBackgroundDrawable(new BitmapDrawable()); // 点击空白处时，隐藏掉pop窗口
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);

		mPopWindow.setAnimationStyle(R.style.MyMusicAnimationFade);
		mPopWindow.update();

		// --------------mymusic_list 监听---------------
		mMmLinear_artist = (LinearLayout) mPopView
				.findViewById(R.id.mymusic_list_linear_artist);
		// Each row gets two listeners. The touch listener only swaps highlight resources and
		// returns false. The click listener, MyOnClickListener, does the navigation.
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

		// --------------mymusic_list 图标---------------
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

		// --------------mymusic_list 文字---------------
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

		// These are the red badge buttons for unread counts. onStart hides the two my-music
		// badges, and mHandler's case 250 shows or hides all four.
		mPopPushBtn = (Button) mPopView
				.findViewById(R.id.mymusic_push_redicon_btn);

		mMyMusicPushBtn = (Button) findViewById(R.id.title_mymusic_push_redicon_btn);

		mHomePushBtn = (Button) findViewById(R.id.bottom_navi_push_redicon_home_btn);
		mVrankPushBtn = (Button) findViewById(R.id.bottom_navi_push_redicon_vrank_btn);
	}

	private void initFreeFlowPopupWindow() {
	}

	// 生成点
	private void createPoint(final int count) {
		// Rebuilds the dot row for count entries and removes the old dots first. Dot i gets view
		// id i (0 to count-1), and changePoint looks these up with findViewById, so no other view
		// in the window may use those ids. Dot 0 starts highlighted. The selection listener is
		// replaced with one bound to this count.
		mPointContainer = (LinearLayout) mBodyLayout
				.findViewById(R.id.home_point_container);
		mPointContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(
					CustomApplication.getMyApplication());
			final int pointIndex = i;
			point.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChangeState(pointIndex, count);
				}
			});
			point.setId(i);
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.home_switcher_point_width),
					(int) getResources().getDimension(
							R.dimen.home_switcher_point_height));
			point.setLayoutParams(pointParams);
			if (i == 0) {
				point.setBackgroundResource(R.drawable.image_switcher_btn_selected);
			} else {
				point.setBackgroundResource(R.drawable.image_switcher_btn);
			}
			mPointContainer.addView(point);
		}
		// 监听
		mGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener(
				count));
	}

	/**
	 * Moves the gallery one step toward the tapped dot, however far away it is. Example: count 5,
	 * mFocusPoint 502, which is dot 2. Tapping dot 4 gives 4 > 2, so the selection moves to 503
	 * and onItemSelected highlights dot 3. Tapping the current dot does nothing.
	 */
	protected void ChangeState(final int pointIndex, final int count) {
		if ((pointIndex > mFocusPoint % count)) {
			mFocusPoint++;
			mGallery.setSelection(mFocusPoint);
		} else if (pointIndex < mFocusPoint % count) {
			mFocusPoint--;
			mGallery.setSelection(mFocusPoint);
		}
	}

	public int getmark() {
		return mFocusPoint;
	}

	public void setmark(int mark) {
		mFocusPoint = mark;
	}

	/**
	 * Called on every gallery selection with the absolute position. index % count picks both the
	 * list entry and the dot. Example: count 4 and index 401 show entry 1 and highlight dot id 1.
	 * The type picks the type icon and the play button selector. Only VIDEO entries show a
	 * description. An entry that is null or has id "0" clears both texts.
	 */
	private void changePoint(final int index, final int count) {
		setmark(index);
		RecommendEntity entity = DataManager.getInstance()
				.getRecommendList().get(index % count);
		if (entity != null && !"0".equals(entity.getId())) {
			// 更改类型图标
			String type = entity.getType();
			if ("VIDEO".equals(type)) {
				mContent_type.setImageResource(R.drawable.home_page_video);
				mContent_playBtn.setImageResource(R.drawable.play_btn_selector);
			} else if ("PLAYLIST".equals(type)) {
				mContent_type.setImageResource(R.drawable.home_page_playlist);
				mContent_playBtn.setImageResource(R.drawable.play_btn_selector);
			} else if ("AD".equals(type)) {
				mContent_type.setImageResource(R.drawable.home_page_ad);
				mContent_playBtn.setImageResource(R.drawable.ad_btn_selector);
			} else if ("ACTIVITY".equals(type)) {
				mContent_type.setImageResource(R.drawable.home_page_activity);
				mContent_playBtn
						.setImageResource(R.drawable.read_btn_selector);
			} else if ("ANNOUNCEMENT".equals(type)) {
				mContent_type.setImageResource(R.drawable.home_page_bulletin);
				mContent_playBtn
						.setImageResource(R.drawable.read_btn_selector);
			}
			// 更改标签
			if (!StringUtils.isEmpty(entity.getTitle())) {
				mContent_title.setText(entity.getTitle());
			} else {
				mContent_title.setText("");
			}
			if ("VIDEO".equals(type)) {
				if (!StringUtils.isEmpty(entity.getDescription())) {
					mContent_descrip.setText(entity.getDescription());
				} else {
					mContent_descrip.setText("");
				}
			} else {
				mContent_descrip.setText("");
			}
		} else {
			mContent_title.setText("");
			mContent_descrip.setText("");
		}
		// Depends on createPoint having given the dots ids 0 to count-1. findViewById searches the
		// whole activity window, not just the dot container.
		for (int i = 0; i < count; i++) {
			if (index % count == i) {
				HomeActivity.this.findViewById(i).setBackgroundResource(
						R.drawable.image_switcher_btn_selected);
			} else {
				HomeActivity.this.findViewById(i).setBackgroundResource(
						R.drawable.image_switcher_btn);
			}
		}
	}

	/**
	 * 线程间通信
	 * 
	 * @param what
	 * @param arg1
	 */
	public void sendToMessage(int what, int arg1) {
		// Posts to mHandler, not to the service. In this class it is used to pass the list size to
		// MSG_SET_CONTENT as arg1, which mHandler uses as the dot count and adapter size.
		Message message = Message.obtain();
		message.what = what;
		message.arg1 = arg1;
		mHandler.sendMessage(message);
	}

	/**
	 * 跳转到Mv详情
	 */
	private void JumpActivity(String VideoId) {
		// Analytics calls are wrapped in an empty catch, so a failure there does not stop the
		// navigation that follows. The same pattern appears at every MobclickAgent call in this
		// class.
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"To_MVDetail", "首页");
		} catch (Exception e) {
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("videoId", VideoId);
		mIntent.setClass(this, MvDetailActivity.class);
		startActivity(mIntent);
		// 覆盖动画效果
		this.overridePendingTransition(R.anim.push_left_in, 0);
	}

	/**
	 * 跳转到悦单详情
	 */
	private void JumpYListActivity(String yplId) {
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"To_ListDetail", "首页");
		} catch (Exception e) {
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("yplId", yplId);
		mIntent.setClass(this, YueListDetailActivity.class);
		startActivity(mIntent);
		// 覆盖动画效果
		this.overridePendingTransition(R.anim.push_left_in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used when the free-flow button starts FreeFlowActivity. On return, the
		// gallery is rebuilt from the cached list if it has entries. Otherwise the front page is
		// requested from the service again.
		if (requestCode == 1) {
			int size = DataManager.getInstance().getRecommendList()
					.size();
			if (size > 0) {
				sendToMessage(MSG_SET_CONTENT, size);
			} else {
				Message msg = Message.obtain(null, MSG_UPDATE_POSTER);
				ParamModel param = new ParamModel("/suggestions/front_page.json?");
				msg.obj = param;
				// Every request and registration this class sends to the service sets arg2 to 1.
				msg.arg2 = 1;
				try {
					// mService is set only in onServiceConnected, so this path expects the binding
					// to be up already.
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 方便其他类实现Activity切换效果
	 */
	public void activityStartAndEnd() {
		// Passing 0 for both animations makes the switch instant. The tab, search and my-music
		// branches call this right after startActivity.
		this.overridePendingTransition(0, 0);
	}

	// dialog对话框
	private AlertDialog alert;

	/**
	 * The quit confirmation, shown by the back key when the my-music popup is closed. Confirm
	 * finishes this activity and then calls the application's exit. Cancel only closes the dialog.
	 * The button listeners read the alert field, which create() assigns before the dialog can be
	 * shown or clicked.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_quit));
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.point));
		builder.setPositiveButton(getResources().getString(R.string.commit),
				new DialogInterface.OnClickListener() { // 点击确定按钮后的处理方式
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						alert.dismiss();
						finish();
						CustomApplication.getMyApplication().exit();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() { // 点击取消按钮后的处理方式
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						alert.dismiss();
						dialog.cancel();
					}
				});
		alert = builder.create();
		// 对话框显示
		if (!alert.isShowing()) {
			alert.show();
		}
	}

	@Override
	protected void onStart() {
		// Each time the page returns, this closes a my-music popup left open, shows Helper's
		// free-flow dialog when Helper.isNetChange returns false, and hides the my-music badges
		// until mHandler case 250 shows them again.
		super.onStart();
		// 如果菜单栏打开
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}
		mMyMusicPushBtn.setVisibility(View.GONE);
		mPopPushBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		// The free-flow status dialog kept by Helper is dismissed and cancelled whenever this page
		// pauses.
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
		if (Helper.getFreeFlowStatusDialog() != null) {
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
		super.onDestroy();
		// Teardown order: the dialogs are closed, the gallery is detached from its adapter before
		// the adapter releases its resources, the home poster cache is released, the service is
		// unbound, the body's drawables are unbound, and a GC is requested.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		if (mNetRemindDialog != null) {
			mNetRemindDialog.dismiss();
			mNetRemindDialog.cancel();
		}
		if (mHomeDialog != null) {
			mHomeDialog.dismiss();
			mHomeDialog.cancel();
		}
		mGallery.setAdapter(null);
		if (mGalleryAdapter != null) {
			mGalleryAdapter.release();
			mGalleryAdapter = null;
		}
		BitmapManager.releaseCache(BitmapManager.getInstance()
				.getHomePostCache());
		// This pairs with bindService in onCreate. It also runs after the finish() calls in the
		// tab branches, since those destroy this activity.
		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(mBodyLayout);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back (first press only; repeats are ignored) closes the my-music popup if it is open and
		// otherwise asks to quit. Home is reported as handled. Menu, on key down, opens the popup
		// below the my-music button; once the popup is open, its own key listener takes the menu
		// key. Every other key returns false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else {
				dialog();
			}
			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_HOME)) {
			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!mPopWindow.isShowing()) {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Creates the network reminder dialog only when needed. Both buttons set the field back to
	 * null after closing the dialog, so the next call builds a new one. The second button opens
	 * NetSetActivity with INTENT_KEY set to 0.
	 */
	private void showDialog() {
		if (mNetRemindDialog == null) {
			mNetRemindDialog = new YinyuetaiDialog(HomeActivity.this,
					R.style.InputDialogStyle, getResources().getString(
							R.string.point), 0,
					getResources().getString(R.string.net_remind_info),
					new View.OnClickListener() { // 确定

						@Override
						public void onClick(View v) {
							mNetRemindDialog.dismiss();
							mNetRemindDialog.cancel();
							mNetRemindDialog = null;
						}
					}, R.drawable.dialog_commit_gray_selector,
					new View.OnClickListener() { // 网络设置

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("INTENT_KEY", 0);
							intent.setClass(HomeActivity.this,
									NetSetActivity.class);
							startActivity(intent);
							mNetRemindDialog.dismiss();
							mNetRemindDialog.cancel();
							mNetRemindDialog = null;
						}
					}, R.drawable.no_network_setting_selector,
					0);
		}
		if (!mNetRemindDialog.isShowing()) {
			mNetRemindDialog.show();
		}
	}

	// 流量管家
	private PopupWindow mFreeFlowPopup;
	private ImageView mFreeFlowBg;
	private ImageView mFreeFlowCenter;
	private ImageButton mFreeFlowBtn;
	private ImageButton mFreeBackBtn;
	private View mFreeFlowView;
	private YinyuetaiDialog mFreeFlowStatusDialog;

	/**
	 * Builds a new popup through Helper.freeFlowPopup on each call and reads its four buttons
	 * again. MyOnNClickListener compares clicks against these fields, so the fields must be
	 * refreshed together with the popup.
	 */
	private void initRemindFreeFlowPop(int status) {
		mNFreeFlowPopup = Helper.freeFlowPopup(this, status, new MyOnNClickListener());
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	/**
	 * 是否显示流量管家气泡
	 * 
	 * @return
	 */
	private boolean isShowPop() {
		// Returns true only when a subscriber id is present, its first five characters equal the
		// prefix checked here, and Config.getAccountStatus() is 3. mCr keeps that prefix.
		// substring(0, 5) needs an id of at least five characters.
		boolean flag = false;
		tm = (TelephonyManager) CustomApplication.getMyApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (!StringUtils.isEmpty(tm.getSubscriberId())) {
			mCr = tm.getSubscriberId().substring(0, 5);

			if ("46001".equals(mCr)
					&& Config.getAccountStatus() == 3) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 展示流量Pop
	 * 
	 * @param convertView
	 */
	private void showNPop(View convertView) {
		// Builds the free-flow popup again with status 1 and centres it over the given view. The
		// play button passes mBodyLayout.
		initRemindFreeFlowPop(1);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}

	private PopupWindow mNFreeFlowPopup;
	private View mNFreeFlowView;
	private ImageButton mNFreeFlowBtn;
	private ImageView mNFreeFlowBg;
	private ImageView mNFreeFlowCenter;
	private ImageButton mNFreeBackBtn;
	private ImageButton mNFreeFlowDownBtn;
	private ImageButton mNFreeFlowPlayBtn;

	/**
	 * 流量管家气泡按钮的监听
	 */
	private class MyOnNClickListener implements OnClickListener {

		/**
		 * Back and the wait-download button only close the popup. The free-flow button opens
		 * FreeFlowActivity. The play button closes the popup, then plays the selected entry the
		 * same way the play button does when no reminder is needed.
		 */
		@Override
		public void onClick(View v) {

			if (v.equals(mNFreeBackBtn)) {
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			} else if (v.equals(mNFreeFlowBtn)) {
				// 流量包
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, FreeFlowActivity.class);
				startActivity(intent);
			} else if (v.equals(mNFreeFlowPlayBtn)) {
				// 播放按钮
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				int size = DataManager.getInstance().getRecommendList()
						.size();
				// Turns the gallery's absolute position into a list index. Because size is the
				// divisor, the recommend list must not be empty.
				int index = mGallery.getSelectedItemPosition() % size;
				RecommendEntity entity = DataManager.getInstance()
						.getRecommendList().get(index);
				if ("PLAYLIST".equals(entity.getType())) {
					try {
						MobclickAgent.onEvent(HomeActivity.this, "Play_Movie",
								"首页悦单");
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, VideoPlayerActivity.class);
					intent.putExtra("yplId", entity.getId());
					startActivity(intent);
				} else if ("VIDEO".equals(entity.getType())) {
					try {
						MobclickAgent.onEvent(HomeActivity.this, "Play_Movie",
								"首页视频");
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, VideoPlayerActivity.class);
					intent.putExtra("videoId", entity.getId());
					startActivity(intent);
				} else {
					// Types other than PLAYLIST and VIDEO are opened by their URL, in whichever
					// app handles ACTION_VIEW for it.
					Uri uri = Uri.parse(entity.getUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}

			} else if (v.equals(mNFreeFlowDownBtn)) {
				// 等等下载
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			}
		}

	}

	/**
	 * Returns false so the touch goes on to the view's normal handling. It does nothing else.
	 */
	private class MyOnNTouchLinstener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getId();
			return false;
		}
	}

	/**
	 * 按钮的监听
	 */
	private class MyOnClickListener implements OnClickListener {

		/**
		 * A new instance is created for each view, and each one dispatches by identity against the
		 * fields, so the class keeps no state of its own. Tab branches finish this activity after
		 * starting the target, so switching tabs replaces the home page. Search and my-music
		 * destinations leave the home page on the back stack.
		 */
		@Override
		public void onClick(View v) {
			if (v.equals(mHomeNavi)) {
				// do nothing

			} else if (v.equals(mvNavi)) {
				// 跳转到MV列表
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "MV列表");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this, MvListActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(vListNavi)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "V榜列表");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this, VRankActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(yueListNavi)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "悦单列表");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this, YueListActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(moreNavi)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(),
							"TabBar_Change", "更多");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this, MoreActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(mSearchImage)) {// 搜索按钮
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(), "To_Search",
							"首页");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this, SearchActivity.class);
				mIntent.putExtra("searchtype", "search_type_mv");

				startActivity(mIntent);
				activityStartAndEnd();

			} else if (v.equals(mMyMusicBtn)) {
				try {
					MobclickAgent.onEvent(
							CustomApplication.getMyApplication(), "To_MyMusic",
							"首页");
				} catch (Exception e) {
				}
				// 我的音乐的气泡
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			} else if (v.equals(mMmLinear_artist)) {
				// 跳转到关注的艺人
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this,
						MySubscribeMVActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_yList)) {
				// 跳转到我的悦单
				if (StringUtils.isEmpty(Config.getUsername())) {
					// Entries that need a login: with no username, AccountActivity opens with a
					// status extra that names the requested page. Otherwise that page opens
					// directly with no animation.
					Intent mIntent = new Intent();
					mIntent.setClass(HomeActivity.this, AccountActivity.class);
					mIntent.putExtra("status", "myyuelist");
					startActivity(mIntent);
					HomeActivity.this.overridePendingTransition(
							R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(HomeActivity.this,
							MyYueListActivity.class);
					startActivity(mIntent);
					activityStartAndEnd();
				}

			} else if (v.equals(mMmLinear_mvc)) {
				// 跳转到mv收藏
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(HomeActivity.this, AccountActivity.class);
					mIntent.putExtra("status", "mvcollection");
					startActivity(mIntent);
					HomeActivity.this.overridePendingTransition(
							R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(HomeActivity.this,
							MvCollectionActivity.class);
					startActivity(mIntent);
					activityStartAndEnd();
				}

			} else if (v.equals(mMmLinear_ylistc)) {
				// 跳转到悦单收藏
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(HomeActivity.this, AccountActivity.class);
					mIntent.putExtra("status", "ylistcollection");
					startActivity(mIntent);
					HomeActivity.this.overridePendingTransition(
							R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(HomeActivity.this,
							YlistCollectionActivity.class);
					startActivity(mIntent);
					activityStartAndEnd();
				}
			} else if (v.equals(mMmLinear_mvd)) {
				// 跳转到MV下载
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this, MvDownloadActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_history)) {
				// 跳转到播放历史
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this,
						PlayHistoryActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mContent_playBtn)) {// 播放按钮
				// The play button has three paths. When Helper.isNeedRemind() is false, the
				// selected entry plays at once. When it is true and isShowPop() holds, the
				// free-flow popup is offered. Otherwise a warning dialog appears, and its confirm
				// button plays the entry.
				View finalConvertView = mBodyLayout;
				if (Helper.isNeedRemind()) {
					// 如果是联通则推荐流量管家
					if (isShowPop()) {
						showNPop(finalConvertView);
					} else {
						// Created only when needed. Both buttons set the field back to null after
						// dismissing, so each warning is a new dialog, and the confirm handler
						// reads the current gallery selection when it is clicked.
						if (mNetWarnDialog == null) {
							mNetWarnDialog = new YinyuetaiDialog(
									HomeActivity.this,
									R.style.InputDialogStyle,
									getResources().getString(R.string.point),
									0, getResources()
											.getString(
													R.string.net_remind_warn_play),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											mNetWarnDialog.dismiss();
											mNetWarnDialog.cancel();
											mNetWarnDialog = null;

											int size = DataManager
													.getInstance()
													.getRecommendList()
													.size();
											int index = mGallery
													.getSelectedItemPosition()
													% size;
											RecommendEntity entity = DataManager
													.getInstance()
													.getRecommendList()
													.get(index);
											if ("PLAYLIST"
													.equals(entity.getType())) {
												try {
													MobclickAgent
															.onEvent(
																	CustomApplication
																			.getMyApplication(),
																	"Play_Movie",
																	"首页悦单");
												} catch (Exception e) {
												}
												Intent intent = new Intent();
												intent.setClass(
														HomeActivity.this,
														VideoPlayerActivity.class);
												intent.putExtra("yplId",
														entity.getId());
												startActivity(intent);
											} else if ("VIDEO"
													.equals(entity.getType())) {
												try {
													MobclickAgent
															.onEvent(
																	CustomApplication
																			.getMyApplication(),
																	"Play_Movie",
																	"首页视频");
												} catch (Exception e) {
												}

												Intent intent = new Intent();
												intent.setClass(
														HomeActivity.this,
														VideoPlayerActivity.class);
												intent.putExtra("videoId",
														entity.getId());
												startActivity(intent);
											} else {
												Uri uri = Uri.parse(entity
														.getUrl());
												Intent it = new Intent(
														Intent.ACTION_VIEW, uri);
												startActivity(it);
											}
										}
									}, R.drawable.dialog_commit_selector,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											mNetWarnDialog.dismiss();
											mNetWarnDialog.cancel();
											mNetWarnDialog = null;
										}
									},
									R.drawable.dialog_cancel_selector,
									0);
						}
						if (!mNetWarnDialog.isShowing()) {
							mNetWarnDialog.show();
						}
					}

				} else {
					// 播放资源
					int size = DataManager.getInstance().getRecommendList()
							.size();
					int index = mGallery.getSelectedItemPosition() % size;
					RecommendEntity entity = DataManager.getInstance()
							.getRecommendList().get(index);
					if ("PLAYLIST".equals(entity.getType())) {
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, VideoPlayerActivity.class);
						intent.putExtra("yplId", entity.getId());
						startActivity(intent);
						try {
							MobclickAgent.onEvent(
									CustomApplication.getMyApplication(),
									"Play_Movie", "首页悦单");
						} catch (Exception e) {
						}
					} else if ("VIDEO".equals(entity.getType())) {
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, VideoPlayerActivity.class);
						intent.putExtra("videoId", entity.getId());
						startActivity(intent);
						try {
							MobclickAgent.onEvent(
									CustomApplication.getMyApplication(),
									"Play_Movie", "首页视频");
						} catch (Exception e) {
						}
					} else {
						Uri uri = Uri.parse(entity.getUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}
			} else if (v.equals(mNetworkTry)) {
				// 重试
				mLoadingDialog.show();
				// Retry stays disabled until MSG_NO_NETWORK or cancelling the loading dialog
				// enables it again, so repeated taps do not stack requests. It then repeats the
				// APN thread check from onCreate and requests the front page.
				mNetworkTry.setEnabled(false);
				if (!Config.isXmppCon()) {
					new Thread(new LoadApnsThread(CustomApplication
							.getMyApplication())).start();
				}
				try {
					Message msg = Message.obtain(null, MSG_UPDATE_POSTER);
					ParamModel param = new ParamModel("/suggestions/front_page.json?");
					msg.obj = param;
					msg.arg2 = 1;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (v.equals(mNetworkSet)) {
				// Opens the system settings screen by its action name, not the NetSetActivity
				// screen used by the reminder dialog.
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
				activityStartAndEnd();
			} else if (v.equals(mFreeFlowBtn)) {
				// Uses request code 1 so that onActivityResult reloads the gallery on return.
				// Config.FREEFLOW_COME_ACTIVITY is set to name this page as the caller.
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, FreeFlowActivity.class);
				startActivityForResult(intent, 1);
				Config.FREEFLOW_COME_ACTIVITY = "HomeActivity";
				if (mFreeFlowPopup.isShowing()) {
					mFreeFlowPopup.dismiss();
				}
			} else if (v.equals(mFreeBackBtn)) {
				if (mFreeFlowPopup.isShowing()) {
					mFreeFlowPopup.dismiss();
				}
			}
		}

	}

	/**
	 * GalleryItem的监听
	 */
	private class GalleryItemListener implements OnItemClickListener {
		/**
		 * Maps the clicked position with % size and logs the type. VIDEO opens MV details and
		 * PLAYLIST opens list details, unless the id is "0". AD, ACTIVITY and ANNOUNCEMENT open
		 * their URL. Any other type does nothing.
		 */
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			int size = DataManager.getInstance().getRecommendList()
					.size();
			RecommendEntity entity = (RecommendEntity) DataManager
					.getInstance().getRecommendList()
					.get(position % size);
			String type = entity.getType();
			try {
				MobclickAgent.onEvent(CustomApplication.getMyApplication(),
						"HomePage_Type", type);
			} catch (Exception e) {
			}
			if ("VIDEO".equals(type)) {
				if (entity != null && !"0".equals(entity.getId())) {
					JumpActivity(entity.getId());
				}
			} else if ("PLAYLIST".equals(type)) {
				if (entity != null && !"0".equals(entity.getId())) {
					JumpYListActivity(entity.getId());
				}
			} else if ("AD".equals(type)
					|| "ACTIVITY".equals(type)
					|| "ANNOUNCEMENT".equals(type)) {
				Uri uri = Uri.parse(entity.getUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		}
	}

	private class GalleryOnItemSelectedListener implements
			OnItemSelectedListener {

		private int mPointCount;

		/**
		 * Keeps the dot count from createPoint so changePoint can reduce positions. Each content
		 * message replaces this listener with a new one bound to the new count.
		 */
		public GalleryOnItemSelectedListener(int pointCount) {
			mPointCount = pointCount;

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			changePoint(position, mPointCount);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 我的音乐列表项的按下效果
	 */
	private class MyOnTouchLinstener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down highlights the row background, icon and text; up restores them. Returning false
			// leaves the event to the click listener, so the row still navigates. Example:
			// pressing the history row sets the three_sel background and white text, and releasing
			// it sets background 0 and gray text.
			int id = v.getId();
			switch (id) {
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
			}
			return false;
		}
	}

	/**
	 * service连接
	 */
	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Registration must happen first, because the service can reply only after it has
			// mMessenger as replyTo. mService is null until this runs, and every send in this
			// class depends on it.
			try {
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 1;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Losing the service connection is shown as the no-network page, with retry enabled.
			mHandler.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}

	/**
	 * 接收Service消息
	 */
	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// This checks the local MSG_SET_CONTENT value. If no notification refetch is pending
			// and the cached list has entries, its size goes to mHandler. An empty cache or a
			// pending refetch sends a front page request to the service instead.
			if (msg.what == MSG_SET_CONTENT) {
				int count = DataManager.getInstance()
						.getRecommendList().size();
				if (!isNeedUpdateByNo) {
					if (count > 0) {
						sendToMessage(MSG_SET_CONTENT, count);
					} else {
						Message message = Message.obtain(null,
								MSG_UPDATE_POSTER);
						ParamModel param = new ParamModel("/suggestions/front_page.json?");
						message.obj = param;
						message.arg2 = 1;
						try {
							mService.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else {
					Message message = Message.obtain(null, MSG_UPDATE_POSTER);
					ParamModel param = new ParamModel("/suggestions/front_page.json?");
					message.obj = param;
					message.arg2 = 1;
					try {
						mService.send(message);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			} else if (msg.what == YinyuetaiService.MSG_SET_CONTENT) {
				// The service's own content code. An empty list after the fetch is shown as no
				// network; otherwise the gallery is built with the new size.
				List<RecommendEntity> list = DataManager.getInstance()
						.getRecommendList();
				int size = list.size();
				if (size == 0) {
					mHandler.sendEmptyMessage(MSG_NO_NETWORK);
				} else {
					sendToMessage(MSG_SET_CONTENT, size);
				}
			} else if (msg.what == MSG_UPDATE_BY_NOTIFICATION) {
				// A notification update only refreshes the existing adapter, through mHandler's
				// MSG_UPDATE_POSTER case; it does not refetch.
				mHandler.sendEmptyMessage(MSG_UPDATE_POSTER);
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				mHandler.sendEmptyMessage(MSG_NO_NETWORK);
			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				// 12 is the what code for mHandler's error-dialog case.
				mHandler.sendEmptyMessage(12);
			}
		}
	}

	/**
	 * 界面更新
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes the loading dialog, swaps the body for the no-network layout and enables
			// retry again. This case serves both network errors and empty results.
			case MSG_NO_NETWORK:
				// 关闭对话框
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();

				// 设置UI显示
				mBodyLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				break;
			case MSG_SET_CONTENT:
				// Finds the notified entry so the gallery opens on it. If no id matches,
				// initPositionByNo keeps its previous value.
				if (!StringUtils.isEmpty(initIdByNo)) {
					List<RecommendEntity> list = DataManager.getInstance()
							.getRecommendList();
					for (RecommendEntity entity : list) {
						if (entity.getId().equals(initIdByNo)) {
							initPositionByNo = list.indexOf(entity);
							break;
						}
					}
				}
				// Each content message builds a new adapter and dot row, replacing the old ones.
				// msg.arg1 is the list size sent by the sender.
				mGalleryAdapter = new GalleryAdapter(
						CustomApplication.getMyApplication(), mWidth, mHeight,
						msg.arg1);
				// 生成点
				createPoint(msg.arg1);
				mGallery.setAdapter(mGalleryAdapter);
				// Starting at count*100 + offset puts the gallery far from position 0, while %
				// count still maps it to the same entry. Example: count 5 and offset 2 select 502,
				// which is entry 2 and dot 2.
				mGallery.setSelection(msg.arg1 * 100 + initPositionByNo);

				mBodyLayout.setVisibility(View.VISIBLE);
				mNoNetLayout.setVisibility(View.GONE);

				// 关闭对话框
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// Showing the home content resets the home unread count, which case 250 shows on
				// the home tab badge.
				if (DataManager.getInstance().getHomeUnreadCount() != 0) {
					DataManager.getInstance().setHomeUnreadCount(0);
				}
				break;
			case MSG_UPDATE_POSTER:
				// Posters that load after the adapter exists are redrawn by notifying it. Before
				// content is set there is no adapter, and the message is ignored.
				if (mGalleryAdapter != null) {
					mGalleryAdapter.notifyDataSetChanged();
				}
				break;
			// Unlike IncomingHandler, which only refreshes, this case asks the service to refetch
			// the front page.
			case MSG_UPDATE_BY_NOTIFICATION: {
				// 重新请求首页数据
				Message message = Message.obtain(null, MSG_UPDATE_POSTER);
				ParamModel param = new ParamModel("/suggestions/front_page.json?");
				message.obj = param;
				message.arg2 = 1;
				try {
					mService.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
			// Refreshes the badges from DataManager counts. Notification count: empty or "0" hides
			// both my-music badges, above 50 shows "N", otherwise shows the count.
			// Integer.parseInt expects a numeric string here. Home count: 0 hides the badge, above
			// 10 shows "N", otherwise the number (7 shows "7"). The V-rank badge shows "new" when
			// isHasNew() is true.
			case 250:
				if (!StringUtils.isEmpty(DataManager.getInstance()
						.getNotificationUnreadCount())
						&& !"0".equals(DataManager.getInstance()
								.getNotificationUnreadCount())) {
					mMyMusicPushBtn.setVisibility(View.VISIBLE);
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
				if (DataManager.getInstance().getHomeUnreadCount() == 0) {
					mHomePushBtn.setVisibility(View.GONE);
					mHomePushBtn.setText("");
				} else {
					mHomePushBtn.setVisibility(View.VISIBLE);
					if (DataManager.getInstance()
							.getHomeUnreadCount() > 10) {
						mHomePushBtn.setText("N");
					} else {
						mHomePushBtn.setText(""
								+ DataManager.getInstance()
										.getHomeUnreadCount());
					}
				}
				if (!DataManager.getInstance().isHasNew()) {
					mVrankPushBtn.setVisibility(View.GONE);
					mVrankPushBtn.setText("");
				} else {
					mVrankPushBtn.setVisibility(View.VISIBLE);
					mVrankPushBtn.setText("new");
				}
				break;
			// Shows DataManager's error entity; a null entity shows nothing. Error code 20008
			// shows a non-cancelable dialog. Its first button opens FreeFlowRelatedActivity and
			// pauses downloads; its second runs Helper.enterInit. Any other code shows the
			// server's display message with two buttons that only close the dialog.
			case 12:
				ErrorEntity error = DataManager.getInstance()
						.getErrorEntity();
				if (error != null) {
					String errcode = error.getError_code();
					String errmsg = error.getDisplay_message();
					if (errcode.equals("20008")) {

						// 没有权限
						Config.setActivateStatus(false);
						mHomeDialog = new YinyuetaiDialog(HomeActivity.this,
								R.style.InputDialogStyle, getResources()
										.getString(R.string.playhistory_dialog_title),
								0,
										getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(HomeActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance()
												.pauseDownload();
										mHomeDialog.dismiss();
									}
								}, R.drawable.accountset_activate_btn_selector,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mHomeDialog.dismiss();
										mHomeDialog.cancel();
										Helper.enterInit(HomeActivity.this);
									}
								},
								R.drawable.dialog_commit_gray_selector,
								0);
						mHomeDialog.setCancelable(false);
						if (!mHomeDialog.isShowing()) {
							mHomeDialog.show();
						}

					} else {
						mHomeDialog = new YinyuetaiDialog(HomeActivity.this,
								R.style.InputDialogStyle, getResources()
										.getString(R.string.playhistory_dialog_title),
								0, errmsg,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mHomeDialog.dismiss();
										mHomeDialog.cancel();
									}
								},
								R.drawable.dialog_input_commit_selector,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mHomeDialog.dismiss();
										mHomeDialog.cancel();
									}
								},
								R.drawable.dialog_cancel_selector,
								8);
						if (!mHomeDialog.isShowing()) {
							mHomeDialog.show();
						}
					}
				}
				break;
			// Offers the free-flow popup. It requires the subscriber prefix used by isShowPop and
			// an account status other than 1 or 2. When an access token exists and the product
			// status entity reports 2, nothing is shown. On every other path the popup appears
			// centred on the body if Config's home dialog flag is set and the popup exists and is
			// not showing. The flag is then cleared, so the popup shows only once until the flag
			// is set again.
			case 13:
				tm = (TelephonyManager) CustomApplication.getMyApplication()
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (!StringUtils.isEmpty(tm.getSubscriberId())) {
					mCr = tm.getSubscriberId().substring(0, 5);
					if ("46001".equals(mCr)
							&& Config.getAccountStatus() != 1
							&& Config.getAccountStatus() != 2) {
						if (!StringUtils.isEmpty(Config.getAccess_token())) {
							ProStatusEntity proStatusEntity = DataManager
									.getInstance().getProStatusEntity();
							if (proStatusEntity != null) {
								if ((proStatusEntity.getProductStatus() != 2)) {
									if (Config.isHomeDialogFlag()) {
										if (mFreeFlowPopup != null && !mFreeFlowPopup.isShowing()) {
											mFreeFlowPopup.showAtLocation(
													mBodyLayout, Gravity.CENTER,
													0, 0);
											Config.setHomeDialogFlag(false);
										}
									}

								}
							} else {
								// 是否显示流量气泡
								if (Config.isHomeDialogFlag()) {
									if (mFreeFlowPopup != null && !mFreeFlowPopup.isShowing()) {
										mFreeFlowPopup.showAtLocation(
												mBodyLayout, Gravity.CENTER, 0,
												0);
										Config.setHomeDialogFlag(false);
									}
								}
							}
						} else {
							// 是否显示流量气泡
							if (Config.isHomeDialogFlag()) {
								if (mFreeFlowPopup != null && !mFreeFlowPopup.isShowing()) {

									mFreeFlowPopup.showAtLocation(mBodyLayout,
											Gravity.CENTER, 0, 0);
									Config.setHomeDialogFlag(false);
								}
							}
						}
					}
				}
				break;
			default:
				break;

			}
		}
	};

}
