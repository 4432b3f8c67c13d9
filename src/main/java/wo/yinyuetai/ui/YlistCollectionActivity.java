/*
 * Shows the user's list of favourited playlists, fetched through a bound background service, and
 * lets the user open, unfavourite or batch-delete entries. The activity binds to YinyuetaiService
 * in onCreate and registers mMessenger as its reply target once the binder arrives. Service
 * replies reach IncomingHandler, which turns them into numeric codes for mHandler; mHandler then
 * sends requests back or redraws the list, the empty view or the no-network view. Entries are read
 * from the DataManager singleton into yplList, which the adapter displays. Edit mode collects
 * selected ids locally and sends them to the service only when the user confirms.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.YlistCollectionAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class YlistCollectionActivity extends Activity {

	private ListView mActualListView;
	private YlistCollectionAdapter mYlistCollectionAdapter;
	private ProgressDialog mLoadingDialog;
	private PullToLoadListView mPullListView;
	private RelativeLayout mNoNetLayout, mNoDataLayout;
	private LinearLayout editSelectLayout;
	private ImageButton commitBtn, cancelBtn;
	private YinyuetaiDialog mErrorDialog, mCollectionMvDialog,
			mFreeFlowStatusDialog;
	private ImageView mNetworkTry, mNetworkSet, mNoDataImage, allSelectBtn,
			deleteSelectBtn;
	private TextView mNoDataText1, mNoDataText2;
	/**
	 * Null until onServiceConnected runs, so every send to it assumes the binding has already
	 * completed.
	 */
	private Messenger mService;
	private ImageButton titleReturn, titleEdit;
	private ImageView titleIV;
	/**
	 * Working copy of DataManager's favourites list that the adapter displays; in edit mode rows
	 * are removed from it locally before anything reaches the service.
	 */
	private List<YplayListEntity> yplList = new ArrayList<YplayListEntity>();
	/**
	 * Ids removed in edit mode but not yet sent; it is sent whole as the message object on commit
	 * and cleared on entering edit mode or on cancel.
	 */
	private List<String> deleteList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ylist_collection);
		initView();
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// The flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed; the
		// matching unbindService call is in onDestroy.
		bindService(mIntent, mMyServiceConnection, 1);
	}

	/**
	 * Wires every view and listener, hides the list, empty and no-network layouts until the first
	 * reply decides which one to show, and opens the loading dialog that the first result closes.
	 */
	private void initView() {

		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_favmvlist);
		titleEdit = (ImageButton) findViewById(R.id.title_edit);
		titleEdit.setOnClickListener(new MyOnClickListener());
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		// The adapter is built around yplList, so later clear and addAll calls on that list change
		// what the adapter shows once notified.
		mYlistCollectionAdapter = new YlistCollectionAdapter(this, false, false, yplList);
		mPullListView = (PullToLoadListView) findViewById(R.id.collection_yuelist_listView1);
		mPullListView.setVisibility(View.GONE);
		mActualListView = mPullListView.getRefreshableView();
		mActualListView.setAdapter(mYlistCollectionAdapter);
		mActualListView.setOnItemClickListener(new MyOnItemClickListener());
		mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
		mPullListView.setOnRefreshListener(new MyOnRefreshListener());

		mNoNetLayout = (RelativeLayout) findViewById(R.id.ylistcollection_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());

		mNoDataLayout = (RelativeLayout) findViewById(R.id.collection_ylist_nodata_relativelayout);
		mNoDataLayout.setVisibility(View.GONE);
		mNoDataText1 = (TextView) findViewById(R.id.no_history_data_textView1);
		mNoDataText1.setText(getResources().getString(
				R.string.collection_ylist_text1));
		mNoDataText2 = (TextView) findViewById(R.id.no_history_data_textView2);
		mNoDataText2.setText(getResources().getString(
				R.string.collection_ylist_text2));
		mNoDataImage = (ImageView) findViewById(R.id.no_history_data_imageview1);
		mNoDataImage.setImageResource(R.drawable.favorites);

		editSelectLayout = (LinearLayout) findViewById(R.id.collection_ylist_linearlayout3);
		allSelectBtn = (ImageView) findViewById(R.id.ylist_collection_all_select);
		allSelectBtn.setOnClickListener(new MyOnClickListener());
		deleteSelectBtn = (ImageView) findViewById(R.id.ylist_collection_delete_item);
		deleteSelectBtn.setOnClickListener(new MyOnClickListener());

		commitBtn = (ImageButton) findViewById(R.id.title_edit_commit_btn);
		commitBtn.setVisibility(View.GONE);
		commitBtn.setOnClickListener(new MyOnClickListener());
		cancelBtn = (ImageButton) findViewById(R.id.title_edit_cancel_btn);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new MyOnClickListener());

		// Cancelable, so the user can dismiss it while a request is still pending; the cancel
		// listener below then re-enables the retry button that a retry tap disabled.
		mLoadingDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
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
	 * Handed to the service as msg.replyTo at registration, so every service reply is delivered to
	 * IncomingHandler on this thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	// Replies from the service, forwarded to mHandler as UI messages
	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				// registered with the service: load the first page
				sendToMessage(8);
			} else if (msg.what == YinyuetaiService.MSG_SET_CONTENT) {
				// New content arrived: code 1 copies it from DataManager and ends any pull-to-load
				// gesture.
				sendToMessage(1);
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				sendToMessage(3);
			} else if (msg.what == YinyuetaiService.MSG_DEL_YLISTC) {
				// After a deletion, code 2 reloads the list and leaves edit mode; the reply's
				// MsgEntity text is then shown as a toast, with the success flag choosing between
				// the two toast helpers, and nothing is shown for a null entity or empty text.
				sendToMessage(2);
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess())
						Helper.DisplayToastNew(mMsgEntity.getMessage(), 0, 1);
					else
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), 0, 1);
				}
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				// A network failure hides both the list and the empty view, disables the edit
				// button since there is nothing to edit, and re-enables the retry button so the
				// user can try again.
				mPullListView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				titleEdit.setEnabled(false);
				titleEdit
						.setBackgroundResource(R.drawable.nodata_editbtn);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				// Error details are not in the message itself; code 12 reads them from
				// DataManager.
				mHandler.sendEmptyMessage(12);
			}
		}
	}

	/**
	 * Dispatches the internal codes: 1 shows fetched content, 2 redraws after a delete and leaves
	 * edit mode, 3 redraws for new thumbnails, 4 cancels edit mode, 6, 7 and 8 send page requests
	 * to the service, and 12 shows an error.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3:
				mYlistCollectionAdapter.notifyDataSetChanged();
				break;
			case 2:
				// An empty favourites list switches to the empty view and greys out the edit
				// button; otherwise the list is rebuilt from DataManager so rows deleted on the
				// server disappear.
				if (DataManager.getInstance().getYplcList().size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					titleEdit.setEnabled(false);
					titleEdit
							.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mPullListView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
				    yplList.clear();
					yplList.addAll(DataManager.getInstance().getYplcList());
					mYlistCollectionAdapter.setYplList(yplList);
				}
				// setType(false) returns the adapter to normal rows; the title bar is then
				// restored to its non-edit state whichever branch ran.
				mYlistCollectionAdapter.setType(false);
				mYlistCollectionAdapter.notifyDataSetChanged();

				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();

				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 1:
				// Same empty-or-list decision as code 2, but it updates the adapter through
				// setCount and calls onRefreshComplete so the pull-to-load header or footer stops
				// spinning.
				if (DataManager.getInstance().getYplcList().size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					titleEdit.setEnabled(false);
					titleEdit
							.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mNoDataLayout.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
					
					yplList.clear();
					yplList.addAll(DataManager.getInstance().getYplcList());
					mYlistCollectionAdapter.setCount(yplList.size());
					mYlistCollectionAdapter.notifyDataSetChanged();
					mPullListView.onRefreshComplete();
					mPullListView.setVisibility(View.VISIBLE);
				}

				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 4:
				// Restores yplList from DataManager, which discards every row removed locally in
				// edit mode, then puts the title bar and views back in normal mode.
				yplList.clear();
				yplList.addAll(DataManager.getInstance().getYplcList());
				mYlistCollectionAdapter.setYplList(yplList);
				mYlistCollectionAdapter.setType(false);
				mYlistCollectionAdapter.notifyDataSetChanged();
				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);
				titleEdit.setEnabled(true);
				titleEdit
						.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				mNoDataLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.GONE);

				// Clears the adapter's selected-id list so no ticks carry over into the next edit
				// session.
				mYlistCollectionAdapter.getList().clear();
				break;
			case 6:
				// load the next page after the items already shown
				try {
					// The adapter's current row count becomes the second ParamModel argument, with
					// 20 as the third; for example, with 20 rows shown the request carries 20 and
					// 20, while codes 7 and 8 always carry 0 and 20.
					int count = mYlistCollectionAdapter.getCount();
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel(
							"/playlist/favorites.json?", count, 20,
							Config.getAccess_token());
					msgs.obj = param;
					// Every request to the service sets arg2 to 11, the same value used at
					// registration.
					msgs.arg2 = 11;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Sent with MSG_UPDATE_CONTENT rather than MSG_GET_CONTENT, asking again from 0 to
			// refresh the list from the top.
			case 7:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_UPDATE_CONTENT);
					ParamModel param = new ParamModel(
							"/playlist/favorites.json?", 0, 20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 11;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Initial load, sent after registration succeeds and, with a 200 ms delay, when the
			// retry button is tapped.
			case 8:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel(
							"/playlist/favorites.json?", 0, 20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 11;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// A null ErrorEntity shows nothing at all.
			case 12:
				ErrorEntity errorEntity = DataManager.getInstance()
						.getErrorEntity();
				if (errorEntity != null) {
					String displayMsg = errorEntity.getDisplay_message();
					// For error code "20008" the activation status is cleared and a non-cancelable
					// dialog is shown; one button finishes this screen, opens
					// FreeFlowRelatedActivity and pauses downloads, the other calls
					// Helper.enterInit.
					if (errorEntity.getError_code().equals("20008")) {
						Config.setActivateStatus (false) ;
						mErrorDialog = new YinyuetaiDialog(
								YlistCollectionActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								getResources().getString(
										R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(
												YlistCollectionActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance()
												.pauseDownload();
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.accountset_activate_btn_selector,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel() ;
										Helper.enterInit(YlistCollectionActivity.this );						
									}
								}, R.drawable.dialog_commit_gray_selector, 0);
						mErrorDialog.setCancelable(false);						
						if (!mErrorDialog.isShowing())
							mErrorDialog.show();
					} else {
						// A null display message shows nothing; for example, a 10-character
						// message appears as a toast, while a 20-character one exceeds the
						// 13-character limit and gets a dialog whose two buttons both just close
						// it.
						if (displayMsg != null) {
							if (displayMsg.length() <= 13) {
								Helper.DisplayToastAgain(displayMsg, 0, 1);
							} else {
								mErrorDialog = new YinyuetaiDialog(
										YlistCollectionActivity.this,
										R.style.InputDialogStyle,
										getResources()
												.getString(
														R.string.playhistory_dialog_title),
										0, displayMsg, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												mErrorDialog.dismiss();
												mErrorDialog.cancel();
												mErrorDialog = null;
											}
										},
										R.drawable.dialog_commit_selector,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												mErrorDialog.dismiss();
												mErrorDialog.cancel();
												mErrorDialog = null;
											}
										},
										R.drawable.dialog_cancel_selector, 8);
								if (!mErrorDialog.isShowing())
									mErrorDialog.show();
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

	public void sendToMessage(int i) {
		// Message.obtain reuses a pooled message; posting it to mHandler rather than calling the
		// handler directly means the work runs on the next turn of the main looper.
		Message message = Message.obtain();
		message.what = i;
		mHandler.sendMessage(message);
	}

	/**
	 * Opens the detail screen for a tapped row, indexing into DataManager's list rather than
	 * yplList.
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position is shifted down by one before indexing, so position 1 reads
			// element 0.
			YplayListEntity entity = (YplayListEntity) DataManager.getInstance().getYplcList().get(position - 1);
			if (entity != null) {
				// An entry whose id is "0" is ignored and opens nothing.
				if(!"0".equals(entity.getId()))
				    JumpActivity(entity.getId());
			}
		}
	}

	/**
	 * A long press offers a single-item dialog titled with the entry's title; choosing the item
	 * unfavourites that entry straight away, without entering edit mode.
	 */
	private class MyOnLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent,
				final View view, final int position, long id) {
			final String[] items = { "取消收藏" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					YlistCollectionActivity.this);
			builder.setTitle(DataManager.getInstance().getYplcList()
					.get(position - 1).getTitle());
			builder.setCancelable(true);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends a one-element id list with what 31 and arg2 11; the list is redrawn
					// only when the service's reply arrives.
					final List<String> longList = new ArrayList<String>();
					longList.add(DataManager.getInstance().getYplcList()
							.get(position - 1).getId());
					try {
						Message msg = Message
								.obtain(null, 31);
						msg.obj = longList;
						msg.arg2 = 11;
						mService.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// Returning true consumes the long press so the item click does not also fire.
			return true;
		}
	}

	/**
	 * Handles pull gestures: with no active connection it shows a toast and ends the gesture,
	 * otherwise it picks the request type from the scroll direction.
	 */
	private class MyOnRefreshListener implements PullToLoadBase.OnRefreshListener {

		@Override
		public void onRefresh() {
			ConnectivityManager connManager = (ConnectivityManager) YlistCollectionActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				Helper.DisplayToastAgain(getResources().getString(
						R.string.no_network_state), 0, 1);
				mPullListView.onRefreshComplete();
			} else {
				// A negative vertical scroll sends code 7, which requests again from 0; any other
				// scroll sends code 6, which asks for rows after the ones already shown.
				if (mPullListView.getScrollY() < 0) {
					sendToMessage(7);
				} else {
					sendToMessage(6);
				}
			}
		}
	}

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Registers this client with the service; the service's MSG_REGISTER_OK reply then
				// triggers the first page load.
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 11;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	// 收藏的编辑按钮和按键编辑按钮监听器
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(titleEdit)) {
				// Entering edit mode clears earlier selections and detaches the refresh, click and
				// long-click listeners so rows can only be ticked, not opened or pulled; the
				// commit and cancel paths attach them again.
				titleEdit.setEnabled(false);
				deleteList.clear();
				mYlistCollectionAdapter.getList().clear();
				mPullListView.setOnRefreshListener(null);
				mActualListView.setOnItemClickListener(null);
				mActualListView.setOnItemLongClickListener(null);
				mYlistCollectionAdapter.setType(true);
				mYlistCollectionAdapter.setAllSelect(false);
				mYlistCollectionAdapter.notifyDataSetChanged();
				editSelectLayout.setVisibility(View.VISIBLE);
				titleReturn.setVisibility(View.GONE);
				titleEdit.setVisibility(View.GONE);
				commitBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (v.equals(commitBtn)) {
				// The commit button is disabled only while the confirmation dialog is being built,
				// and re-enabled once it is shown.
				commitBtn.setEnabled(false);
				mCollectionMvDialog = new YinyuetaiDialog(
						YlistCollectionActivity.this, R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title), 0,
						getResources().getString(R.string.warning_dialog_commit),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// On confirm, pending ids go to the service and edit mode ends
								// when the MSG_DEL_YLISTC reply posts code 2; if nothing was
								// deleted, code 2 is posted directly to leave edit mode.
								mPullListView
										.setOnRefreshListener(new MyOnRefreshListener());
								if (deleteList.size() > 0) {
									try {
										Message msg = Message.obtain(null, YinyuetaiService.MSG_DEL_YLISTC);
										msg.obj = deleteList;
										msg.arg2 = 11;
										mService.send(msg);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									mYlistCollectionAdapter.getList().clear();
								} else {
									sendToMessage(2);
								}

								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								mCollectionMvDialog = null;
								mActualListView
										.setOnItemClickListener(new MyOnItemClickListener());
								mActualListView
										.setOnItemLongClickListener(new MyOnLongClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								mCollectionMvDialog = null;
							}
						}, R.drawable.dialog_cancel_selector, 0);

				if (!mCollectionMvDialog.isShowing())
					mCollectionMvDialog.show();
				commitBtn.setEnabled(true);
			} else if (v.equals(cancelBtn)) {
				// On confirm, code 4 rebuilds yplList from DataManager, so rows removed locally
				// come back and pending ids are dropped.
				mCollectionMvDialog = new YinyuetaiDialog(
						YlistCollectionActivity.this, R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title), 0,
						getResources().getString(R.string.warning_dialog_cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mPullListView
										.setOnRefreshListener(new MyOnRefreshListener());
								sendToMessage(4);
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								mCollectionMvDialog = null;
								deleteList.clear();
								mActualListView
										.setOnItemLongClickListener(new MyOnLongClickListener());
								mActualListView
										.setOnItemClickListener(new MyOnItemClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								mCollectionMvDialog = null;
							}
						}, R.drawable.dialog_cancel_selector, 0);
				if (!mCollectionMvDialog.isShowing())
					mCollectionMvDialog.show();
			} else if (v.equals(allSelectBtn)) {
				// Toggles select-all: when already on, every selection is cleared; when off, the
				// id of every entry in the adapter's list is recorded, and an empty list leaves
				// the state unchanged.
				if (mYlistCollectionAdapter.isAllSelect()) {
					mYlistCollectionAdapter.setAllSelect(false);
					mYlistCollectionAdapter.notifyDataSetChanged();
					mYlistCollectionAdapter.getList().clear();
				} else {
					if (mYlistCollectionAdapter.getYplList().size() > 0) {
						mYlistCollectionAdapter.setAllSelect(true);
						List<YplayListEntity> entityList = new ArrayList<YplayListEntity>();
						List<String> strList = new ArrayList<String>();
						mYlistCollectionAdapter.getList().clear();
						entityList.addAll(mYlistCollectionAdapter.getYplList());
						for (int i = 0; i < entityList.size(); i++) {
							strList.add(entityList.get(i).getId());
						}
						mYlistCollectionAdapter.setList(strList);
						mYlistCollectionAdapter.notifyDataSetChanged();
					}
				}
			} else if (v.equals(deleteSelectBtn)) {
				// Removes the selected rows from yplList only and records their ids in deleteList;
				// nothing reaches the service until the commit button is confirmed.
				mLoadingDialog.show();
				List<String> list = mYlistCollectionAdapter.getList();
				for (int i = 0; i < list.size(); i++) {
					String mId = list.get(i);
					for (int j = 0; j < yplList.size(); j++) {
						if (yplList.get(j).getId().equals(mId)) {
							yplList.remove(j);
							deleteList.add(mId);
						}
					}
				}
				// Removing every row switches to the empty view while still in edit mode;
				// otherwise the adapter gets the shortened list and its selections are reset.
				if (yplList.size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					titleEdit.setEnabled(false);
					titleEdit
							.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);

					mYlistCollectionAdapter.setYplList(yplList);
					mYlistCollectionAdapter.setAllSelect(false);
					mYlistCollectionAdapter.getList().clear();
					mYlistCollectionAdapter.notifyDataSetChanged();
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			} else if (v.equals(mNetworkTry)) {
				// Disables the retry button so repeated taps cannot queue several requests, then
				// sends code 8 after 200 ms.
				mLoadingDialog.show();
				mNetworkTry.setEnabled(false);
				mHandler.sendEmptyMessageDelayed(8, 200);
			} else if (v.equals(mNetworkSet)) {
				// Opens the system settings screen so the user can turn on a network connection.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		}
	}

	/**
	 * Records an analytics event and ignores any exception from it, so the detail screen opens
	 * even if logging fails; the playlist id is passed under the extra key "yplId".
	 */
	private void JumpActivity(String VideoId) {
		try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(),
					"To_ListDetail", "收藏悦单");
		} catch (Exception e) {

		}
		Intent mIntent = new Intent();
		mIntent.putExtra("yplId", VideoId);
		mIntent.setClass(this, YueListDetailActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, 0);
	}

	/**
	 * Turns off the enter and exit animations for the next activity transition.
	 */
	public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Helper.showFreeDialog runs each time the screen becomes visible and Helper.isNetChange
		// returns false.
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
		// Closes Helper's shared free-flow status dialog, if one exists, so it does not stay on
		// screen after the activity is paused.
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
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		// Releases the image cache and unbinds the service bound in onCreate, then unbinds
		// drawables from the root view.
		BitmapManager.releaseCache(BitmapManager.getInstance().getYuecListCache());
		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(findViewById(R.id.ylistcollection_activity_view));
		System.gc ();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Back in edit mode asks for the same confirmation as the cancel button instead of
			// leaving; outside edit mode it finishes the activity.
			if (mYlistCollectionAdapter.isType()) {
				mCollectionMvDialog = new YinyuetaiDialog(
						YlistCollectionActivity.this, R.style.InputDialogStyle,
						getResources().getString(
								R.string.playhistory_dialog_title), 0,
						getResources().getString(R.string.warning_dialog_cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mPullListView
										.setOnRefreshListener(new MyOnRefreshListener());
								sendToMessage(4);
								mCollectionMvDialog.dismiss();
								mCollectionMvDialog.cancel();
								mCollectionMvDialog = null;
								deleteList.clear();
								mActualListView
										.setOnItemLongClickListener(new MyOnLongClickListener());
								mActualListView
										.setOnItemClickListener(new MyOnItemClickListener());
							}
						}, R.drawable.dialog_commit_selector,
						new View.OnClickListener() {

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

}
