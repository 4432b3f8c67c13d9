/*
 * Shows a list of MV videos for one area at a time, with the area picked from a looping gallery,
 * and gets its data by messaging a bound YinyuetaiService. onCreate builds the views and the
 * loading dialog, then binds the service. On connection the activity registers mMessenger as its
 * reply address, and IncomingHandler turns the service's replies into numbered cases on mHandler.
 * After registration, case 3 builds the gallery. Each gallery selection schedules a timer task
 * that posts case 4, which shows the list cached in DataManager or asks the service for it; the
 * reply then reaches case 2, which refreshes the adapter. The fields galleryPosition, areaKey and
 * isAreakeyChange carry the selected area between these steps, while a "my music" popup, tab
 * navigation, push badges and an add-to-playlist flow share the same handler.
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
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.MvListEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.FlipperAdapter;
import wo.yinyuetai.ui.adapter.MvListAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.CustomGallery;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MvListActivity extends Activity {

	/**
	 * Multiplier for the gallery's starting position; every later use reduces the position with
	 * galleryPosition % Config.getMvMenuCount(). For example, with 5 areas the gallery starts at
	 * 500, and 500 % 5 = 0 picks the first area, while a later position 503 picks area 3.
	 */
	private static final int GALLERY_SELECTION = 100;
	private static final String TAG = "MvListActivity";

	private ImageView mHomeNavi, mvNavi, yueListNavi, vListNavi, moreNavi;
	private ImageView mTitleImage, mSearchImage;
	// ----------------------------------------------------------------------------------
	// 我的音乐
	private View mPopView;
	private PopupWindow mPopWindow;
	private LinearLayout mMmLinear_artist, mMmLinear_mvd, mMmLinear_yList, mMmLinear_mvc, mMmLinear_ylistc, mMmLinear_history;
	private ImageView mMmImage_artist, mMmImage_mvd, mMmImage_yList, mMmImage_mvc, mMmImage_ylistc, mMmImage_history;
	private TextView mMmText_artist, mMmText_mvd, mMmText_yList, mMmText_mvc, mMmText_ylistc, mMmText_history;

	private ImageButton mMyMusicBtn;
	// 推送
	private Button mMyMusicPushBtn, mPopPushBtn, mHomePushBtn, mVrankPushBtn;

	// ----------------------------------------------------------------------------------
	private ListView mActualListView;
	private PullToLoadListView mListView;

	private ImageView mNetworkTry, mNetworkSet;

	/**
	 * A daemon timer, so its thread does not keep the process alive; its tasks run off the main
	 * thread, which is why getTimerTask only posts to mHandler instead of touching views.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Flips on each gallery selection and chooses between the 800 ms and 1300 ms delays in
	 * OnMVGalleryListener.
	 */
	private boolean timerFlag = true;

	private YinyuetaiDialog mNetRemindDialog, mMvListDialog,
			mFreeFlowStatusDialog;
	// -----------------------------------------------------------------------------------------------------------------------------------------------//

	private CustomGallery mGallery;
	private ProgressDialog dialog;

	private FlipperAdapter mFlipperAdapter;
	private MvListAdapter mMvListAdapter;

	private LinearLayout mMx2Layout;
	private RelativeLayout mNoNetLayout;
	private LinearLayout mBodyLayout;

	/**
	 * Set by every gallery selection and cleared in case 2 after the list has been scrolled back
	 * to the top once.
	 */
	private boolean isAreakeyChange = false;
	/**
	 * Code of the area whose list is shown; written by cases 2 and 4 and read by MyOnItemListener
	 * to find the clicked video.
	 */
	private String areaKey;// 地区标识
	/**
	 * Raw gallery position, not an area index; reduce it modulo the menu count before indexing the
	 * area list.
	 */
	private int galleryPosition;// 画廊位置
	/**
	 * Kept in a field so the exit dialog's button listeners can dismiss the dialog that holds
	 * them.
	 */
	private AlertDialog alert; // 是否退出dialog

	// ========================================================================================
	// ========= Toast Location ==========//
	private int yToastLocation = 0;// Toast显示的y位置
	/**
	 * Video id saved by showYPlayPop and passed to the add-to-playlist popup in case 15.
	 */
	private String addVideoId;

	// 画廊切换后延时加载数据的定时任务
	private TimerTask mTimerTask;
	/**
	 * Reply address handed to the service at registration; replies are dispatched to
	 * IncomingHandler on the thread that created it.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	/**
	 * Null until onServiceConnected runs; every request in this class is sent through it.
	 */
	private Messenger mService;

	/**
	 * Receives the asynchronous result of bindService in onCreate.
	 */
	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// Registers this activity as a client, with mMessenger as replyTo; the service
				// answers with MSG_REGISTER_OK. The same arg2 value 2 is set on every message this
				// activity sends to the service.
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 2;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Losing the service shows the no-network layout through case 1.
			sendToMessage(1);
		}
	}

	/**
	 * Maps each service reply code to a local action, mostly by posting a numbered case to
	 * mHandler.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				// Registration confirmed; case 3 builds the gallery 200 ms later.
				mHandler.sendEmptyMessageDelayed(3, 200);
			} else if (msg.what == YinyuetaiService.MSG_SET_CONTENT) {
				sendToMessage(2);
			} else if (msg.what == YinyuetaiService.MSG_INIT_KEYS) {
				// Area keys are available, so the body is shown and the list stays hidden until an
				// area's videos load in case 2.
				mBodyLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				initFlipperData();
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				// Thumbnails changed; case 7 redraws the list 800 ms later.
				Message message = Message.obtain();
				message.what = 7;
				mHandler.sendMessageDelayed(message, 800);
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				sendToMessage(1);
			} else if (msg.what == YinyuetaiService.MSG_NEW_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				// A null entity or an empty message shows nothing; otherwise success uses
				// DisplayToastNew and failure uses DisplayToastAgain, both at the y position saved
				// by showYPlayPop.
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(), yToastLocation, 0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), yToastLocation, 0);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_ADDTO_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(), yToastLocation, 0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), yToastLocation, 0);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				// Case 12 reads the error from DataManager and shows a dialog.
				sendToMessage(12);
			} else if (msg.what == YinyuetaiService.MSG_GET_MYPL) {
				// The user's playlists have arrived (requested by case 8), so case 15 opens the
				// add-to-playlist popup.
				sendToMessage(15);
			}
		}
	}

	// hand control
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; sendToMessage and the service replies both arrive here, so
			// these cases are the only place the timer-driven flow touches views.
			switch (msg.what) {
			// No-network state: error layout shown, retry button enabled again, list hidden,
			// loading dialog closed.
			case 1:
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				mBodyLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				dialog.dismiss();
				dialog.cancel();
				break;
			// List-ready state for the selected area.
			case 2:
				mNoNetLayout.setVisibility(View.GONE);
				mBodyLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				dialog.dismiss();
				dialog.cancel();
				// ---------------------------------------------------------
				// Load DataList
				areaKey = DataManager.getInstance().getMvMenuList().get(galleryPosition % Config.getMvMenuCount()).getCode();
				MvListEntity entitys = DataManager.getInstance().getMvListMap().get(areaKey);
				// 设置显示Count
				if (mMvListAdapter != null) {
					if (entitys != null) {
						mMvListAdapter.setCount(entitys.getVideos().size());
					}
					mMvListAdapter.notifyDataSetChanged();
				}
				// 切换地区后，内容回到顶部
				if (isAreakeyChange) {
					mActualListView.setSelection(0);
					isAreakeyChange = false;
				}
				// --------------------------------------------------------
				// Refresh用
				mListView.onRefreshComplete();
				break;
			case 3:
				initFlipperData();
				break;
			// Posted by the gallery timer task once the selection has settled; an empty or missing
			// area menu falls back to the no-network state.
			case 4:
				if (DataManager.getInstance().getMvMenuList() != null && DataManager.getInstance().getMvMenuList().size() != 0) {
					// Exceptions from the dialog, the area lookup or the analytics call are
					// dropped here; areaKey has already been set if the lookup succeeded.
					try {
						if (!dialog.isShowing()) {
							dialog.show();
						}
						mListView.setVisibility(View.GONE);
						areaKey = DataManager.getInstance().getMvMenuList().get(galleryPosition % Config.getMvMenuCount()).getCode();// 地区标识
						String area = DataManager.getInstance().getMvMenuList().get(galleryPosition % Config.getMvMenuCount()).getName();
						try {
							MobclickAgent.onEvent(CustomApplication.getMyApplication(), "MV_Area_Change", area);
						} catch (Exception e) {
						}
					} catch (Exception e) {
					}
					// A cached list with at least one video is shown at once through case 2, with
					// no network request; otherwise the first batch is requested and the service's
					// MSG_SET_CONTENT reply later triggers case 2.
					MvListEntity entity = DataManager.getInstance().getMvListMap().get(areaKey);
					if (entity != null && entity.getVideos() != null && entity.getVideos().size() > 0) {
						sendToMessage(2);
					} else {
						try {
							Message mMessage = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
							// Cases 4 and 5 pass 0 as the second argument, while case 6 passes the
							// adapter's current count there; the 20 that follows is the same in
							// all three.
							ParamModel paramModel = new ParamModel("/video/list.json?", 0, 20, 0, 0, areaKey);
							mMessage.obj = paramModel;
							mMessage.arg2 = 2;
							mService.send(mMessage);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// 设置Adapter
					mMvListAdapter.setAreaKey(areaKey);
					mMvListAdapter.notifyDataSetChanged();
				} else { // 没有地区菜单数据时显示无网络界面
					sendToMessage(1);
				}
				break;
			// Pull-down refresh: asks the service to update the current area from the start. The
			// local areaKey shadows the field, so the field is not changed here.
			case 5: {
				// 向下滑动update数据
				try {
					Message mMessage = Message.obtain(null, YinyuetaiService.MSG_UPDATE_CONTENT);
					String areaKey = DataManager.getInstance().getMvMenuList().get(galleryPosition % Config.getMvMenuCount()).getCode();// 地区标识
					ParamModel paramModel = new ParamModel("/video/list.json?", 0, 20, 0, 0, areaKey);
					mMessage.obj = paramModel;
					mMessage.arg2 = 2;
					mService.send(mMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
				break;
			// Pull-up load: requests the batch after the rows already shown. For example, with 20
			// rows the request starts at 20; case 2 then raises the count.
			case 6:
				try {
					int count = mMvListAdapter.getCount();
					Message mMessage = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					String areaKey = DataManager.getInstance().getMvMenuList().get(galleryPosition % Config.getMvMenuCount()).getCode();// 地区标识
					ParamModel paramModel = new ParamModel("/video/list.json?", count, 20, 0, 0, areaKey);
					mMessage.obj = paramModel;
					mMessage.arg2 = 2;
					mService.send(mMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Redraw only; the count is unchanged.
			case 7:
				if (mMvListAdapter != null) {
					mMvListAdapter.notifyDataSetChanged();
				}
				break;
			// First step of the add-to-playlist flow started by showYPlayPop: fetch the user's
			// playlists with the access token. The reply MSG_GET_MYPL leads to case 15.
			case 8: {
				// 获取我的悦单
				try {
					Message message = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
					ParamModel paramModel = new ParamModel("/playlist/me.json?", 0, 20, Config.getAccess_token());
					message.obj = paramModel;
					message.arg2 = 2;
					mService.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
				break;
			// Forwards msg.obj unchanged to the service as a new-playlist request; the toast for
			// the result comes from IncomingHandler.
			case 10: {
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 2;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
				break;
			// Forwards msg.obj unchanged as an add-to-playlist request; the result toast is shown
			// in IncomingHandler.
			case 11: {
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 2;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
				break;
			// With no stored ErrorEntity, no dialog is shown and only the refresh gesture is
			// ended.
			case 12:
				// 首先判断是不是非免流用户
				ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();
				if (errorEntity != null) {
					String errorCode = errorEntity.getError_code();
					String displayMsg = errorEntity.getDisplay_message();
					// For error code "20008" the activation status is cleared and a non-cancelable
					// dialog appears. Its first button finishes this activity, opens
					// FreeFlowRelatedActivity and pauses downloads; its second button calls
					// Helper.enterInit.
					if (errorCode.equals("20008")) {
						Config.setActivateStatus(false);
						mMvListDialog = new YinyuetaiDialog(MvListActivity.this, R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title), 0,
								getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MvListActivity.this.finish();
										Intent intent = new Intent();
										intent.setClass(MvListActivity.this, FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mMvListDialog.dismiss();
										mMvListDialog.cancel();
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMvListDialog.dismiss();
										mMvListDialog.cancel();
										Helper.enterInit(MvListActivity.this);
									}
								},
								R.drawable.dialog_commit_gray_selector, 0);
						mMvListDialog.setCancelable(false);
						mMvListDialog.show();
					} else {
						// Any other code shows the server's display message, and both buttons only
						// close the dialog.
						mMvListDialog = new YinyuetaiDialog(MvListActivity.this, R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 0, displayMsg, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMvListDialog.dismiss();
								mMvListDialog.cancel();
							}
						}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMvListDialog.dismiss();
								mMvListDialog.cancel();
							}
						}, R.drawable.dialog_cancel_selector, View.GONE);
						mMvListDialog.show();
					}
				}
				// Reached for every error, so a pull-to-load that ended in an error does not leave
				// the indicator spinning.
				mListView.onRefreshComplete();
				break;
			// Final step of the add-to-playlist flow: the popup is anchored to the body layout for
			// the video saved in addVideoId, and the loading dialog from showYPlayPop is closed.
			case 15:
				AddYListPopUtil addYList = new AddYListPopUtil(MvListActivity.this, addVideoId, mHandler);
				addYList.addYListPop(mBodyLayout);
				
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Add_PlayList", "MV列表");
				} catch (Exception e) {
				}
				dialog.dismiss();
				dialog.cancel();
				break;
			// Badge update. A notification count that is empty or "0" hides both "my music"
			// badges; above 50 they show "N"; otherwise they show the count, for example "7". The
			// home badge shows "N" above 10, and the V-rank badge shows "new" when DataManager
			// reports new items.
			case 250:
				// 设置推送小红点的显示
				if (StringUtils.isEmpty(DataManager.getInstance().getNotificationUnreadCount()) || "0".equals(DataManager.getInstance().getNotificationUnreadCount())) {
					mMyMusicPushBtn.setVisibility(View.GONE);
					mMyMusicPushBtn.setText("");
					mPopPushBtn.setVisibility(View.GONE);
					mPopPushBtn.setText("");
				} else {
					mMyMusicPushBtn.setVisibility(View.VISIBLE);
					mPopPushBtn.setVisibility(View.VISIBLE);
					if (Integer.parseInt(DataManager.getInstance().getNotificationUnreadCount()) > 50) {
						mPopPushBtn.setText("N");
						mMyMusicPushBtn.setText("N");
					} else {
						mPopPushBtn.setText(DataManager.getInstance().getNotificationUnreadCount());
						mMyMusicPushBtn.setText(DataManager.getInstance().getNotificationUnreadCount());
					}
				}
				
				if (DataManager.getInstance().getHomeUnreadCount() == 0) {
					mHomePushBtn.setVisibility(View.GONE);
					mHomePushBtn.setText("");
				} else {
					mHomePushBtn.setVisibility(View.VISIBLE);
					if (DataManager.getInstance().getHomeUnreadCount() > 10) {
						mHomePushBtn.setText("N");
					} else {
						mHomePushBtn.setText(DataManager
								.getInstance().getHomeUnreadCount() + "");
					}
				}
				if (DataManager.getInstance().isHasNew()) {
					mVrankPushBtn.setVisibility(View.VISIBLE);
					mVrankPushBtn.setText("new");
				} else {
					mVrankPushBtn.setVisibility(View.GONE);
					mVrankPushBtn.setText("");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 程序初次加载
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before bindService because the service replies use the list, the layouts
		// and the loading dialog that it creates.
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mvlist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		initView();
		initMyMusicView();

		// 进入页面在此处绑定服务---OnDestroy解除绑定
		Intent mIntent = new Intent();
		mIntent.setClass(MvListActivity.this, YinyuetaiService.class);
		// Binding is asynchronous, so mService stays null until onServiceConnected; the binding is
		// released in onDestroy.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
		// Registers mHandler with the application object, so code outside this class can post
		// cases such as the badge update to it.
		CustomApplication.getMyApplication().setCurrentHandler(mHandler);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 标题MvList
		mTitleImage = (ImageView) findViewById(R.id.title_imageview);
		// Marks this screen in the title bar and the bottom bar.
		mTitleImage.setImageResource(R.drawable.title_mv);

		mHomeNavi = (ImageView) findViewById(R.id.navi_home);
		mvNavi = (ImageView) findViewById(R.id.navi_mv);
		mvNavi.setImageResource(R.drawable.bottom_mv_sel);
		yueListNavi = (ImageView) findViewById(R.id.navi_mvlist);
		vListNavi = (ImageView) findViewById(R.id.navi_vlist);
		moreNavi = (ImageView) findViewById(R.id.navi_more);
		mSearchImage = (ImageView) findViewById(R.id.title_search); // 搜索

		// set Listener
		mHomeNavi.setOnClickListener(new MyOnClickListener());
		mvNavi.setOnClickListener(new MyOnClickListener());
		yueListNavi.setOnClickListener(new MyOnClickListener());
		vListNavi.setOnClickListener(new MyOnClickListener());
		moreNavi.setOnClickListener(new MyOnClickListener());
		mSearchImage.setOnClickListener(new MyOnClickListener());

		// 初始化列表Adapter
		mMvListAdapter = new MvListAdapter(this, null);
		// 声明PullToLoadListView
		mListView = (PullToLoadListView) findViewById(R.id.mvlist_pullto_refresh_ListView);
		// Hidden until case 2 has data for an area.
		mListView.setVisibility(View.GONE);
		// The adapter and the click listener go on the inner ListView, whose position 0 is the
		// pull header; MyOnItemListener subtracts 1 for that reason.
		mActualListView = mListView.getRefreshableView();
		mActualListView.setAdapter(mMvListAdapter);
		mActualListView.setOnItemClickListener(new MyOnItemListener());
		// Without an active connection, a toast is shown and the gesture ends at once. With a
		// connection, a negative scroll offset is treated as a pull from the top (case 5), and
		// anything else as a pull from the bottom (case 6).
		mListView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 判断是否有网络
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					Helper.DisplayToastAgain(getResources().getString(R.string.no_network_state),0, Toast.LENGTH_LONG);
					mListView.onRefreshComplete();
				} else {// 有可用网络
					if (mListView.getScrollY() < 0) {
						sendToMessage(5);
					} else {
						// 上啦
						sendToMessage(6);
					}
				}
			}
		});

		// M040机型手动设置Listview高度
		mMx2Layout = (LinearLayout) findViewById(R.id.mv_ListView);
		// On the device whose name matches this marker, the list container is given a fixed height
		// of 430 dp, converted to pixels.
		if (StringUtils.markStr("M040").equals(DeviceInfoUtils.getDn())) {
			mMx2Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,Helper.dip2px(CustomApplication.getMyApplication(), 430.0F)));
		}

		mBodyLayout = (LinearLayout) findViewById(R.id.mvlist_all_linearlayout);
		mNoNetLayout = (RelativeLayout) findViewById(R.id.mvlist_nonetwork_relativelayout);

		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		// 加载dialog
		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// Canceling the dialog re-enables the retry button that a retry click disabled, so the
		// user can try again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mNetworkTry.isEnabled()) {
					mNetworkTry.setEnabled(true);
				} 
			}
		});
	}

	// ====================================== set Mv Gallery ======================================//
	private void initFlipperData() {
		// With the area menu loaded, the gallery is built and started; otherwise the area list is
		// requested from the service.
		if (DataManager.getInstance().getMvMenuList() != null && DataManager.getInstance().getMvMenuList().size() != 0) {
			mGallery = (CustomGallery) findViewById(R.id.mv_gallery);
			mFlipperAdapter = new FlipperAdapter(CustomApplication.getMyApplication(), Config
					.getMvMenuCount() * GALLERY_SELECTION, DataManager.getInstance().getMvMenuList());
			mGallery.setAdapter(mFlipperAdapter);
			mGallery.setOnItemSelectedListener(new OnMVGalleryListener());
			// 初始默认选中
			mGallery.setSelection(Config.getMvMenuCount() * GALLERY_SELECTION);
		} else {
			try {
				Message mMessage = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
				ParamModel paramModel = new ParamModel("/video/get_mv_areas.json?");
				mMessage.obj = paramModel;
				mMessage.arg2 = 2;
				mService.send(mMessage);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// Gallery OnItemSelectedListener
	class OnMVGalleryListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Each new selection cancels the pending task, so only the last selection within the
			// delay reaches case 4. The delay alternates between 800 ms and 1300 ms as timerFlag
			// flips. For example, selecting A at 0 ms and B at 300 ms cancels A's task and loads B
			// at 1600 ms.
			mFlipperAdapter.notifyDataSetChanged(position);
			isAreakeyChange = true;
			galleryPosition = position;
			if (timerFlag) {
				timerFlag = false;
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				// A new TimerTask is needed each time because a TimerTask cannot be scheduled
				// twice.
				mTimerTask = getTimerTask();
				timer.schedule(mTimerTask, 800);
			} else {
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				timerFlag = true;
				mTimerTask = getTimerTask();
				timer.schedule(mTimerTask, 1300);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Initialize
	 */
	private void initMyMusicView() {
		// -------------------------------------------------------------------------------//
		/** init Pop Dialog **/
		mMyMusicBtn = (ImageButton) findViewById(R.id.title_mymusic_btn);
		// Builds the "my music" popup, its six entries and the push badges.
		mMyMusicBtn.setOnClickListener(new MyOnClickListener());

		LayoutInflater inflater = getLayoutInflater();
		mPopView = inflater.inflate(R.layout.mymusic_pop, null);
		// The popup is focusable, so while it is open it receives key events instead of the
		// activity; the key listener below repeats the MENU toggle from onKeyDown for that case.
		mPopWindow = new PopupWindow(mPopView, (int) getResources().getDimension(R.dimen.mymusic_pop_weight),
				(int) getResources().getDimension(R.dimen.mymusic_pop_height), true);
		// Needed for the popup's root view to receive the key events handled below.
		mPopView.setFocusableInTouchMode(true);
		mPopView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean state = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						if (mPopWindow != null) {
							if (mPopWindow.isShowing()) {
								mPopWindow.dismiss();
							} else {
								mPopWindow.showAsDropDown(mMyMusicBtn);
							}
						}
						state = true;
					}
				}
				return state;
			}
		});
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setAnimationStyle(R.style.AnimationFade);
		mPopWindow.update();

		// 加载Ｂtn
		mMmLinear_artist = (LinearLayout) mPopView.findViewById(R.id.mymusic_list_linear_artist);
		// Each entry gets a touch listener for the pressed look and a click listener for the
		// action; the touch listener returns false, so the click still fires.
		mMmLinear_artist.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_artist.setOnClickListener(new MyOnClickListener());
		mMmLinear_mvd = (LinearLayout) mPopView.findViewById(R.id.mymusic_list_linear_download);
		mMmLinear_mvd.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_mvd.setOnClickListener(new MyOnClickListener());
		mMmLinear_yList = (LinearLayout) mPopView.findViewById(R.id.mymusic_list_linear_myylist);
		mMmLinear_yList.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_yList.setOnClickListener(new MyOnClickListener());
		mMmLinear_mvc = (LinearLayout) mPopView.findViewById(R.id.mymusic_list_linear_collectionmv);
		mMmLinear_mvc.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_mvc.setOnClickListener(new MyOnClickListener());
		mMmLinear_ylistc = (LinearLayout) mPopView.findViewById(R.id.mymusic_list_linear_collectionylist);
		mMmLinear_ylistc.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_ylistc.setOnClickListener(new MyOnClickListener());
		mMmLinear_history = (LinearLayout) mPopView.findViewById(R.id.mymusic_list_linear_history);
		mMmLinear_history.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_history.setOnClickListener(new MyOnClickListener());

		// 加载Ｉtn
		mMmImage_artist = (ImageView) mPopView.findViewById(R.id.mymusic_list_linear_artist_imageview);
		mMmImage_mvd = (ImageView) mPopView.findViewById(R.id.mymusic_list_linear_download_imageview);
		mMmImage_yList = (ImageView) mPopView.findViewById(R.id.mymusic_list_linear_myylist_imageview);
		mMmImage_mvc = (ImageView) mPopView.findViewById(R.id.mymusic_list_linear_collectionmv_imageview);
		mMmImage_ylistc = (ImageView) mPopView.findViewById(R.id.mymusic_list_linear_collectionylist_imageview);
		mMmImage_history = (ImageView) mPopView.findViewById(R.id.mymusic_list_linear_history_imageview);

		// 加载text
		mMmText_artist = (TextView) mPopView.findViewById(R.id.mymusic_list_linear_artist_textview);
		mMmText_mvd = (TextView) mPopView.findViewById(R.id.mymusic_list_linear_download_textview);
		mMmText_yList = (TextView) mPopView.findViewById(R.id.mymusic_list_linear_myylist_textview);
		mMmText_mvc = (TextView) mPopView.findViewById(R.id.mymusic_list_linear_collectionmv_textview);
		mMmText_ylistc = (TextView) mPopView.findViewById(R.id.mymusic_list_linear_collectionylist_textview);
		mMmText_history = (TextView) mPopView.findViewById(R.id.mymusic_list_linear_history_textview);
		// ---------------------------------------------------------------------------------//

		// 初始化我的音乐小红点推送btn
		mPopPushBtn = (Button) mPopView.findViewById(R.id.mymusic_push_redicon_btn);
		mMyMusicPushBtn = (Button) findViewById(R.id.title_mymusic_push_redicon_btn);
		mHomePushBtn = (Button) findViewById(R.id.bottom_navi_push_redicon_home_btn);
		mVrankPushBtn = (Button) findViewById(R.id.bottom_navi_push_redicon_vrank_btn);
	}

	/**
	 * 发送handleMessage
	 */
	public void sendToMessage(int what) {
		// Safe to call from the timer thread, because it only queues a message on mHandler, whose
		// cases run on the main thread.
		Message m = Message.obtain();
		m.what = what;
		mHandler.sendMessage(m);
	}

	/**
	 * Gallery定时任务
	 * 
	 * @return
	 */
	public TimerTask getTimerTask() {
		// Each call builds a new task that posts case 4.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				sendToMessage(4);
			}
		};
		return timerTask;
	}

	/**
	 * 跳转到播放详情
	 */
	private void JumpActivity(String VideoId) {
		// Opens the detail screen for one video, passing its id as the "videoId" extra, with a
		// slide-in animation.
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_MVDetail", "MV");
		} catch (Exception e) {
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("videoId", VideoId);
		mIntent.setClass(this, MvDetailActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, 0);
	}

	public void JumpToAccount() {
		// Only sets the transition for an activity start made by the caller.
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	public void activityStartAndEnd() {
		// Called right after startActivity to turn off both enter and exit animations.
		overridePendingTransition(0, 0);
	}

	// ====================================== AndriodOnClick ======================================//

	/**
	 * 退出确认对话框
	 */
	protected void dialog() {
		// Exit confirmation. Confirming finishes this activity and calls CustomApplication.exit;
		// cancelling only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_quit));
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.point));
		builder.setPositiveButton(getResources().getString(R.string.commit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				alert.dismiss();
				finish();
				CustomApplication.getMyApplication().exit();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				alert.dismiss();
				dialog.cancel();
			}
		});
		alert = builder.create();
		if (!alert.isShowing()) {
			alert.show();
		}
	}

	/**
	 * 加载我的悦单，随后弹出加入悦单的窗口
	 * 
	 * @param videoId
	 * @param yLocation
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		// Starts the add-to-playlist chain: the loading dialog is shown, then case 8 fetches the
		// playlists, the service replies, and case 15 opens the popup. The y position is kept for
		// the result toasts.
		dialog.show();
		yToastLocation = yLocation;
		addVideoId = videoId;
		mHandler.sendEmptyMessage(8);
	}

	// =============================================================================================//
	@Override
	protected void onStart() {
		super.onStart();
		// Closes a popup left open when another screen was started from it.
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		// 判断是否是非流量状态
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}
		// 设置推送小红点不显示
		 mMyMusicPushBtn.setVisibility(View.GONE);
		 mPopPushBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Analytics failures are ignored so they cannot break the lifecycle call.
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
		// Closes Helper's free-flow dialog so it does not outlive this window.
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
		// Dialogs are closed before the window goes away.
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
		if (mNetRemindDialog != null) {
			mNetRemindDialog.dismiss();
			mNetRemindDialog.cancel();
		}
		if (mMvListDialog != null) {
			mMvListDialog.dismiss();
			mMvListDialog.cancel();
		}
		// Cancels a pending gallery task so it cannot post case 4 after destruction.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		// Detaches the listener and adapter, releases the MV list bitmap cache, unbinds the
		// service and unbinds view drawables, in that order.
		mListView.setOnRefreshListener(null);
		mActualListView.setAdapter(null);
		mMvListAdapter = null;

		BitmapManager.releaseCache(BitmapManager.getInstance().getMvListCache());

		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(findViewById(R.id.mvlist_activity_view));
		Helper.unbindDrawables(findViewById(R.id.mvlist_pullto_refresh_ListView));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
		// Back with no key repeat closes the popup if it is open, otherwise it asks whether to
		// exit; either way the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else {
				dialog();
			}
			state = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mPopWindow != null) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			}
			state = true;
		}
		return state;
	}

	private void showDialog() {
		// Created on demand and set back to null by either button, so the next call builds a new
		// dialog. The second button opens NetSetActivity with INTENT_KEY 0.
		if (mNetRemindDialog == null) {
			mNetRemindDialog = new YinyuetaiDialog(MvListActivity.this, R.style.InputDialogStyle, getResources().getString(R.string.point), 0, getResources().getString(R.string.net_remind_info), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mNetRemindDialog.dismiss();
					mNetRemindDialog.cancel();
					mNetRemindDialog = null;
				}
			}, R.drawable.dialog_commit_gray_selector, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_KEY", 0);
					intent.setClass(MvListActivity.this, NetSetActivity.class);
					startActivity(intent);
					mNetRemindDialog.dismiss();
					mNetRemindDialog.cancel();
					mNetRemindDialog = null;
				}
			}, R.drawable.no_network_setting_selector, 0);
		}
		if (!mNetRemindDialog.isShowing()) {
			mNetRemindDialog.show();
		}
	}

	// =============================================================================================//
	private class MyOnItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the list of the area in areaKey; position 0 is the pull header, so position 3
			// maps to videos.get(2). A position past the end, or a video whose id is "0", does
			// nothing.
			Map<String, MvListEntity> mvListMap = DataManager.getInstance().getMvListMap();
			MvListEntity mvListEntity = mvListMap.get(areaKey);
			if (mvListEntity != null) {
				List<VideoEntity> videos = mvListEntity.getVideos();
				// position 0 为下拉头部
				if (videos != null && position >= 1 && videos.size() > (position - 1)) {
					VideoEntity entity = videos.get(position - 1);
					if (entity != null && !"0".equals(entity.getId())) {
						JumpActivity(entity.getId());
					}
				}
			}
		}
	}

	// 此处用于点击按键时事件处理
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Picks the action by comparing the clicked view with each field. The four tab targets
			// finish this activity after starting the new screen; search and the popup entries
			// keep it on the back stack. The MV tab does nothing because it is this screen.
			if (v.equals(mHomeNavi)) { // 首页
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "首页");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, HomeActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(mvNavi)) { // MV
			} else if (v.equals(yueListNavi)) { // YueList
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "悦单列表");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, YueListActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(vListNavi)) { // VList
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "V榜列表");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, VRankActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(moreNavi)) { // 更多
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "更多");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, MoreActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(mSearchImage)) { // 搜索
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_Search", "MV");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, SearchActivity.class);
				mIntent.putExtra("searchtype", "search_type_mv");
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMyMusicBtn)) { // 我的音乐
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_MyMusic", "MV");
				} catch (Exception e) {
				}

				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			} else if (v.equals(mMmLinear_artist)) { // 我的音乐--ＭＶ订阅
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, MySubscribeMVActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_yList)) { // 我的音乐－－我的悦单
				// With an empty username, AccountActivity opens with a status extra naming the
				// requested page and a slide-up animation; otherwise the page itself opens.
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(MvListActivity.this, AccountActivity.class);
					mIntent.putExtra("status", "myyuelist");
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(MvListActivity.this, MyYueListActivity.class);
					startActivity(mIntent);
					activityStartAndEnd();
				}
			} else if (v.equals(mMmLinear_mvc)) { // 我的音乐--Mv收藏
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(MvListActivity.this, AccountActivity.class);
					mIntent.putExtra("status", "mvcollection");
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(MvListActivity.this, MvCollectionActivity.class);
					startActivity(mIntent);
					activityStartAndEnd();
				}
			} else if (v.equals(mMmLinear_ylistc)) { // 我的音乐--YList收藏
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(MvListActivity.this, AccountActivity.class);
					mIntent.putExtra("status", "ylistcollection");
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(MvListActivity.this, YlistCollectionActivity.class);
					startActivity(mIntent);
					activityStartAndEnd();
				}
			} else if (v.equals(mMmLinear_mvd)) { // 我的音乐--MV下载
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, MvDownloadActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_history)) { // 我的音乐--播放历史
				Intent mIntent = new Intent();
				mIntent.setClass(MvListActivity.this, PlayHistoryActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			}
			// 网络信号btn
			else if (v.equals(mNetworkTry)) {
				if (!dialog.isShowing()) {
					dialog.show();
				}
				mListView.setVisibility(View.GONE);
				mNetworkTry.setEnabled(false);
				if (DataManager.getInstance().getMvMenuList() != null && DataManager.getInstance().getMvMenuList().size() != 0) {
					try {
						Message mMessage = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
						String areaKey = DataManager.getInstance().getMvMenuList().get(galleryPosition % Config.getMvMenuCount()).getCode();// 地区标识
						ParamModel paramModel = new ParamModel("/video/list.json?", 0, 20, 0, 0, areaKey);
						mMessage.obj = paramModel;
						mMessage.arg2 = 2;
						mService.send(mMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Message mMessage = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
						ParamModel paramModel = new ParamModel("/video/get_mv_areas.json?");
						mMessage.obj = paramModel;
						mMessage.arg2 = 2;
						mService.send(mMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else if (v.equals(mNetworkSet)) {
				// 网络设置
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				activityStartAndEnd();
			}
		}
	}

	/**
	 * Pressed look for the popup entries: ACTION_DOWN sets the selected background, icon and white
	 * text, and ACTION_UP restores them. Returning false lets the click listener run.
	 */
	private class MyOnTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.mymusic_list_linear_artist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_artist.setBackgroundResource(R.drawable.mymusic_btn_one_sel);
					mMmImage_artist.setBackgroundResource(R.drawable.mymusic_btn_artist_sel);
					mMmText_artist.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_artist.setBackgroundResource(0);
					mMmImage_artist.setBackgroundResource(R.drawable.mymusic_btn_artist);
					mMmText_artist.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_download:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvd.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvd.setBackgroundResource(R.drawable.mymusic_btn_down_sel);
					mMmText_mvd.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvd.setBackgroundResource(0);
					mMmImage_mvd.setBackgroundResource(R.drawable.mymusic_btn_down);
					mMmText_mvd.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_myylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_yList.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_yList.setBackgroundResource(R.drawable.mymusic_btn_mymusic_sel);
					mMmText_yList.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_yList.setBackgroundResource(0);
					mMmImage_yList.setBackgroundResource(R.drawable.mymusic_btn_mymusic);
					mMmText_yList.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionmv:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvc.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvc.setBackgroundResource(R.drawable.mymusic_btn_collectionmv_sel);
					mMmText_mvc.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvc.setBackgroundResource(0);
					mMmImage_mvc.setBackgroundResource(R.drawable.mymusic_btn_collectionmv);
					mMmText_mvc.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_ylistc.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_ylistc.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist_sel);
					mMmText_ylistc.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_ylistc.setBackgroundResource(0);
					mMmImage_ylistc.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist);
					mMmText_ylistc.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_history:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_history.setBackgroundResource(R.drawable.mymusic_btn_three_sel);
					mMmImage_history.setBackgroundResource(R.drawable.mymusic_btn_histroy_sel);
					mMmText_history.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_history.setBackgroundResource(0);
					mMmImage_history.setBackgroundResource(R.drawable.mymusic_btn_histroy);
					mMmText_history.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			}
			return false;
		}
	}
}
