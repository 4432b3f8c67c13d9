/*
 * Shows the user's collected MV list, lets the user mark and remove items, and lets the user add
 * an MV to a playlist, all through a bound YinyuetaiService reached with Messengers. Requests
 * leave from mHandler as messages to mService. Replies arrive on mMessenger, whose IncomingHandler
 * turns each service code into a local code and posts it back to mHandler, which updates the
 * views. The rows come from DataManager's collection list, copied into videoList, which the
 * adapter also holds; the adapter's own list holds the ids chosen in edit mode. Removals happen
 * only locally until the user confirms them, and the first load polls until the service connection
 * sets mService.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.MvCollectionAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MvCollectionActivity extends Activity {

	/**
	 * Local handler code for showing loaded content: IncomingHandler maps the service's
	 * MSG_SET_CONTENT to it, and mHandler handles it as case 1.
	 */
	public static final int MSG_SET_CONTENT = 1;
	
	private PullToLoadListView mPullListView;
	private ListView mActualListView;
	private RelativeLayout mNoNetLayout;
	private RelativeLayout mNoDataLayout;
	private ImageView mNetworkTry;
	private ImageView mNetworkSet;
	private ImageView mNoDataImage;
	private TextView mNoDataText1;
	private TextView mNoDataText2;
	private LinearLayout editSelectLayout;
	private ImageButton cancelBtn;
	private ImageButton commitBtn;
	private ImageButton titleReturn;
	private ImageButton titleEdit;
	private ImageView titleIV;
	private ImageView allSelectBtn;
	private ImageView deleteSelectBtn;
	private ProgressDialog mLoadingDialog;
	private YinyuetaiDialog mErrorDialog;
	private YinyuetaiDialog mCollectionMvDialog;
	private Messenger mService;
	private MvCollectionAdapter mMvCollectionAdapter;
	/**
	 * Working copy of DataManager's collection list, handed to the adapter in initView. It is
	 * cleared and refilled in place so the adapter keeps seeing the same instance, and in edit
	 * mode rows are removed from it before anything reaches the service.
	 */
	private List<VideoEntity> videoList = new ArrayList<VideoEntity>();
	/**
	 * Ids removed locally in edit mode, collected until the user confirms; on commit this list
	 * itself becomes the message object sent to the service.
	 */
	private List<String> deleteList = new ArrayList<String>();
	/**
	 * Video id stored by showYPlayPop and read later, when the playlist popup opens in case 15.
	 */
	private String addVideoId;
	/**
	 * Vertical offset for playlist result toasts, set by showYPlayPop and read for MSG_NEW_MYPL
	 * and MSG_ADDTO_MYPL replies.
	 */
	private int yToastLocation = 0;
	
	/**
	 * Reply channel handed to the service at registration; IncomingHandler is created here on the
	 * activity's thread, so service replies are handled on that thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mv_collection);
		initView();
		Intent mIntent = new Intent();
		mIntent.setClass(MvCollectionActivity.this, YinyuetaiService.class);
		// Binding is asynchronous: mService stays null until MyServiceConnection runs, which is
		// why the first load (code 8) retries until it is set.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void initView() {
		
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_favmv);
		titleEdit = (ImageButton) findViewById(R.id.title_edit);
		titleEdit.setOnClickListener(new MyOnClickListener());
		// Edit stays disabled, with the no-data look, until case 1 or 2 finds at least one
		// collected MV.
		titleEdit.setEnabled(false);
		titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		
		// The adapter receives videoList itself, so later in-place changes to that list appear
		// after notifyDataSetChanged.
		mMvCollectionAdapter = new MvCollectionAdapter(this, false, false, videoList);
		mPullListView = (PullToLoadListView) findViewById(R.id.mycollection_mv_listView1);
		// The list, no-network and no-data layouts all start hidden; later code shows one of them
		// at a time once a result or error arrives.
		mPullListView.setVisibility(View.GONE);
		mActualListView = mPullListView.getRefreshableView();
		mActualListView.setAdapter(mMvCollectionAdapter);
		mActualListView.setOnItemClickListener(new MyOnItemClickListener());
		mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
		mPullListView.setOnRefreshListener(new MyOnRefreshListener());
		
		mNoNetLayout = (RelativeLayout) findViewById(R.id.mvcollection_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		
		mNoDataLayout = (RelativeLayout) findViewById(R.id.collection_mv_nodata_relativelayout);
		mNoDataLayout.setVisibility(View.GONE);
		mNoDataText1 = (TextView) findViewById(R.id.no_history_data_textView1);
		mNoDataText1.setText(getResources().getString(R.string.collection_mv_text1));
		mNoDataText2 = (TextView) findViewById(R.id.no_history_data_textView2);
		mNoDataText2.setText(getResources().getString(R.string.collection_mv_text2));
		mNoDataImage = (ImageView) findViewById(R.id.no_history_data_imageview1);
		mNoDataImage.setImageResource(R.drawable.favorites);
		
		editSelectLayout = (LinearLayout) findViewById(R.id.mv_collection_linearlayout3);
		allSelectBtn = (ImageView) findViewById(R.id.mv_collection_all_select);
		allSelectBtn.setOnClickListener(new MyOnClickListener());
		deleteSelectBtn = (ImageView) findViewById(R.id.mv_collection_delete_item);
		deleteSelectBtn.setOnClickListener(new MyOnClickListener());
		commitBtn = (ImageButton) findViewById(R.id.title_edit_commit_btn);
		commitBtn.setVisibility(View.GONE);
		commitBtn.setOnClickListener(new MyOnClickListener());
		cancelBtn = (ImageButton) findViewById(R.id.title_edit_cancel_btn);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new MyOnClickListener());
		
		// The loading dialog appears at once and stays until a content, playlist or network-error
		// result dismisses it; later waits reuse the same dialog.
		mLoadingDialog = ProgressDialog.show(MvCollectionActivity.this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		// A retry click disables the retry button, so cancelling the wait re-enables it instead of
		// leaving it dead.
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
	 * Main-thread dispatcher keyed by local codes. Some cases update the views from DataManager
	 * results; others build a request and send it to mService with arg2 set to 9. Codes 6, 7, 8
	 * and 12 send a ParamModel of path, a start value, 20 and the access token.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Content loaded: an empty collection shows the no-data layout and keeps Edit
			// disabled; otherwise the rows are copied from DataManager, the adapter redraws and
			// the pull gesture is completed.
			case 1:
				if (DataManager.getInstance().getMvcList().size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mNoDataLayout.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
					mPullListView.setVisibility(View.VISIBLE);
					videoList.clear();
					videoList.addAll(DataManager.getInstance().getMvcList());
					if (mMvCollectionAdapter != null) {
						mMvCollectionAdapter.setVideoList(videoList);
						mMvCollectionAdapter.notifyDataSetChanged();
					}
					mPullListView.onRefreshComplete();
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Sent on a MSG_DEL_MVC reply and on a commit with nothing queued. It leaves edit
			// mode, redraws from DataManager's list and restores the title buttons; once onDestroy
			// has cleared the adapter it does nothing.
			case 2:
				if (mMvCollectionAdapter == null) {
					break;
				}
				if (DataManager.getInstance().getMvcList().size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mPullListView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
					videoList.clear();
					videoList.addAll(DataManager.getInstance().getMvcList());
					mMvCollectionAdapter.setVideoList(videoList);
				}
				mMvCollectionAdapter.setType(false);
				mMvCollectionAdapter.notifyDataSetChanged();
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			// Thumbnail update from the service: only a redraw, and the list contents are not
			// changed.
			case 3:
				if (mMvCollectionAdapter != null) {
					mMvCollectionAdapter.notifyDataSetChanged();
				}
				break;
			// Edit cancelled: videoList is rebuilt from DataManager, which brings back rows
			// removed only locally, and the selection is cleared after the redraw.
			case 5:
				videoList.clear();
				videoList.addAll(DataManager.getInstance().getMvcList());
				mMvCollectionAdapter.setVideoList(videoList);
				mMvCollectionAdapter.setType(false);
				mMvCollectionAdapter.notifyDataSetChanged();
				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);
				titleEdit.setEnabled(true);
				titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				mNoDataLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.GONE);
				mMvCollectionAdapter.getList().clear();
				break;
			// Load more: the start value is the current row count. With 40 rows shown the
			// ParamModel carries 40 and 20, where a first load carries 0 and 20.
			case 6:
				try {
					int count = mMvCollectionAdapter.getCount();
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel("/video/favorites.json?",
							count, 20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 9;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Pull-down refresh: the same parameters as the first load, but sent as
			// MSG_UPDATE_CONTENT.
			case 7:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_UPDATE_CONTENT);
					ParamModel param = new ParamModel("/video/favorites.json?",
							0, 20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 9;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 8:
				// Before the service connection arrives, the request waits another 10 ms.
				if (mService == null) {
					mHandler.sendEmptyMessageDelayed(8, 10);
					break;
				}
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel("/video/favorites.json?",
							0, 20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 9;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Codes 10 and 11 pass msg.obj through to the service unchanged; mHandler itself is
			// given to AddYListPopUtil in case 15.
			case 10:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 9;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 9;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Asks for the user's playlists; the MSG_GET_MYPL reply returns here as code 15.
			case 12:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
					ParamModel param = new ParamModel("/playlist/me.json?",
							0, 20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 9;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Playlists received: opens the add popup for addVideoId, anchored at the title image,
			// and ends the loading wait that showYPlayPop began. The analytics call is wrapped so
			// a failure there cannot skip the dismissal after it.
			case 15:
				AddYListPopUtil addYList = new AddYListPopUtil(MvCollectionActivity.this,
						addVideoId, mHandler);
				addYList.addYListPop(titleIV);
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"Add_PlayList", "MV收藏");
				} catch (Exception e) {
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Error reported by the service and read from DataManager; with no entity nothing
			// happens. Code "20008" clears the activation flag and shows a dialog that back cannot
			// cancel. Any other message of at most 13 characters becomes a long toast and a longer
			// one a dialog, so a 13-character message is toasted and a 14-character one shown in
			// the dialog.
			case 18:
				ErrorEntity errorEntity  = DataManager.getInstance().getErrorEntity();
				if (errorEntity != null) {
					String displayMsg = errorEntity.getDisplay_message();
					String errorCode = errorEntity.getError_code();
					if (errorCode.equals("20008")) {
						Config.setActivateStatus(false);
						mErrorDialog = new YinyuetaiDialog(MvCollectionActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title),
								0,
								getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(MvCollectionActivity.this, FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.accountset_activate_btn_selector, new OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
										Helper.enterInit(MvCollectionActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector, 0);
						mErrorDialog.setCancelable(false);
						if (!mErrorDialog.isShowing() ) {
							mErrorDialog.show();
						}
					} else {
						if (displayMsg != null) {
							if (displayMsg.length() <= 13) {
								Helper.DisplayToastAgain(displayMsg,
										0, Toast.LENGTH_LONG);
							} else {
								// Both buttons of this dialog only close it.
								mErrorDialog = new YinyuetaiDialog(MvCollectionActivity.this,
										R.style.InputDialogStyle,
										getResources().getString(
												R.string.playhistory_dialog_title),
										0, displayMsg,
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												mErrorDialog.dismiss();
												mErrorDialog.cancel();
											}
										},
										R.drawable.dialog_input_commit_selector,
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												mErrorDialog.dismiss();
												mErrorDialog.cancel();
											}
										}, R.drawable.dialog_cancel_selector, 8);
								if (!mErrorDialog.isShowing() ) {
									mErrorDialog.show();
								}
							}
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 发送消息
	 * @param what
	 */
	public void sendToMessage(int what) {
		// Posts rather than handling directly, so the code runs on a later turn of the main loop
		// even when called from IncomingHandler or a dialog listener.
		Message message = Message.obtain();
		message.what = what;
		mHandler.sendMessage(message);
	}
	
	/**
	 * 跳转到详情页
	 * @param VideoId
	 */
	private void jumpActivity(String VideoId) {
		// Analytics failures are swallowed so they never block opening the detail screen.
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"To_MVDetail", "收藏MV");
		} catch (Exception e) {
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("videoId", VideoId);
		mIntent.setClass(this, MvDetailActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, 0);
	}
	
	/**
	 * Replaces the pending transition with no animation for both enter and exit.
	 */
	public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}
	/**
	 * 请求悦单列表并弹出添加窗口
	 * @param videoId
	 * @param yLocation
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		// The video and toast offset are stored before the playlists are requested, because the
		// reply arrives later and case 15 and the playlist toasts read them then.
		mLoadingDialog.show();
		yToastLocation = yLocation;
		addVideoId = videoId;
		mHandler.sendEmptyMessage(12);
	}
	
	/**
	 * Back in edit mode asks before leaving edit mode, and confirming does the same work as the
	 * cancel button; outside edit mode back finishes. A repeated back event falls through to
	 * false. Home and Menu are consumed, and any other key returns false without calling the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (mMvCollectionAdapter.isType()) {
				mCollectionMvDialog = new YinyuetaiDialog(MvCollectionActivity.this,
						R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title),
						0,
						getResources().getString(R.string.warning_dialog_cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPullListView.setOnRefreshListener(new MyOnRefreshListener());
								sendToMessage(5);
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								mCollectionMvDialog = null;
								if (mMvCollectionAdapter != null) {
									mMvCollectionAdapter.getList().clear();
								}
								deleteList.clear();
								mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
								mActualListView.setOnItemClickListener(new MyOnItemClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								mCollectionMvDialog = null;
							}
						}, R.drawable.dialog_cancel_selector, 0);
				if (!mCollectionMvDialog.isShowing()) {
					mCollectionMvDialog.show();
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
	 * Runs each time the screen becomes visible, so whenever Helper.isNetChange returns false the
	 * first page is requested again through code 8, which waits for the service if binding has not
	 * finished.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!Helper.isNetChange(MvCollectionActivity.this)) {
			Helper.showFreeDialog(MvCollectionActivity.this);
			mHandler.sendEmptyMessageDelayed(8, 10);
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
	
	public void JumpToAccount() {
		overridePendingTransition(R.anim.push_up_in, 0);
	}
	
	/**
	 * Any free-flow dialog held by Helper is closed when the screen pauses.
	 */
	@Override
	protected void onPause() {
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
	
	/**
	 * Tears down dialogs, listeners, adapter, bitmap cache, service binding and drawables. Nulling
	 * the adapter is what makes cases 1 to 3 skip their adapter work if a reply arrives
	 * afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		mPullListView.setOnRefreshListener(null);
		mActualListView.setAdapter(null);
		mMvCollectionAdapter = null;
		BitmapManager.releaseCache(BitmapManager.getInstance().getMvcListCache());
		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(findViewById(R.id.mvcollection_activity_view));
		System.gc();
	}
	
	/**
	 * Chooses between refresh and load more by the list's scroll: a negative scrollY means it was
	 * pulled down past its top, giving code 7, otherwise code 6. Without a connected network it
	 * shows a toast and ends the pull at once.
	 */
	private class MyOnRefreshListener implements PullToLoadBase.OnRefreshListener {
		@Override
		public void onRefresh() {
			ConnectivityManager manager = (ConnectivityManager) MvCollectionActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (MvCollectionActivity.this.mPullListView.getScrollY() < 0) {
					sendToMessage(7);
				} else {
					sendToMessage(6);
				}
			} else {
				Helper.DisplayToastAgain(getResources().getString(
						R.string.no_network_state), 0, Toast.LENGTH_LONG);
				mPullListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Turns most service replies into local codes for mHandler; delete and playlist results also
	 * get a toast here, and a network error switches the views directly. Empty messages are not
	 * shown; success uses DisplayToastNew and failure DisplayToastAgain.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_SET_CONTENT) {
				sendToMessage(MSG_SET_CONTENT);
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				sendToMessage(3);
			} else if (msg.what == YinyuetaiService.MSG_DEL_MVC) {
				sendToMessage(2);
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(), 0, Toast.LENGTH_LONG);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), 0, Toast.LENGTH_LONG);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_NEW_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(), yToastLocation, Toast.LENGTH_SHORT);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), yToastLocation, Toast.LENGTH_SHORT);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_ADDTO_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(), yToastLocation, Toast.LENGTH_SHORT);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), yToastLocation, Toast.LENGTH_SHORT);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				mPullListView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				titleEdit.setEnabled(false);
				titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			} else if (msg.what == YinyuetaiService.MSG_GET_MYPL) {
				sendToMessage(15);
			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				mHandler.sendEmptyMessage(18);
			}
		}
	}
	
	/**
	 * On connect, wraps the binder and registers mMessenger as replyTo, which lets the service
	 * send the replies IncomingHandler receives; setting mService also ends the polling of code 8.
	 */
	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 9;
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
	 * One listener shared by the title, edit-bar and no-network buttons, dispatching on which view
	 * was clicked.
	 */
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(titleEdit)) {
				// Entering edit mode detaches the pull refresh and both item listeners, so a row
				// tap no longer opens details or menus and a pull no longer reloads while items
				// are being chosen; it starts with nothing selected.
				titleEdit.setEnabled(false);
				deleteList.clear();
				mMvCollectionAdapter.getList().clear();
				mPullListView.setOnRefreshListener(null);
				mActualListView.setOnItemClickListener(null);
				mActualListView.setOnItemLongClickListener(null);
				mMvCollectionAdapter.setType(true);
				mMvCollectionAdapter.setAllSelect(false);
				mMvCollectionAdapter.notifyDataSetChanged();
				editSelectLayout.setVisibility(View.VISIBLE);
				titleReturn.setVisibility(View.GONE);
				titleEdit.setVisibility(View.GONE);
				commitBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (v.equals(commitBtn)) {
				// The commit button is disabled only while the dialog is built and shown; it is
				// enabled again right after show, not after the user answers.
				commitBtn.setEnabled(false);
				mCollectionMvDialog = new YinyuetaiDialog(
						MvCollectionActivity.this,
						R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title),
						0,
						getResources().getString(
								R.string.warning_dialog_commit),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPullListView.setOnRefreshListener(new MyOnRefreshListener());
								// Confirming sends the queued ids to the service with what 11 and
								// arg2 9, the same request the long-press menu sends for one item;
								// with nothing queued it just leaves edit mode through code 2.
								// Normal refresh and item listeners are restored either way.
								if (deleteList.size() > 0) {
									try {
										Message msg = Message.obtain(null,
												11);
										msg.obj = deleteList;
										msg.arg2 = 9;
										mService.send(msg);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									mMvCollectionAdapter.getList().clear();
								} else {
									sendToMessage(2);
								}
								mActualListView
										.setOnItemClickListener(new MyOnItemClickListener());
								mActualListView
										.setOnItemLongClickListener(new MyOnLongClickListener());
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
							}
						}, R.drawable.dialog_commit_selector,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
							}
						}, R.drawable.dialog_cancel_selector, 0);
				mCollectionMvDialog.show();
				commitBtn.setEnabled(true);
			} else if (v.equals(cancelBtn)) {
				// Cancel asks first; confirming restores the listeners, clears the selection and
				// queued ids, and case 5 rebuilds the rows from DataManager.
				mCollectionMvDialog = new YinyuetaiDialog(MvCollectionActivity.this,
						R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title),
						0,
						getResources().getString(R.string.warning_dialog_cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPullListView.setOnRefreshListener(new MyOnRefreshListener());
								sendToMessage(5);
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								if (mMvCollectionAdapter != null) {
									mMvCollectionAdapter.getList().clear();
								}
								deleteList.clear();
								mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
								mActualListView.setOnItemClickListener(new MyOnItemClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
							}
						}, R.drawable.dialog_cancel_selector, 0);
				if (!mCollectionMvDialog.isShowing()) {
					mCollectionMvDialog.show();
				}
			} else if (v.equals(allSelectBtn)) {
				// Toggles select-all. Selecting builds the id list from every row of the adapter's
				// video list, and with no rows nothing happens; unselecting clears the ids after
				// the redraw.
				if (mMvCollectionAdapter.isAllSelect()) {
					mMvCollectionAdapter.setAllSelect(false);
					mMvCollectionAdapter.notifyDataSetChanged();
					mMvCollectionAdapter.getList().clear();
				} else {
					if (mMvCollectionAdapter.getVideoList().size() > 0) {
						mMvCollectionAdapter.setAllSelect(true);
						List<VideoEntity> entityList = new ArrayList<VideoEntity>();
						List<String> strList = new ArrayList<String>();
						mMvCollectionAdapter.getList().clear();
						entityList.addAll(mMvCollectionAdapter.getVideoList());
						for (int i = 0; i < entityList.size(); i++) {
							strList.add(entityList.get(i).getId());
						}
						mMvCollectionAdapter.setList(strList);
						mMvCollectionAdapter.notifyDataSetChanged();
					}
				}
			} else if (v.equals(deleteSelectBtn)) {
				// Delete only removes rows locally: each selected id drops its matching rows from
				// videoList and is queued in deleteList, and nothing reaches the service until
				// commit. DataManager's list is untouched, so cancel brings the rows back.
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				List<String> list = mMvCollectionAdapter.getList();
				for (int i = 0; i < list.size(); i++) {
					String videoId = list.get(i);
					for (int j = 0; j < videoList.size(); j++) {
						if (videoList.get(j).getId().equals(videoId)) {
							videoList.remove(j);
							deleteList.add(videoId);
						}
					}
				}
				// If every row was removed the no-data layout shows and Edit is disabled;
				// otherwise the adapter redraws with the selection cleared.
				if (videoList.size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mMvCollectionAdapter.setVideoList(videoList);
					mMvCollectionAdapter.setAllSelect(false);
					mMvCollectionAdapter.getList().clear();
					mMvCollectionAdapter.notifyDataSetChanged();
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			} else if (v.equals(mNetworkTry)) {
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				mNetworkTry.setEnabled(false);
				mHandler.sendEmptyMessageDelayed(8, 10);
			} else if (v.equals(mNetworkSet)) {
				// Opens the device's general settings screen.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Row positions are one ahead of the index in DataManager's list, so position 1 opens element
	 * 0; entries whose id is "0" do not open.
	 */
	private class MyOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VideoEntity entity = (VideoEntity) DataManager.getInstance()
					.getMvcList().get(position - 1);
			if (entity != null && !"0".equals(entity.getId())) {
				jumpActivity(entity.getId());
			}
		}
	}
	
	/**
	 * Long press offers a one-item menu; choosing it sends that row's id to the service as a
	 * one-element list with what 11, the same request commit uses.
	 */
	private class MyOnLongClickListener implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			String[] items = { "取消收藏" };
			AlertDialog.Builder builder = new AlertDialog.Builder(MvCollectionActivity.this);
			builder.setTitle(((VideoEntity) DataManager.getInstance().getMvcList()
					.get(position - 1)).getTitle());
			builder.setCancelable(true);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<String> longList = new ArrayList<String>();
					longList.add(((VideoEntity) DataManager.getInstance().getMvcList()
							.get(position - 1)).getId());
					try {
						Message msg = Message.obtain(null,
								11);
						msg.obj = longList;
						msg.arg2 = 9;
						mService.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			builder.create().show();
			// Returning true consumes the long press, so the list does not also treat it as a
			// normal click.
			return true;
		}
	}
}
