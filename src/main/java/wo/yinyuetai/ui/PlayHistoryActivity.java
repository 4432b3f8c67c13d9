/*
 * Shows the MV play history held by DataManager and keeps it in step with YinyuetaiService over
 * Messenger IPC. onCreate builds the views, shows a loading dialog and binds the service. On
 * connection the activity registers mMessenger as its reply channel. Service replies reach
 * IncomingHandler, which turns them into small local codes for mHandler; mHandler updates the list
 * or empty state on the main thread, or forwards user requests such as clearing history or adding
 * to a Y playlist back to the service. Every request sent from this screen carries arg2 = 12.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.PlayHistoryMvAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 类名称：PlayHistoryActivity
 * 内容摘要：负责显示MV播放记录的类
 */
public class PlayHistoryActivity extends Activity {

	/**
	 * Equals local code 1, so the delayed message posted after registration runs case 1 of
	 * mHandler.
	 */
	public static final int MSG_SET_CONTENT = 0x01;

	private ImageButton titleReturn, titleDeleteAll;
	private ImageView titleIV;
	/**
	 * Null until onServiceConnected runs, and every send in mHandler and the long-press dialog
	 * uses it without a null check, so those paths need the binding to be complete.
	 */
	private Messenger mService;
	private ListView mListView;
	/**
	 * Created only in case 1 when the history is non-empty, so it stays null while the empty state
	 * is shown.
	 */
	private PlayHistoryMvAdapter mPlayHistoryAdapter;
	private ProgressDialog mLoadingDialog;
	// 清空记录提示框
	private YinyuetaiDialog mPlayHisDelDialog;
	/**
	 * Set by showYPlayPop and used as the Y offset of the toasts shown for MSG_NEW_MYPL and
	 * MSG_ADDTO_MYPL replies.
	 */
	private int yToastLocation = 0;// 添加到Y播列表 提示框的Y位置
	private String addVideoId;// 添加到Y播列表的视频ID
	private RelativeLayout mNoDataLayout;
	private TextView mNoDataText1;
	private TextView mNoDataText2;
	private TextView mNoDataText3;
	private ImageView mNoDataImage;

	// 网络切换提示框
	private YinyuetaiDialog mFreeFlowStatusDialog;

	/**
	 * Passed as replyTo at registration, so every service reply lands in IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, whose findViewById calls need this layout inflated.
		this.setContentView(R.layout.playhistory);// 初始化播放记录的View
		initView();

		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; the matching unbindService is
		// in onDestroy.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Codes 1 to 5 redraw the screen, 8 to 11 forward a request to the service, and 15 opens the
	 * add-to-list popup; any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Message msgs = null;
			switch (msg.what) {
			// Reached 200 ms after the service confirms registration. It builds a fresh adapter
			// over DataManager's list, or shows the empty layout and disables clear-all, and then
			// closes the loading dialog opened in initView.
			case 1:
				if (DataManager.getInstance().getPlayHistroyList().size() == 0) {// 没有数据时的显示
					mNoDataLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					titleDeleteAll.setEnabled(false);
					titleDeleteAll
							.setBackgroundResource(R.drawable.playhistory_nodata_delbtn);
				} else {
					titleDeleteAll.setEnabled(true);
					titleDeleteAll
							.setBackgroundResource(R.drawable.playhistory_delete_selector);
					mNoDataLayout.setVisibility(View.GONE);
					mPlayHistoryAdapter = new PlayHistoryMvAdapter(
							PlayHistoryActivity.this);
					mListView.setVisibility(View.VISIBLE);
					mListView.setAdapter(mPlayHistoryAdapter);
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Shows the empty layout if the list is empty and closes the loading dialog, but
			// leaves the clear-all button as it was.
			case 2:
				if (DataManager.getInstance().getPlayHistroyList().size() == 0) {
					mNoDataLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Runs after the service confirms clear-all. It does not re-check the list size before
			// showing the empty state.
			case 3:
				// 清空列表
				titleDeleteAll.setEnabled(false);
				titleDeleteAll
						.setBackgroundResource(R.drawable.playhistory_nodata_delbtn);
				// As in cases 1 and 4, the emptied list gives way to the no-data layout.
				mNoDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				break;
			// Runs after the service confirms a single deletion. The list size is read again, so
			// deleting the last entry switches to the same empty state as clear-all.
			case 4:
				// 清空某条记录
				if (DataManager.getInstance().getPlayHistroyList().size() == 0) {
					// 记录全删掉了
					mNoDataLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					titleDeleteAll.setEnabled(false);
					titleDeleteAll
							.setBackgroundResource(R.drawable.playhistory_nodata_delbtn);
				} else {
					// Guard needed because the adapter exists only if case 1 found entries.
					if (mPlayHistoryAdapter != null) {
						mPlayHistoryAdapter.notifyDataSetChanged();
					}
					mListView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
				}
				break;
			// Triggered by MSG_UPDATE_THUMB so rows redraw with newly loaded thumbnails.
			case 5:
				if (mPlayHistoryAdapter != null) {
					mPlayHistoryAdapter.notifyDataSetChanged();
				}
				break;
			case 8:
				// 加到Y播列表
				try {
					// Asks for the user's playlists with the stored access token. The MSG_GET_MYPL
					// reply becomes local code 15, which opens the popup for addVideoId.
					msgs = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
					msgs.obj = new ParamModel("/playlist/me.json?", 0, 20,
							Config.getAccess_token());
					msgs.arg2 = 12;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 9:
				// 清空播放记录
				try {
					// Posted by the confirm button of the clear-all dialog, which leaves msg.obj
					// unset, so null is forwarded. The MSG_DELALL_PLAYHIS reply becomes local code
					// 3.
					msgs = Message.obtain(null, YinyuetaiService.MSG_DELALL_PLAYHIS);
					msgs.obj = msg.obj;
					msgs.arg2 = 12;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 10:
				// 删除某条播放记录
				try {
					// Forwards msg.obj unchanged as MSG_NEW_MYPL. The reply only shows a toast at
					// yToastLocation.
					msgs = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 12;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				// 向服务发消息
				try {
					// Forwards msg.obj unchanged as MSG_ADDTO_MYPL. The reply is shown as a
					// success or failure toast.
					msgs = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 12;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 15:
				// The popup gets mHandler so it can post codes such as 10 or 11 back here, and it
				// is anchored to the title image.
				AddYListPopUtil addYList = new AddYListPopUtil(
						PlayHistoryActivity.this, addVideoId, mHandler);
				addYList.addYListPop(titleIV);
				try {
					// Analytics failures are swallowed so they cannot stop the popup flow.
					MobclickAgent.onEvent(CustomApplication.getMyApplication(),
							"Add_PlayList", "播放记录");
				} catch (Exception e) {

				}
				// Closes the loading dialog that showYPlayPop opened before requesting playlists.
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 描述：初始化方法，需要进完成一些与业务逻辑无关的界面初始化工作
	 * 
	 * @return void
	 */
	private void initView() {
		// 标题
		titleIV = (ImageView) this.findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_playhis);
		titleDeleteAll = (ImageButton) this.findViewById(R.id.title_edit);
		titleDeleteAll
				.setBackgroundResource(R.drawable.playhistory_delete_selector);
		titleDeleteAll.setOnClickListener(new MyOnClickListener());
		titleReturn = (ImageButton) this.findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mListView = (ListView) this
				.findViewById(R.id.myplayhistory_mv_listView1);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnItemLongClickListener(new MyOnLongClickListener());

		mNoDataLayout = (RelativeLayout) this
				.findViewById(R.id.playhistory_nodata_relativelayout);
		// Hidden until case 1 decides between the list and the empty state.
		mNoDataLayout.setVisibility(View.GONE);
		mNoDataText1 = (TextView) this
				.findViewById(R.id.no_history_data_textView1);
		mNoDataText1.setText(getResources().getString(
				R.string.playhistory_nodata));
		mNoDataText2 = (TextView) this
				.findViewById(R.id.no_history_data_textView2);
		mNoDataText2.setVisibility(View.GONE);
		mNoDataText3 = (TextView) this
				.findViewById(R.id.no_history_data_textView3);
		mNoDataText3.setVisibility(View.GONE);
		mNoDataImage = (ImageView) this
				.findViewById(R.id.no_history_data_imageview1);
		mNoDataImage.setVisibility(View.GONE);

		// Shown at once and kept until case 1, 2 or 15 dismisses it. Being cancelable lets the
		// user close it with back if the service never answers.
		mLoadingDialog = ProgressDialog.show(PlayHistoryActivity.this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);

	}

	/**
	 * A single class serves both title buttons and tells them apart by comparing the clicked view.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {// 返回上一级
				finish();
			} else if (v.equals(titleDeleteAll)) {// 清空播放记录
				// A new dialog is built on every click, and both buttons set the reference back to
				// null after closing it.
				mPlayHisDelDialog = new YinyuetaiDialog(
						PlayHistoryActivity.this,
						R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title),
						0,
						getResources().getString(
								R.string.playhistory_dialog_content),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Goes through local code 9 so the service send happens in
								// mHandler, not in the dialog callback.
								Message msg = Message.obtain();
								msg.what = 9;
								mHandler.sendMessage(msg);
								mPlayHisDelDialog.dismiss();
								mPlayHisDelDialog.cancel();
								mPlayHisDelDialog = null;
							}
						},
						R.drawable.dialog_commit_selector,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPlayHisDelDialog.dismiss();
								mPlayHisDelDialog.cancel();
								mPlayHisDelDialog = null;
							}
						}, R.drawable.dialog_cancel_selector, 0);

				if (!mPlayHisDelDialog.isShowing()) {
					mPlayHisDelDialog.show();
				}
			}
		}
	}

	/**
	 * 描述：播放某个视频MV
	 * 
	 * @param VideoId
	 *            要打开的MV的ID；
	 * @return void
	 */
	private void jumpActivity(String VideoId) {
		// jumpActivity logs an analytics event, then opens MvDetailActivity for the given id with
		// a slide-in animation.
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"To_MVDetail", "播放历史");
		} catch (Exception e) {

		}
		Intent mIntent = new Intent();
		// MvDetailActivity receives the id under the key "videoId".
		mIntent.putExtra("videoId", VideoId);
		mIntent.setClass(PlayHistoryActivity.this, MvDetailActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, 0);
	}

	/**
	 * 描述：点击播放记录里的某一条记录时触发的事件.
	 * 
	 * @return void
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VideoEntity entity = (VideoEntity) DataManager.getInstance()
					.getPlayHistroyList().get(position);
			// Entries whose id is the string "0", or null entries, are not opened.
			if (entity != null && !"0".equals(entity.getId())) {
				jumpActivity(entity.getId());
			}
		}
	}

	/**
	 * Posts the given code to mHandler so the work runs later on the main thread, outside the
	 * current callback.
	 */
	public void sendToMessage(int what) {
		Message message = Message.obtain();
		message.what = what;
		mHandler.sendMessage(message);
	}

	/**
	 * Maps service replies to local codes: REGISTER_OK to 1 after 200 ms, UPDATE_THUMB to 5,
	 * DEL_PLAYHIS to 4, DELALL_PLAYHIS to 3 and GET_MYPL to 15. NEW_MYPL and ADDTO_MYPL replies
	 * are shown as toasts directly.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				mHandler.sendEmptyMessageDelayed(MSG_SET_CONTENT, 200);
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				sendToMessage(5);
			} else if (msg.what == YinyuetaiService.MSG_NEW_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				// A null entity or empty message shows no toast; otherwise success and failure use
				// different toast helpers.
				if (mMsgEntity != null
						&& !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						// 删除成功
						Helper.DisplayToastNew(mMsgEntity.getMessage(),
								yToastLocation, 0);
					} else {
						// 删除失败
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),
								yToastLocation, 0);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_ADDTO_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null
						&& !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						// 删除成功
						Helper.DisplayToastNew(mMsgEntity.getMessage(),
								yToastLocation, 0);
					} else {
						// 删除失败
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),
								yToastLocation, 0);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_DEL_PLAYHIS) {
				sendToMessage(4);
			} else if (msg.what == YinyuetaiService.MSG_DELALL_PLAYHIS) {
				sendToMessage(3);
			} else if (msg.what == YinyuetaiService.MSG_GET_MYPL) {
				sendToMessage(15);
			}
		}
	}

	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// From here mService can be used; the register message's replyTo tells the service
				// where to send replies.
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 12;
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
	 * Shows the loading dialog and stores the toast position and video id for later replies, then
	 * starts the playlist fetch through code 8. The popup opens only after the service answers.
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		this.yToastLocation = yLocation;
		addVideoId = videoId;
		mHandler.sendEmptyMessage(8);
	}

	/**
	 * Only sets a slide-up transition; it starts no activity itself.
	 */
	public void JumpToAccount() {
		this.overridePendingTransition(R.anim.push_up_in, 0);
	}

	/**
	 * 描述：长按删除记录
	 * 
	 * @return void
	 */
	private class MyOnLongClickListener implements
			AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(final AdapterView<?> parent,
				View view, final int position, long id) {
			// A one-item menu titled with the video title at the pressed position.
			String[] items = { "删除该记录" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PlayHistoryActivity.this);
			builder.setTitle(((VideoEntity) DataManager.getInstance()
					.getPlayHistroyList().get(position)).getTitle());
			builder.setCancelable(true);
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The id is read when the menu item is tapped. The MSG_DEL_PLAYHIS reply
						// becomes local code 4, which refreshes or empties the list.
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_DEL_PLAYHIS);
						msgs.obj = ((VideoEntity) DataManager.getInstance()
								.getPlayHistroyList().get(position)).getId();
						msgs.arg2 = 12;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			builder.create().show();

			// Returning true consumes the long press, so the normal item click does not run.
			return true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When Helper.isNetChange returns false, Helper's free-flow dialog is shown each time the
		// activity starts.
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
		// Closes the dialog Helper holds so it does not stay attached to a paused activity.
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
		// The loading dialog may still be open if no reply arrived, so it is closed before the
		// activity goes away.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}

		/** 当此Activity 回收资源时 回收播放记录的图片 */
		BitmapManager.releaseCache(BitmapManager.getInstance()
				.getPlayHisCache());

		// Ends the binding made in onCreate. Replies that arrive later find no activity to update.
		unbindService(mMyServiceConnection);
		// Releases the view tree's drawables, then asks for a garbage collection after freeing the
		// play-history bitmap cache.
		Helper.unbindDrawables(this
				.findViewById(R.id.playhistory_activity_view));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Back with no repeat finishes the activity and Home and Menu are consumed. All other keys
		// return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			isConsume = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			isConsume = true;
		}
		return isConsume;
	}
}
