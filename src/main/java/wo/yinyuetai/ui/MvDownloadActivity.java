/*
 * Lists the MV downloads held by DataManager and lets the user pause, resume, play or delete them
 * by talking to a bound background service over Messengers. onCreate shows a loading dialog and
 * binds the service, and onServiceConnected sends this activity's Messenger as replyTo. The
 * service's replies arrive in IncomingHandler, which mostly forwards them, often after a delay, to
 * mHandler to fill, reload or redraw the list. In edit mode, rows are removed from the local
 * videoList copy and their ids are gathered in deleteList; commit sends those ids to the service,
 * and cancel rebuilds the list from DataManager. Before a download resumes, a traffic warning
 * dialog or popup may be shown.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.MvDownloadAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * <p>Title: 下载管理</p>
 */
public class MvDownloadActivity extends Activity {
	// view
	private ImageView titleIV;
	private TextView bottomFirstNTV;
	private TextView bottomSecondNTV;
	private TextView openFirstNTV;
	private TextView openSecondNTV;
	private TextView openThirdNTV;
	private TextView openFourNTV;
	private ImageButton titleEdit;
	private ImageButton titleReturn;
	private ListView mListView;

	/**
	 * Filled on each isShowPop call; mCr keeps the first five characters of the subscriber id read
	 * there.
	 */
	private TelephonyManager tm;
	private String mCr;
	// data
	private List<DownloadMvEntity> videoList = new ArrayList<DownloadMvEntity>();
	/**
	 * Ids removed in edit mode that are still waiting for commit; commit sends them to the service
	 * and cancel clears them.
	 */
	private List<String> deleteList = new ArrayList<String>();
	private MvDownloadAdapter mDownAdapter;
	private RelativeLayout mNoDataLayout;
	private TextView mNoDataText1;
	private TextView mNoDataText2;
	private ImageView mNoDataImage;

	/**
	 * While this is true, mHandler case 3 skips redraws, so progress updates from the service do
	 * not redraw the list during editing.
	 */
	private boolean isEditType = false;
	private LinearLayout editSelectLayout;
	private ImageView allSelectBtn;
	private ImageView deleteSelectBtn;
	private ImageButton commitBtn;
	private ImageButton cancelBtn;
	/**
	 * Posted 200 ms after the service confirms registration, to build the adapter for the first
	 * time.
	 */
	public static final int MSG_SET_CONTENT = 1;
	private ProgressDialog mLoadingDialog;
	private YinyuetaiDialog mDownloadMvDialog;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	private YinyuetaiDialog mLocalFileDialog;
	/**
	 * Set by showYPlayPop and passed to the toasts that report playlist results from the service.
	 */
	private int yToastLocation = 0;
	/**
	 * Sent as replyTo at connection time, so replies from the service are handled by
	 * IncomingHandler on the main thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * Null until onServiceConnected runs; every request in this class goes through it.
	 */
	private Messenger mService;
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();
	/**
	 * Video id that the playlist popup in case 15 adds to a list; set by showYPlayPop.
	 */
	private String addVideoId;
	/**
	 * Kept while it is showing, so repeated start requests reuse one dialog; its buttons set it to
	 * null so the next request builds a new one.
	 */
	private YinyuetaiDialog mNetWarnDialog;
	// pop
	private View mNFreeFlowView;
	private PopupWindow mNFreeFlowPopup;
	private ImageButton mNFreeFlowDownBtn;
	private ImageButton mNFreeFlowPlayBtn;
	private ImageButton mNFreeFlowBtn;
	private ImageButton mNFreeBackBtn;
	private ImageView mNFreeFlowBg;
	private ImageView mNFreeFlowCenter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before the service is bound, because the replies touch these views and
		// mLoadingDialog.
		setContentView(R.layout.mv_download);
		initView();
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
		// onDestroy.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		titleIV = (ImageView) this.findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_catch);
		titleEdit = (ImageButton) this.findViewById(R.id.title_edit);
		titleEdit.setOnClickListener(new MyOnClickListener());
		titleReturn = (ImageButton) this.findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		mListView = (ListView) findViewById(R.id.mydown_mv_listView1);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnItemLongClickListener(new MyOnLongClickListener());
		mNoDataLayout = (RelativeLayout) findViewById(R.id.download_mv_nodata_relativelayout);
		mNoDataLayout.setVisibility(View.GONE);
		mNoDataText1 = (TextView) findViewById(R.id.no_history_data_textView1);
		mNoDataText1.setText(getResources().getString(
				R.string.download_mv_text1));
		mNoDataText2 = (TextView) findViewById(R.id.no_history_data_textView2);
		mNoDataText2.setText(getResources().getString(
				R.string.download_mv_text2));
		mNoDataImage = (ImageView) findViewById(R.id.no_history_data_imageview1);
		mNoDataImage.setImageResource(R.drawable.mymusic_catch_sel);
		editSelectLayout = (LinearLayout) this
				.findViewById(R.id.mv_download_linearlayout3);
		allSelectBtn = (ImageView) this
				.findViewById(R.id.mv_download_all_select);
		allSelectBtn.setOnClickListener(new MyOnClickListener());
		deleteSelectBtn = (ImageView) this
				.findViewById(R.id.mv_download_delete_item);
		deleteSelectBtn.setOnClickListener(new MyOnClickListener());
		commitBtn = (ImageButton) findViewById(R.id.title_edit_commit_btn);
		commitBtn.setVisibility(View.GONE);
		commitBtn.setOnClickListener(new MyOnClickListener());
		cancelBtn = (ImageButton) findViewById(R.id.title_edit_cancel_btn);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new MyOnClickListener());
		// The loading dialog is shown right away and stays up until mHandler handles
		// MSG_SET_CONTENT or case 2.
		mLoadingDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
	}

	/**
	 * Runs on the main thread for each reply from the service. Most cases only schedule a mHandler
	 * message, so list work happens in one place.
	 */
	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				// Registration done: the first fill of the list is delayed 200 ms.
				mHandler.sendEmptyMessageDelayed(MSG_SET_CONTENT, 200);
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				// Thumbnail, start, pause and progress updates all lead to the same 400 ms delayed
				// redraw (case 3), which is skipped in edit mode.
				mHandler.sendEmptyMessageDelayed(3, 400);
			} else if (msg.what == YinyuetaiService.MSG_DEL_MVD) {
				// Deletion confirmed by the service, so the list is reloaded from DataManager and
				// edit mode is left (case 2).
				sendToMessage(2);
			} else if (msg.what == YinyuetaiService.MSG_START_MVD) {
				mHandler.sendEmptyMessageDelayed(3, 400);
			} else if (msg.what == YinyuetaiService.MSG_PAUSE_MVD) {
				mHandler.sendEmptyMessageDelayed(3, 400);

			} else if (msg.what == YinyuetaiService.MSG_UPDATE_MVD) {
				mHandler.sendEmptyMessageDelayed(3, 400);

			} else if (msg.what == YinyuetaiService.MSG_NEW_MYPL) {
				// No toast is shown when the entity is null or its message is empty. Success and
				// failure use different toast helpers at the same position.
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null
						&& !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(),
								yToastLocation, 0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),
								yToastLocation, 0);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_ADDTO_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null
						&& !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(),
								yToastLocation, 0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),
								yToastLocation, 0);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_GET_MYPL) {
				// The service has answered the playlist request made in case 8, so case 15 now
				// opens the add-to-list popup.
				sendToMessage(15);
			} else if (msg.what == YinyuetaiService.MSG_GET_VIDEO_DOWN) {
				// Second step of starting a download: the service returns the video, and its id
				// plus Config.getDefinitionStatus() is sent back as a start request.
				VideoEntity video = (VideoEntity) msg.obj;
				try {
					Message msgService = Message.obtain(null, YinyuetaiService.MSG_START_MVD);
					// 添加视频清晰度标示
					msgService.obj = video.getId()
							+ Config.getDefinitionStatus();
					msgService.arg2 = 14;
					mService.send(msgService);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles all list updates and outgoing playlist requests on the main thread. Cases 2 and 4
	 * use mDownAdapter, which only the non-empty branch of MSG_SET_CONTENT creates.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_CONTENT:
				// An empty download list shows the no-data layout and disables the edit button, so
				// edit mode cannot be entered without rows.
				if (DataManager.getInstance().getDownloadList().size() == 0) {
					mListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mNoDataLayout.setVisibility(View.GONE);
					// Cleared and refilled rather than replaced, so videoList stays the same list
					// object that is handed to the adapter.
					videoList.clear();
					videoList.addAll(DataManager.getInstance()
							.getDownloadList());
					mDownAdapter = new MvDownloadAdapter(MvDownloadActivity.this,
							false, false, videoList);
					mListView.setVisibility(View.VISIBLE);
					mListView.setAdapter(mDownAdapter);
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Reloads after a deletion or an empty commit, then puts the title bar and adapter
			// back into normal mode.
			case 2:// 重新加载数据
				if (DataManager.getInstance().getDownloadList().size() == 0) {
					mListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mListView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					videoList.clear();
					videoList.addAll(DataManager.getInstance()
							.getDownloadList());
					mDownAdapter.setVideoList(videoList);
				}
				// Turns off edit mode in the adapter, even when the list has just become empty.
				mDownAdapter.setType(false);
				mDownAdapter.notifyDataSetChanged();
				// 取消弹出框，恢复原来按钮
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			// Redraw only; the rows are not refetched. mDownAdapter is null if the list was empty
			// at the first fill.
			case 3:
				if (!isEditType) {
					if (mDownAdapter != null) {
						mDownAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Cancelling an edit throws away local removals by copying DataManager's list again.
			// It also clears the adapter's selected-id list and restores the normal title buttons.
			case 4:// 取消编辑删除
				videoList.clear();
				videoList.addAll(DataManager.getInstance().getDownloadList());
				mDownAdapter.setVideoList(videoList);
				mDownAdapter.setType(false);
				mDownAdapter.notifyDataSetChanged();

				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);
				titleEdit.setEnabled(true);
				titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mNoDataLayout.setVisibility(View.GONE);
				mDownAdapter.getList().clear();
				break;
			// First step of the add-to-playlist flow started by showYPlayPop. The service's
			// MSG_GET_MYPL reply comes back through IncomingHandler as case 15.
			case 8:// 获取我的悠听列表
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
					ParamModel param = new ParamModel("/playlist/me.json?", 0,
							20, Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 10;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Cases 10 and 11 only forward msg.obj to the service. Nothing in this class posts
			// them; mHandler is handed to AddYListPopUtil in case 15.
			case 10:// 添加到我的悠听
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 10;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				break;
			case 11:// 删除出我的悠听
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 10;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// The popup is anchored to the title image for addVideoId. Any analytics failure is
			// swallowed so it cannot stop the flow. The loading dialog shown by showYPlayPop is
			// closed here.
			case 15:// 添加到悠视列表
				AddYListPopUtil addYList = new AddYListPopUtil(
						MvDownloadActivity.this, addVideoId, mHandler);
				addYList.addYListPop(titleIV);
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(),
							"Add_PlayList", "MV缓存");
				} catch (Exception e) {
				}

				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 向UI线程发送空类型Message消息
	 * 
	 * @param type
	 */
	public void sendToMessage(int type) {
		// The message is queued, not handled now, so the handler runs after the current click or
		// dialog callback has returned.
		Message message = Message.obtain();
		message.what = type;
		mHandler.sendMessage(message);
	}

	/**
	 * 发送停止状态
	 */
	public void sendPauseStatus(String videoId) {
		// Sends the request only; the UI is updated later, when the service's MSG_PAUSE_MVD reply
		// triggers a redraw.
		try {
			Message msg = Message.obtain(null, YinyuetaiService.MSG_PAUSE_MVD);
			msg.obj = videoId;
			msg.arg2 = 10;
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送开始状态
	 * 
	 * @param videoId
	 */
	public void sendStartStatus(final String videoId) {
		// 判断是否需要流量提醒
		if (Helper.isNeedRemind()) {
			// The title image is used as a fixed anchor for the popup, whatever row was tapped.
			View finalConvertView = titleIV;
			// When a reminder is needed, a true isShowPop shows the free-flow popup instead of the
			// warning dialog. The popup's buttons do not send a download request.
			if (isShowPop()) {
				showNPop(videoId, finalConvertView, 2);
			} else {
				// A new dialog is built only when none is showing, so fast repeated taps do not
				// stack dialogs.
				if (mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
					mNetWarnDialog = new YinyuetaiDialog(
							MvDownloadActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(R.string.point),
							0,
							getResources().getString(
									R.string.net_remind_warn_download),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// On confirm, the service is asked for the video first;
										// the actual start request is sent when MSG_GET_VIDEO_DOWN
										// comes back to IncomingHandler.
										Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_VIDEO_DOWN);
										msg.obj = videoId;
										msg.arg2 = 10;
										mService.send(msg);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									mNetWarnDialog.dismiss();
									mNetWarnDialog.cancel();
									mNetWarnDialog = null;
								}
							}, R.drawable.dialog_commit_selector,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mNetWarnDialog.dismiss();
									mNetWarnDialog.cancel();
									mNetWarnDialog = null;
								}
							}, R.drawable.dialog_cancel_selector, 0);
				}
				// Covers both a newly built dialog and one that was kept but is not currently
				// visible.
				if (!mNetWarnDialog.isShowing()) {
					mNetWarnDialog.show();
				}
			}
		} else {
			// No reminder is needed, so the two-step start (MSG_GET_VIDEO_DOWN, then MSG_START_MVD
			// from IncomingHandler) begins right away.
			try {
				Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_VIDEO_DOWN);
				msg.obj = videoId;
				msg.arg2 = 10;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示校验用户POP
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		// Shows the loading dialog, saves the toast position and video id for the later replies,
		// then starts the playlist fetch in case 8.
		mLoadingDialog.show();
		yToastLocation = yLocation;
		addVideoId = videoId;
		mHandler.sendEmptyMessage(8);
	}

	public void JumpToAccount() {
		// Only sets the slide-up transition for whatever activity change comes next; it starts no
		// activity itself.
		this.overridePendingTransition(R.anim.push_up_in, 0);
	}

	/**
	 * Hooks the service into this activity's Messenger pair once binding succeeds.
	 */
	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);
				Message msg = Message
						.obtain(null, 1);
				// replyTo gives the service a way to send replies back; its MSG_REGISTER_OK reply
				// leads to the first list fill.
				msg.replyTo = mMessenger;
				msg.arg2 = 10;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A dialog from Helper.showFreeDialog is shown whenever Helper.isNetChange returns false.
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
		// 销毁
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
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		// Frees the MV list bitmap cache, ends the service binding made in onCreate and clears
		// drawables from the root view.
		BitmapManager.releaseCache(BitmapManager.getInstance()
				.getMvdListCache());
		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(findViewById(R.id.mvdownload_activity_view));
		System.gc();
	}

	private class MyOnLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The delete menu is offered only outside edit mode, where the event is consumed;
			// otherwise returning false leaves it unconsumed.
			if (!mDownAdapter.isType()) {
				String[] items = new String[] { "删除该MV" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MvDownloadActivity.this);
				// position indexes DataManager's list directly, which only matches the row when
				// the shown list is an unchanged copy of it.
				builder.setTitle(DataManager.getInstance().getDownloadList()
						.get(position).getVideoEntity().getTitle());
				builder.setCancelable(true);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One id is wrapped in a list so the request has the same shape as a bulk
						// delete, and the MSG_DEL_MVD reply reloads through case 2.
						List<String> longList = new ArrayList<String>();
						longList.add(DataManager.getInstance()
								.getDownloadList().get(position)
								.getVideoEntity().getId());
						try {
							Message msg = Message.obtain(null, YinyuetaiService.MSG_DEL_MVD);
							msg.obj = longList;
							msg.arg2 = 10;
							mService.send(msg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
				builder.create().show();
				return true;
			}
			return false;
		}
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Taps are ignored while the adapter is in edit mode; edit mode also removes this
			// listener.
			if (!mDownAdapter.isType()) {
				DownloadMvEntity entity = DataManager.getInstance()
						.getDownloadList().get(position);
				// downloadType is 1 when the id ends in d or u, otherwise 0; for example "123u"
				// gives 1 and "123" gives 0. It is passed to the player as "downloadtype".
				int downloadType = 0;
				// id以d或u结尾时为1
				if (entity.getVideoEntity().getId().endsWith("d")
						|| entity.getVideoEntity().getId().endsWith("u")) {
					downloadType = 1;
				}
				if (entity == null || entity.getVideoEntity().getId().equals("0")) {
					// do nothing
				} else {
					// Load status 1 sends a pause request, 2 starts the download (possibly after
					// the traffic warning), and 3 plays the video. Any other status does nothing.
					if (entity.getLoadStatus() == 1) {
						sendPauseStatus(entity.getVideoEntity().getId());
					} else if (entity.getLoadStatus() == 2) {
						sendStartStatus(entity.getVideoEntity().getId());
					} else if (entity.getLoadStatus() == 3) {
						if (!Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
							// 切换没存卡提示
							Helper.DisplayToastAgain(
									getResources().getString(
											R.string.without_sdcard_playvideo),
									1, 1);
						} else {
							playDownloadVideo(entity, position, downloadType);
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * 点击播放本地视频
	 */
	public void playDownloadVideo(final DownloadMvEntity entity,
			final int position, final int definitionType) {
		// The suffix type is the id's last character when the id contains d or u; for example
		// "123d" gives "d". Otherwise it is empty.
		String loadId = entity.getVideoEntity().getId();
		String type = "";
		if (loadId.contains("d") || loadId.contains("u")) {
			type = loadId.substring(loadId.length() - 1);
		}
		// First try the name made from the encoded "title-artist" plus the suffix and ".mp4" under
		// VIDEO_LOAD_PATH. If that file is missing, fall back to artist name plus suffix.
		String videoName = StringUtils.encode(entity.getVideoEntity().getTitle()
				+ "-" + entity.getVideoEntity().getArtistName())
				+ Helper.getSuffix(type) + ".mp4";
		String uriStr = Config.VIDEO_LOAD_PATH + videoName;
		File file = new File(uriStr);
		if (!file.exists()) {
			videoName = entity.getVideoEntity().getArtistName()
					+ Helper.getSuffix(type) + ".mp4";
			file = new File(Config.VIDEO_LOAD_PATH + videoName);
		}
		// A finished download whose file exists and is not empty is played. A finished download
		// with a missing or empty file gets a dialog. An unfinished download is played anyway.
		if (DataManager.getInstance().isLoadFinish(
				entity.getVideoEntity().getId())) {
			if (file.exists() && file.length() > 0) {
				// Both branches start VideoPlayerActivity with the same extras.
				if (Config.isNeedSysMedia()) {
					Intent intent = new Intent();
					intent.setClass(MvDownloadActivity.this,
							VideoPlayerActivity.class);
					intent.putExtra("videoId", entity.getVideoEntity().getId());
					intent.putExtra("downloadtype", definitionType);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(MvDownloadActivity.this,
							VideoPlayerActivity.class);
					intent.putExtra("videoId", entity.getVideoEntity().getId());
					intent.putExtra("downloadtype", definitionType);
					startActivity(intent);
				}
			} else {
				// The confirm button sends the row's id to the service as a single id. The other
				// button opens the same delete menu as a long press, sending a one-id list. Both
				// look up the id by position in DataManager's list.
				mLocalFileDialog = new YinyuetaiDialog(
						MvDownloadActivity.this,
						R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title),
						0,
						getResources().getString(
								R.string.mvdownload_localfile_delete),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String videoId = DataManager.getInstance()
										.getDownloadList().get(position)
										.getVideoEntity().getId();
								try {
									Message msg = Message
											.obtain(null, 85);
									msg.obj = videoId;
									msg.arg2 = 10;
									mService.send(msg);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								mLocalFileDialog.dismiss();
								mLocalFileDialog.cancel();
							}
						}, R.drawable.dialog_input_commit_selector,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String[] items = new String[] { "删除该MV" };
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MvDownloadActivity.this);
								builder.setTitle(DataManager.getInstance()
										.getDownloadList().get(position)
										.getVideoEntity().getTitle());
								builder.setCancelable(true);
								builder.setItems(items,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												List<String> longList = new ArrayList<String>();
												longList.add(DataManager
														.getInstance()
														.getDownloadList()
														.get(position)
														.getVideoEntity()
														.getId());
												try {
													Message msg = Message
															.obtain(null, 21);
													msg.obj = longList;
													msg.arg2 = 10;
													mService.send(msg);
												} catch (RemoteException e) {
													e.printStackTrace();
												}
											}
										});
								builder.create().show();
								mLocalFileDialog.dismiss();
								mLocalFileDialog.cancel();
							}
						}, R.drawable.dialog_cancel_selector, 0);
				if (!mLocalFileDialog.isShowing()) {
					mLocalFileDialog.show();
				}
			}
		} else {
			// 正在下载的播放
			Intent intent = new Intent();
			intent.setClass(MvDownloadActivity.this, VideoPlayerActivity.class);
			intent.putExtra("videoId", entity.getVideoEntity().getId());
			intent.putExtra("downloadtype", definitionType);
			startActivity(intent);
		}
	}

	public void activityStartAndEnd() {
		// Turns off the transition animation for the current activity change.
		this.overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode asks before leaving edit mode; confirming does the same reset as the
		// cancel button. Back otherwise closes the activity. Back, home and menu are consumed;
		// other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 编辑模式下返回时提示取消编辑
			if (mDownAdapter != null && mDownAdapter.isType()) {
				mDownloadMvDialog = new YinyuetaiDialog(MvDownloadActivity.this, R.style.InputDialogStyle, 
						getResources().getString(R.string.playhistory_dialog_title),
						0, getResources().getString(R.string.warning_dialog_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendToMessage(4);
								mDownloadMvDialog.dismiss();
								mDownloadMvDialog.cancel();
								mDownloadMvDialog = null;
								isEditType = false;
								deleteList.clear();
								mListView.setOnItemClickListener(new MyOnItemClickListener());
								mListView.setOnItemLongClickListener(new MyOnLongClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDownloadMvDialog.dismiss();
								mDownloadMvDialog.cancel();
								mDownloadMvDialog = null;
							}
						}, R.drawable.dialog_cancel_selector, 0);
				if (!mDownloadMvDialog.isShowing()) {
					mDownloadMvDialog.show();
				}
			} else {
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return false;
	}

	/**
	 * 按钮点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each button is told apart by reference equality against the saved fields, since one
			// listener class serves them all.
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(titleEdit)) {// 进入编辑模式
				titleEdit.setEnabled(false);
				if (mDownAdapter != null) {
					mDownAdapter.getList().clear();
				}
				isEditType = true;
				mListView.setOnItemClickListener(null);
				mListView.setOnItemLongClickListener(null);
				mDownAdapter.setType(true);
				mDownAdapter.setAllSelect(false);
				mDownAdapter.notifyDataSetChanged();

				editSelectLayout.setVisibility(View.VISIBLE);
				titleReturn.setVisibility(View.GONE);
				titleEdit.setVisibility(View.GONE);
				commitBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (v.equals(commitBtn)) {// 编辑提交
				// The button is re-enabled right after show() returns, since the dialog does not
				// block; disabling it only guards against taps during its construction.
				commitBtn.setEnabled(false);
				mDownloadMvDialog = new YinyuetaiDialog(MvDownloadActivity.this, R.style.InputDialogStyle, 
						getResources().getString(R.string.playhistory_dialog_title),
						0, getResources().getString(R.string.warning_dialog_commit), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Ids are only sent to the service when something was removed; the
								// service's MSG_DEL_MVD reply then reloads through case 2. With
								// nothing removed, case 2 is posted directly to leave edit mode.
								if (deleteList.size() > 0) {
									try {
										Message msg = Message.obtain(null, YinyuetaiService.MSG_DEL_MVD);
										msg.obj = deleteList;
										msg.arg2 = 10;
										mService.send(msg);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									mDownAdapter.getList().clear();
								} else {
									sendToMessage(2);
								}
								if (mDownloadMvDialog != null) {
									mDownloadMvDialog.dismiss();
									mDownloadMvDialog.cancel();
									mDownloadMvDialog = null;
								}
								isEditType = false;
								mListView.setOnItemClickListener(new MyOnItemClickListener());
								mListView.setOnItemLongClickListener(new MyOnLongClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mDownloadMvDialog != null) {
									mDownloadMvDialog.dismiss();
									mDownloadMvDialog.cancel();
									mDownloadMvDialog = null;
								}
							}
						}, R.drawable.dialog_cancel_selector, 0);
				if (!mDownloadMvDialog.isShowing()) {
					mDownloadMvDialog.show();
				}
				commitBtn.setEnabled(true);
			
			} else if (v.equals(cancelBtn)) {// 取消编辑
				// Confirming cancel posts case 4, which rebuilds videoList from DataManager and
				// brings back any rows removed in this session.
				mDownloadMvDialog = new YinyuetaiDialog(MvDownloadActivity.this, R.style.InputDialogStyle, 
						getResources().getString(R.string.playhistory_dialog_title),
						0, getResources().getString(R.string.warning_dialog_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendToMessage(4);
								if (mDownloadMvDialog != null) {
									mDownloadMvDialog.dismiss();
									mDownloadMvDialog.cancel();
									mDownloadMvDialog = null;
								}
								isEditType = false;
								deleteList.clear();
								mListView.setOnItemClickListener(new MyOnItemClickListener());
								mListView.setOnItemLongClickListener(new MyOnLongClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mDownloadMvDialog != null) {
									mDownloadMvDialog.dismiss();
									mDownloadMvDialog.cancel();
									mDownloadMvDialog = null;
								}
							}
						}, R.drawable.dialog_cancel_selector, 0);
				if (!mDownloadMvDialog.isShowing()) {
					mDownloadMvDialog.show();
				}
			} else if (v.equals(allSelectBtn)) {// 全选点击
				// Toggles the selection. Deselect empties the id list. Select fills it with every
				// shown row's id; for example, 3 rows give 3 ids. Nothing happens when there are
				// no rows.
				if (mDownAdapter.isAllSelect()) {
					mDownAdapter.setAllSelect(false);
					mDownAdapter.notifyDataSetChanged();
					mDownAdapter.getList().clear();
				} else {
					if (mDownAdapter.getVideoList().size() > 0) {
						mDownAdapter.setAllSelect(true);
						List<DownloadMvEntity> entityList = new ArrayList<DownloadMvEntity>();
						List<String> strList = new ArrayList<String>();
						mDownAdapter.getList().clear();
						entityList.addAll(mDownAdapter.getVideoList());
						int listSize = entityList.size();
						for (int i = 0; i < listSize; i++) {
							strList.add(entityList.get(i).getVideoEntity()
									.getId());
						}
						mDownAdapter.setList(strList);
						mDownAdapter.notifyDataSetChanged();
					}
				}
			} else if (v.equals(deleteSelectBtn)) {// 删除点击
				// Removes the selected rows from the local list only and records their ids in
				// deleteList; the service hears of them only on commit.
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				List<String> list = mDownAdapter.getList();
				// 从列表中移除选中项，提交时统一删除
				for (int i = 0; i < list.size(); i++) {
					String videoId = list.get(i);
					for (int j = 0; j < videoList.size(); j++) {
						if (videoList.get(j).getVideoEntity().getId()
								.equals(videoId)) {
							videoList.remove(j);
							deleteList.add(videoId);
						}
					}
				}

				// If every row was removed, the no-data layout replaces the list, even though the
				// edit buttons stay shown until commit or cancel.
				if (videoList.size() == 0) {
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
					mListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
				} else {
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mDownAdapter.setVideoList(videoList);
					mDownAdapter.setAllSelect(false);
					mDownAdapter.getList().clear();
					mDownAdapter.notifyDataSetChanged();
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			}
		}
	}

	/**
	 * Returns true only when the subscriber id is not empty, its first five characters equal
	 * "46001", and Config.getAccountStatus() is 3. substring(0, 5) needs an id of at least five
	 * characters.
	 */
	private boolean isShowPop() {
		tm = (TelephonyManager) CustomApplication.getMyApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (!StringUtils.isEmpty(tm.getSubscriberId())) {
			mCr = tm.getSubscriberId().substring(0, 5);
			if ("46001".equals(mCr)
					&& Config.getAccountStatus() == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A new popup is built on each call, so the isShowing check applies to that new instance
	 * before it is centred on the anchor view.
	 */
	private void showNPop(String videoNId, View convertView, int flag) {
		initRemindFreeFlowPop(flag, videoNId);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * The four buttons are looked up in the popup's content view so MyOnNClickListener can match
	 * clicks against them by reference.
	 */
	private void initRemindFreeFlowPop(int pos, String videoNId) {
		mNFreeFlowPopup = Helper.freeFlowPopup(this, pos, new MyOnNClickListener(videoNId));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	private class MyOnNTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false, so the touch is never consumed and normal click handling goes on.
			v.getId();
			return false;
		}

	}

	/**
	 * Each button closes the popup if it is showing; the free-flow button also opens
	 * FreeFlowActivity. None of them sends a download request.
	 */
	private class MyOnNClickListener implements View.OnClickListener {
		private String videoId;

		public MyOnNClickListener(String vid) {
			videoId = vid;
		}

		@Override
		public void onClick(View v) {
			if (v.equals(mNFreeBackBtn)) {// 返回按钮点击事件
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			} else if (v.equals(mNFreeFlowBtn)) {// 购买流量包按钮点击事件
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				// 跳转到流量包
				Intent intent = new Intent();
				intent.setClass(MvDownloadActivity.this, FreeFlowActivity.class);
				startActivity(intent);
			} else if (v.equals(mNFreeFlowPlayBtn)) {// 免流量播放
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			} else if (v.equals(mNFreeFlowDownBtn)) {// 免流量下载
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			}
		}
	}
}
