/*
 * Shows the signed-in user's subscribed-MV list, which it loads through YinyuetaiService over a
 * Messenger channel. onCreate builds the views, shows the loading dialog and binds the service;
 * onServiceConnected registers mMessenger as the reply target. Replies arrive in IncomingHandler,
 * which parses them and posts local codes to mHandler; mHandler updates the layouts, the adapter
 * and the dialogs, and sends further requests. Loaded data is held in the DataManager singleton,
 * so the adapter, item clicks and load-more all read the same DataEntity. Adding a video to a
 * playlist runs showYPlayPop, then case 8, then the service reply, then case 15.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.DataEntity;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.LoadDataParam;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.SimpleDataEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.MySubscribeMVAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 我的订阅 
 * 
 */
public class MySubscribeMVActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn, titleSubscribeArtist;
	private MySubscribeMVAdapter mSubscribeMVAdapter;
	private PullToLoadListView mListView;
	private ListView mActualListView;
	private ProgressDialog mLoadingDialog;
	/**
	 * Null until onServiceConnected runs; every request in mHandler sends through it.
	 */
	private Messenger mService;
	private RelativeLayout mNoNetLayout, mNoDataLayout;
	private ImageView mNoDataImage, mNoDataBigImage, mNetworkTry, mNetworkSet;
	private TextView mNoDataText1, mNoDataText2, mNoDataText3;
	/**
	 * Vertical toast offset saved by showYPlayPop and reused for the playlist result toasts.
	 */
	private int yToastLocation = 0;
	/**
	 * addVideoId is the video passed to the add-to-playlist popup in case 15; jsonStr holds the
	 * last raw reply.
	 */
	private String jsonStr = "", addVideoId;
	private YinyuetaiDialog mErrorDialog;
	/**
	 * Shared between IncomingHandler, which fills it, and case 12, which reads it.
	 */
	private ErrorEntity mErrorEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mysubscribe_mv);

		initView();

		// 绑定Service
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// Data loading does not start here; it waits for the MSG_REGISTER_OK reply that follows
		// onServiceConnected.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// 标题
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_mysubscribe_mv);

		titleReturn = (ImageButton) findViewById(R.id.title_mymusic_btn);
		titleReturn.setBackgroundResource(R.drawable.back_btn_selector);
		titleReturn.setOnClickListener(new MyOnClickListener());

		titleSubscribeArtist = (ImageButton) findViewById(R.id.title_search);
		titleSubscribeArtist.setBackgroundResource(R.drawable.title_subscribe_artist_btn_selector);
		titleSubscribeArtist.setOnClickListener(new MyOnClickListener());

		// 列表
		mSubscribeMVAdapter = new MySubscribeMVAdapter(this);
		mListView = (PullToLoadListView) findViewById(R.id.mysubscribe_mv_pullto_refresh_ListView);
		// Stays hidden until case 2 has data to show, so the loading dialog is the only thing
		// visible at first.
		mListView.setVisibility(View.GONE);
		mActualListView = mListView.getRefreshableView();
		mActualListView.setAdapter(mSubscribeMVAdapter);
		mActualListView.setOnItemClickListener(new MyOnItemListener());

		// 刷新
		mListView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull gestures are rejected without a network; onRefreshComplete is still called
				// so the pull indicator does not stay stuck.
				ConnectivityManager manager = (ConnectivityManager) MySubscribeMVActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// 下拉为刷新，上拉为加载更多
					if (mListView.getScrollY() < 0) {
						sendToMessage(5);
					} else {
						sendToMessage(6);
					}
				} else {
					Helper.DisplayToastAgain(getResources().getString(R.string.no_network_state), 0, 1);
					mListView.onRefreshComplete();
				}
			}
		});

		mNoNetLayout = (RelativeLayout) findViewById(R.id.mysubscribe_mv_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());

		// 数据为空的时候启用
		mNoDataLayout = (RelativeLayout) findViewById(R.id.mysubscribe_mv_nodata_relativelayout);
		mNoDataLayout.setVisibility(View.GONE);
		mNoDataText1 = (TextView) findViewById(R.id.no_history_data_textView1);
		mNoDataText1.setText(getResources().getString(R.string.subscribe_mv_nodata_text1));
		mNoDataText1.setVisibility(View.GONE);
		mNoDataText2 = (TextView) findViewById(R.id.no_history_data_textView2);
		mNoDataText2.setText(getResources().getString(R.string.subscribe_mv_nodata_text2));
		mNoDataText3 = (TextView) findViewById(R.id.no_history_data_textView3);
		mNoDataText3.setVisibility(View.GONE);
		mNoDataImage = (ImageView) findViewById(R.id.no_history_data_imageview1);
		mNoDataImage.setVisibility(View.GONE);

		// loading
		mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
		// Shown immediately and dismissed by cases 1, 2, 12, 15, 17 and by case 6 when nothing is
		// left to load.
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves all four buttons and tells them apart by identity.
			if (v.equals(titleReturn)) {
				MySubscribeMVActivity.this.finish();
			} else if (v.equals(titleSubscribeArtist)) {
				Intent intent = new Intent();
				intent.setClass(MySubscribeMVActivity.this, MySubscribeArtistActivity.class);
				MySubscribeMVActivity.this.startActivity(intent);
			} else if (v.equals(mNetworkTry)) {
				// Retry repeats the initial load path (case 3), 200 ms later.
				mHandler.sendEmptyMessageDelayed(3, 200);
			} else if (v.equals(mNetworkSet)) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
			// Runs after every click, including finish and the settings screen, so no transition
			// animation plays.
			activityStartAndEnd();
		}

	}

	private class MyOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// 列表第一项为刷新头，数据下标需减一
				SimpleDataEntity itemDataEntity = (SimpleDataEntity) DataManager.getInstance().getDataEntity().getData().get(position - 1);
				if (itemDataEntity != null && !StringUtils.isEmpty(itemDataEntity.getId())) {
					try {
						// Analytics failures are swallowed so they never block the navigation
						// below.
						MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_MVDetail", "MV");
					} catch (Exception e) {
					}
					Intent mIntent = new Intent();
					mIntent.putExtra("videoId", itemDataEntity.getId());
					mIntent.setClass(MySubscribeMVActivity.this, MvDetailActivity.class);
					MySubscribeMVActivity.this.startActivity(mIntent);
					MySubscribeMVActivity.this.overridePendingTransition(R.anim.push_left_in, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives replies from the service through mMessenger and translates them into mHandler
	 * codes.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				// Service绑定成功，开始加载数据
				mHandler.sendEmptyMessageDelayed(3, 200);
			} else if (msg.what == YinyuetaiService.MSG_LOAD_NET_DATA) {
				jsonStr = (String) msg.obj;
				// The service sends the string ERROR_CON in place of a body when the connection
				// failed; this shows the no-network layout.
				if ("ERROR_CON".equals(jsonStr)) {
					sendToMessage(1);
				} else {
					// 解析Json
					Gson gson = new Gson();
					try {
						JSONObject json = new JSONObject(jsonStr);
						// A body containing error_code is an error object, not a list, and is
						// routed to the error dialog.
						if (json.has("error_code")) {
							mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
							sendToMessage(12);
						} else {
							DataEntity dataEntity = gson.fromJson(jsonStr, DataEntity.class);
							if (dataEntity != null) {
								// A list is accepted only if it has items and a non-zero total;
								// otherwise the empty layout (case 17) is shown.
								if (dataEntity.getData().size() != 0 && dataEntity.getTotalCount() != 0) {
									// 把获得的DataEntity存入数据管理类中
									DataManager.getInstance().setDataEntity(dataEntity);
									// 本地数据保存成功
									try {
										// Asks the service to fetch thumbnails for the stored
										// entities; MSG_UPDATE_THUMB replies then trigger redraws.
										Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_SUBSCRIBE_PIC);
										msgs.arg2 = 27;
										mService.send(msgs);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									// 列表更新
									mHandler.sendEmptyMessageDelayed(2, 200);
								} else {
									sendToMessage(17);
								}
							} else {
								sendToMessage(1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON is treated like a network failure and shows the
						// no-network layout.
						sendToMessage(1);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				Message message = Message.obtain();
				message.what = 7;
				// Waits 800 ms before redrawing so that several thumbnail updates can land before
				// the list refreshes.
				mHandler.sendMessageDelayed(message, 800);
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				sendToMessage(1);
			} else if (msg.what == YinyuetaiService.MSG_NEW_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {

					if (mMsgEntity.isSuccess()) {
						// Success and failure use different toast helpers but the same location
						// chosen in showYPlayPop.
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
				mErrorEntity = DataManager.getInstance().getErrorEntity();
				if (mErrorEntity != null) {
					sendToMessage(12);
				}
			} else if (msg.what == YinyuetaiService.MSG_GET_MYPL) {
				// The service has answered the playlist request; case 15 now opens the popup.
				sendToMessage(15);
			}
		}

	}

	/**
	 * 给Handler发送消息
	 * 
	 * @param what
	 */
	public void sendToMessage(int what) {
		Message message = Message.obtain();
		message.what = what;
		mHandler.sendMessage(message);
	}

	/**
	 * 调用这个方法Activity只有切换的时候动画才会没有
	 */
	public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}

	/**
	 * 上推进入动画
	 * */
	public void JumpToAccount() {
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	/**
	 * 显示加入播放列表的弹窗
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		// Shows loading, stores the video and toast offset, then case 8 asks the service for the
		// user's playlists; the popup itself only appears in case 15 after the reply.
		mLoadingDialog.show();
		yToastLocation = yLocation;
		addVideoId = videoId;
		mHandler.sendEmptyMessage(8);
	}

	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// Registration must precede any load request; msg.replyTo tells the service where
				// to send MSG_REGISTER_OK and data replies.
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 27;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Losing the service shows the no-network layout, since no more data can arrive.
			sendToMessage(1);
		}
	}

	/**
	 * Created during instance construction, so IncomingHandler is bound to the main looper.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the list shortly after the activity becomes visible again, e.g. on returning
		// from the detail screen.
		mHandler.sendEmptyMessageDelayed(7, 100);

		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}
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
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
		// Closes the dialog opened by Helper.showFreeDialog so it does not outlive the paused
		// activity.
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

		// Unbinding ends the Messenger channel; releasing the subscribe image cache and unbinding
		// drawables frees the bitmaps this screen used.
		unbindService(mMyServiceConnection);
		// 清除图片缓存
		BitmapManager.releaseCache(BitmapManager.getInstance().getMySubscribeCache());
		// 系统回收
		Helper.unbindDrawables(findViewById(R.id.mysubscribe_activity_view));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes only on its first press, not on key repeat; HOME and MENU are consumed;
		// every other key returns false and is left unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
		}

		return result;
	}

	/**
	 * 列表更新
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 网络没有正常连接
				case 1:
					mNoNetLayout.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;

				// 数据加载完成，显示列表
				case 2:
					mNoNetLayout.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.GONE);
					DataEntity dataEntity = DataManager.getInstance().getDataEntity();
					// The adapter count drives both how many rows appear and the offset used by
					// load-more in case 6.
					mSubscribeMVAdapter.setCount(dataEntity.getData().size());
					mHandler.sendEmptyMessageDelayed(7, 1000);
					// Marks notifications as read, which stops case 3 from clearing cached data on
					// the next load.
					DataManager.getInstance().setNotificationUnreadCount("0");
					mListView.onRefreshComplete();
					mListView.setVisibility(View.VISIBLE);
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;

				// 首次加载，有未读通知时重新请求
				case 3:
					mLoadingDialog.show();
					// Cached data is kept unless unread notifications exist, in which case it is
					// cleared before the fresh request for the first 20 entries.
					if (!("0").equals(DataManager.getInstance().getNotificationUnreadCount())) {
						DataManager.getInstance().clearDataEntity();
					}
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
						ParamModel param = new ParamModel("/box/subscribe/me.json?", 0, 20,
								Config.getAccess_token());
						LoadDataParam dataParam = new LoadDataParam(UrlHelper.getUrl(param), true, "GET");
						msgs.obj = dataParam;
						msgs.arg2 = 27;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;

				// 刷新列表显示
				case 7:
					if (mSubscribeMVAdapter != null) {
						mSubscribeMVAdapter.notifyDataSetChanged();
					}
					break;

				// 下拉刷新
				case 5:
					// A pull-down always discards the current data and requests the first page
					// again (offset 0, 20 items).
					DataManager.getInstance().clearDataEntity();
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
						ParamModel param = new ParamModel("/box/subscribe/me.json?", 0, 20,
								Config.getAccess_token());
						LoadDataParam dataParam = new LoadDataParam(UrlHelper.getUrl(param), true, "GET");
						msgs.obj = dataParam;
						msgs.arg2 = 27;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;

				// 加载更多
				case 6:
					int count = mSubscribeMVAdapter.getCount();
					// Uses the adapter count as the next offset: with 20 shown and a total of 35,
					// it requests offset 20 with a page size of 20; with 35 shown and a total of
					// 35, no request is sent and the refresh just completes.
					if (DataManager.getInstance().getDataEntity().getTotalCount() != count) {
						try {
							Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
							ParamModel param = new ParamModel("/box/subscribe/me.json?", count,
									20, Config.getAccess_token());
							LoadDataParam dataParam = new LoadDataParam(UrlHelper.getUrl(param), true, "GET");
							msgs.obj = dataParam;
							msgs.arg2 = 27;
							mService.send(msgs);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						mListView.onRefreshComplete();
						mLoadingDialog.dismiss();
						mLoadingDialog.cancel();
					}
					break;

				// 没有数据
				case 17:
					mNoNetLayout.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;

				// 显示错误信息
				case 12:
					// mErrorEntity is set in IncomingHandler just before case 12 is posted; for
					// message 403 from the service it is the error that the service stored.
					String errorCode = mErrorEntity.getError_code();
					String displayMsg = mErrorEntity.getDisplay_message();
					// For error code 20008 the activation status is cleared and a two-button
					// dialog appears that cannot be cancelled by back; other codes show the
					// server's display message.
					if (errorCode.equals("20008")) {
						Config.setActivateStatus(false);
						mErrorDialog = new YinyuetaiDialog(MySubscribeMVActivity.this, R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title), 0, getResources()
										.getString(R.string.dialog_thisphone_nofreeflow), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Finishes this screen, opens FreeFlowRelatedActivity and
										// pauses downloads before closing the dialog.
										MySubscribeMVActivity.this.finish();
										Intent intent = new Intent();
										intent.setClass(MySubscribeMVActivity.this, FreeFlowRelatedActivity.class);
										MySubscribeMVActivity.this.startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.accountset_activate_btn_selector, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
										// Dismissing first and then calling Helper.enterInit
										// leaves this activity in place.
										Helper.enterInit(MySubscribeMVActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector, 0);
						mErrorDialog.setCancelable(false);
						mErrorDialog.show();
					} else {
						// Both buttons here only close the dialog.
						mErrorDialog = new YinyuetaiDialog(MySubscribeMVActivity.this, R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title), 0, displayMsg,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_cancel_selector, View.GONE);
						mErrorDialog.show();
					}
					// Whatever triggered the failed request, the pull indicator and loading dialog
					// are ended here.
					mListView.onRefreshComplete();
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;
					
				// 请求我的播放列表
				case 8:
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
						// Requests the first 20 of the user's playlists; the reply returns as
						// MSG_GET_MYPL in IncomingHandler.
						ParamModel param = new ParamModel("/playlist/me.json?", 0, 20, Config.getAccess_token());
						msgs.obj = param;
						msgs.arg2 = 27;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;

				// 转发给Service处理
				case 10:
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
						// Relays msg.obj to the service unchanged; case 11 does the same with
						// MSG_ADDTO_MYPL, and the results come back as toasts.
						msgs.obj = msg.obj;
						msgs.arg2 = 27;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;

				// 转发给Service处理
				case 11:
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
						msgs.obj = msg.obj;
						msgs.arg2 = 27;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
					
				// 显示加入播放列表弹窗
				case 15:
					// mHandler is handed to the popup, so it can post back into this switch; the
					// popup is anchored on the title image.
					AddYListPopUtil addYList = new AddYListPopUtil(MySubscribeMVActivity.this, addVideoId, mHandler);
					addYList.addYListPop(titleIV);
					try {
						MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Add_PlayList", "我的订阅列表");
					} catch (Exception e) {
					}
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;

				// Unknown codes, including any the service side might reuse, are ignored.
				default:
					break;
			}
		}
	};
}
