/*
 * Shows the signed-in user's own playlists in a pull-to-load list and lets the user open, delete
 * or batch-delete them through a bound service. onCreate builds the views and binds the service.
 * Once connected, this screen's Messenger is registered as the reply target, and onStart posts a
 * first-page request to mHandler, which retries until the binding exists. IncomingHandler turns
 * each service reply into a numeric code posted back to mHandler, whose cases copy DataManager's
 * playlist list into playList and switch between the list, no-data and no-network layouts. Edit
 * mode keeps selected ids in the adapter's list and removed ids in deleteList until a confirm
 * dialog sends them to the service.
 */
package wo.yinyuetai.ui;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.MyYueListAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.CustomBgUtil;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.PullToLoadBase.OnRefreshListener;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * Both handlers are created while the activity is constructed, so their messages run on the
 * activity's thread and can touch views directly.
 */
public class MyYueListActivity extends Activity {

	private PullToLoadListView mPullListView;
	private ListView mActualListView;
	private MyYueListAdapter mMyYueListAdapter;
	/**
	 * Handed to the adapter at construction and refilled in place from DataManager by cases 1, 2
	 * and 4, so the adapter and this field refer to the same list object.
	 */
	private List<YplayListEntity> playList = new ArrayList<YplayListEntity>();
	/**
	 * Ids removed from the screen in edit mode; they are only sent for deletion when the commit
	 * dialog is confirmed, and cleared on cancel or on entering edit mode.
	 */
	private List<String> deleteList = new ArrayList<String>();

	private ProgressDialog mLoadingDialog;
	
	/**
	 * Null until onServiceConnected runs; request case 8 polls for it, while the other send paths
	 * call it without a check.
	 */
	private Messenger mService;
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	private YinyuetaiDialog mFreeFlowStatusDialog;
	private YinyuetaiDialog mErrorDialog;
	private YinyuetaiDialog mMyYueListDialog;

	private LinearLayout linearBgLayout;
	private LinearLayout editSelectLayout;
	private ImageView allSelectBtn;
	private ImageView deleteSelectBtn;
	private ImageView custombg3;
	private RelativeLayout mNoDataLayout;
	private TextView mNoDataText1;
	private TextView mNoDataText2;
	private LinearLayout mBgLayout;
	private RelativeLayout mNoNetLayout;
	private ImageView mNetworkTry;
	private ImageView mNetworkSet;
	private ImageView titleIV;
	private ImageButton commitBtn;
	private ImageButton cancelBtn;
	private ImageButton titleReturn;
	private ImageButton titleEdit;
	
	/**
	 * True from entering edit mode until commit or cancel is confirmed; onStart reads it to skip
	 * the automatic reload so a selection in progress is not replaced.
	 */
	private boolean editFlag = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myylist);

		initView();

		// Binding rather than starting keeps the service tied to this screen; the matching
		// unbindService is in onDestroy.
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		bindService(mIntent, mMyServiceConnection, BIND_AUTO_CREATE);
	}

	private void initView() {

		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_mymvlist);
		titleEdit = (ImageButton) findViewById(R.id.title_edit);
		titleEdit.setOnClickListener(new MyOnClickListener());
		// The edit button stays disabled with the no-data look until case 1 or 2 finds at least
		// one playlist.
		titleEdit.setEnabled(false);
		titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mMyYueListAdapter = new MyYueListAdapter(CustomApplication
				.getMyApplication(), false, false, playList);		
		mPullListView = (PullToLoadListView) findViewById(R.id.myyue_list_listView1);
		// The list stays hidden behind the loading dialog until the first load reply makes it
		// visible.
		mPullListView.setVisibility(View.GONE);
		mActualListView = mPullListView.getRefreshableView();		
		mActualListView.setAdapter(mMyYueListAdapter);
		mActualListView.setOnItemClickListener(new MyOnItemClickListener());
		mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
		mPullListView.setOnRefreshListener(new MyOnRefreshListener());

		mNoNetLayout = (RelativeLayout)findViewById(R.id.myylist_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView)findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView)findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());

		linearBgLayout = (LinearLayout) findViewById(R.id.myyue_list_linearlayout);
		editSelectLayout = (LinearLayout) findViewById(R.id.myyuelist_linearlayout3);
		allSelectBtn = (ImageView) findViewById(R.id.myylist_all_select);
		allSelectBtn.setOnClickListener(new MyOnClickListener());
		deleteSelectBtn = (ImageView) findViewById(R.id.myylist_delete_item);
		deleteSelectBtn.setOnClickListener(new MyOnClickListener());

		custombg3 = (ImageView)findViewById(R.id.myylist_custom_background);
		
		commitBtn = (ImageButton) findViewById(R.id.title_edit_commit_btn);
		commitBtn.setVisibility(View.GONE);
		commitBtn.setOnClickListener(new MyOnClickListener());
		cancelBtn = (ImageButton) findViewById(R.id.title_edit_cancel_btn);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new MyOnClickListener());

		mNoDataLayout = (RelativeLayout)findViewById(R.id.myylist_nodata_relativelayout);
		mNoDataText1 = (TextView)findViewById(R.id.no_history_data_textView1);
		mNoDataText1.setText(getResources().getString(R.string.myylist_text1));
		mNoDataText2 = (TextView)findViewById(R.id.no_history_data_textView2);
		mNoDataText2.setText(getResources().getString(R.string.myylist_text2));
		mBgLayout = (LinearLayout) findViewById(R.id.myylist_background_layout);
		// The loading dialog is shown as soon as the views exist; reply handlers dismiss it once
		// data, an error or a network failure arrives.
		mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		// The retry button is disabled while a retry is loading, so cancelling the dialog by hand
		// must re-enable it or the no-network screen would have no working retry.
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mNetworkTry.isEnabled()) {
					mNetworkTry.setEnabled(true);					
				}
				
			}
		});
		
	}
	
	
	/**
	 * One listener instance type serves every button, dispatching on which view was clicked; each
	 * branch below is one button's action.
	 */
	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(titleEdit)) {
				// Entering edit mode: the refresh, click and long-click listeners are detached so
				// pulling or tapping a row cannot start a load or open a detail screen while the
				// user is selecting.
				titleEdit.setEnabled(false);
				editFlag = true;
				deleteList.clear();
				// The adapter's list holds the selected ids; clearing it and turning off
				// all-select starts each edit session with nothing chosen.
				mMyYueListAdapter.getList().clear();
				mPullListView.setOnRefreshListener(null);
				mActualListView.setOnItemLongClickListener(null);
				mActualListView.setOnItemClickListener(null);
				mMyYueListAdapter.setType(true);
				mMyYueListAdapter.setAllSelect(false);
				mMyYueListAdapter.notifyDataSetChanged();
				editSelectLayout.setVisibility(View.VISIBLE);
				titleReturn.setVisibility(View.GONE);
				titleEdit.setVisibility(View.GONE);
				commitBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (v.equals(commitBtn)) {
				// The commit button is disabled while its dialog is built and enabled again once
				// the dialog is shown.
				commitBtn.setEnabled(false);
				mMyYueListDialog = new YinyuetaiDialog(MyYueListActivity.this,
						R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 
						 0, getResources().getString(R.string.warning_dialog_commit), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPullListView.setOnRefreshListener(new MyOnRefreshListener());
						editFlag = false;
						// With queued ids the service is asked to delete them and its MSG_DEL_MYPL
						// reply later posts case 2; with none queued case 2 is posted directly, so
						// both paths leave edit mode through the same handler case.
						if (deleteList.size() > 0) {
							try {
								// ask the service to delete the selected playlists
								Message msg = Message.obtain(null, YinyuetaiService.MSG_DEL_MYPL);
								msg.obj = deleteList;
								msg.arg2 = 8;
								mService.send(msg);
								
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							mMyYueListAdapter.getList().clear();
						} else {
							sendToMessage(2);
						}
						
						// dismiss and cancel are both called and the field nulled, so the next
						// button press always builds a fresh dialog.
						mMyYueListDialog.dismiss();
						mMyYueListDialog.cancel();
						mMyYueListDialog = null;
						// The row listeners detached on entering edit mode are restored only after
						// confirmation; pressing the dialog's second button leaves edit mode
						// active.
						mActualListView.setOnItemClickListener(new MyOnItemClickListener());
						mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
					}
				}, R.drawable.dialog_commit_selector, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMyYueListDialog.dismiss();
						mMyYueListDialog.cancel();
						mMyYueListDialog = null;
					}
				}, R.drawable.dialog_cancel_selector, 0);
				
				if (!mMyYueListDialog.isShowing()) {
					mMyYueListDialog.show();
				}
				commitBtn.setEnabled(true);
			} else if (v.equals(cancelBtn)) {
				mMyYueListDialog = new YinyuetaiDialog(MyYueListActivity.this,
						R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 
						 0, getResources().getString(R.string.warning_dialog_cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPullListView.setOnRefreshListener(new MyOnRefreshListener());
						editFlag = false;
						// Case 4 reloads playList from DataManager's copy, which still holds rows
						// removed locally, so cancelling brings them back; clearing deleteList
						// drops the pending deletions.
						sendToMessage(4);
						mMyYueListDialog.dismiss();
						mMyYueListDialog.cancel();
						mMyYueListDialog = null;
						deleteList.clear();
						mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
						mActualListView.setOnItemClickListener(new MyOnItemClickListener());
					}
				}, R.drawable.dialog_commit_selector, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMyYueListDialog.dismiss();
						mMyYueListDialog.cancel();
						mMyYueListDialog = null;
					}
				}, R.drawable.dialog_cancel_selector, 0);
				
				if (!mMyYueListDialog.isShowing()) {
					mMyYueListDialog.show();
				}
			} else if (v.equals(allSelectBtn)) {
				// Acts as a toggle: the adapter's all-select flag decides whether this press
				// clears every selection or selects every row.
				if (mMyYueListAdapter.isAllSelect()) {
					mMyYueListAdapter.setAllSelect(false);
					mMyYueListAdapter.notifyDataSetChanged();
					mMyYueListAdapter.getList().clear();
				} else {
					if (mMyYueListAdapter.getPlayList().size() > 0) {
						mMyYueListAdapter.setAllSelect(true);
						List<YplayListEntity> entityList = new ArrayList<YplayListEntity>();
						List<String> strList = new ArrayList<String>();
						// The id list is rebuilt from scratch: with three playlists it ends as
						// their three ids in list order, replacing any partial selection.
						mMyYueListAdapter.getList().clear();
						entityList.addAll(mMyYueListAdapter.getPlayList());
						strList.addAll(mMyYueListAdapter.getList());
						for (int i=0; i<entityList.size(); i++) {
							strList.add(entityList.get(i).getId());
						}
						
						mMyYueListAdapter.setList(strList);
						mMyYueListAdapter.notifyDataSetChanged();
						
					}
					
				}
				
			} else if (v.equals(deleteSelectBtn)) {
				// Deletion here only changes what is on screen; each removed entry's id is queued
				// in deleteList, and the server is contacted only when commit is confirmed.
				mLoadingDialog.show();
				List<String> list = mMyYueListAdapter.getList();
				for (int i=0; i<list.size(); i++) {
					String yplId = list.get(i);
					for (int j=0; j<playList.size(); j++) {
						if (playList.get(j).getId() == yplId) {
							playList.remove(j);
							deleteList.add(yplId);
						}
					}
				}
				// When nothing is left the screen switches to the no-data layout and the edit
				// button is disabled; otherwise the adapter is given the shorter list and the
				// background is resized to the new row count.
				if (playList.size() == 0) {
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
					titleEdit.setEnabled(false);					
					linearBgLayout.removeAllViews();
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					custombg3.setVisibility(View.GONE);
				} else {
					titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					titleEdit.setEnabled(true);					
					mMyYueListAdapter.setPlayList(playList);
					mMyYueListAdapter.setAllSelect(false);
					mMyYueListAdapter.getList().clear();
					mMyYueListAdapter.notifyDataSetChanged();
					setCustomBackground(playList.size());
				}
				
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			} else if (v.equals(mNetworkTry)) {
				// Retry reuses the first-page request path of case 8, including its wait for the
				// service binding.
				mLoadingDialog.show();
				mNetworkTry.setEnabled(false);
				mHandler.sendEmptyMessageDelayed(8, 10);
			} else if (v.equals(mNetworkSet)) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
			

		}

	}

	private class MyOnLongClickListener implements OnItemLongClickListener {

		/**
		 * Long press offers one action, deleting this playlist right away with a one-element id
		 * list; the service reply posts case 2, which refreshes the list.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			String[] items = new String[]{"删除该悦单"};
			AlertDialog.Builder builder = new AlertDialog.Builder(MyYueListActivity.this);
			// Row positions are one higher than the index into DataManager's list, so the row at
			// position 1 reads index 0; the same shift is used in the delete handler and on item
			// click.
			builder.setTitle(DataManager.getInstance().getMyplList().get(position-1).getTitle());
			builder.setCancelable(true);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<String> longList = new ArrayList<String>();
					longList.add(DataManager.getInstance().getMyplList().get(position-1).getId());
					 try {
							Message msg = Message.obtain(null, YinyuetaiService.MSG_DEL_MYPL);
							msg.obj = longList;
							msg.arg2 = 8;
							mService.send(msg);
							
						} catch (RemoteException e) {
							e.printStackTrace();
						}
				}
			});
			
			builder.create().show();
			return true;
		}
	}

	private class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// The analytics call is wrapped so any exception it throws cannot stop the detail
				// screen from opening.
				MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_ListDetail", "用户悦单");
			} catch(Exception e) {}
			// 悦单详情请求
			Intent intent = new Intent();
			intent.setClass(MyYueListActivity.this, MyYueListDetailActivity.class);
			// The detail screen gets only the playlist id under the key yplId.
			intent.putExtra("yplId", DataManager.getInstance().getMyplList().get(position - 1).getId());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, 0);

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
		// Every return to the foreground reloads the first page unless edit mode is active, which
		// would otherwise be reset by the refresh.
		if (!editFlag) {
			mLoadingDialog.show();
			mHandler.sendEmptyMessageDelayed(8, 10);	
		}
		
		// When Helper.isNetChange returns false, Helper's shared free-flow dialog is shown on this
		// screen.
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch(Exception e) {}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch(Exception e) {}
		// The shared free-flow dialog shown in onStart is dismissed whenever this screen pauses.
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
		// Unbinding matches the bindService call in onCreate; the drawables under the root view
		// are released afterwards.
		unbindService(mMyServiceConnection);		
		Helper.unbindDrawables(findViewById(R.id.myylist_activity_view));
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held back key repeats with a rising repeat count, so only the first press acts. In
		// edit mode back asks for the same confirmation as the cancel button instead of closing
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMyYueListAdapter.isType()) {
				mMyYueListDialog = new YinyuetaiDialog(MyYueListActivity.this,
						R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 
						 0, getResources().getString(R.string.warning_dialog_cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPullListView.setOnRefreshListener(new MyOnRefreshListener());
						editFlag = false;
						sendToMessage(4);
						mMyYueListDialog.dismiss();
						mMyYueListDialog.cancel();
						mMyYueListDialog = null;
						deleteList.clear();
						mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
						mActualListView.setOnItemClickListener(new MyOnItemClickListener());
					}
				}, R.drawable.dialog_commit_selector, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMyYueListDialog.dismiss();
						mMyYueListDialog.cancel();
						mMyYueListDialog = null;
					}
				}, R.drawable.dialog_cancel_selector, 0);
				
				if (!mMyYueListDialog.isShowing()) {
					mMyYueListDialog.show();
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 6: {				
				// load the next page after the items already shown
				try {
					// The offset is the number of rows already in the adapter and the page size is
					// 20, so with 20 rows shown the request asks for entries from offset 20.
					int count = mMyYueListAdapter.getCount();
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel(
							"/playlist/me.json?", count,
							20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 8;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				break;
			}
			case 7: {
				// reload the first page
				try {
					// Same parameters as case 8, offset 0 and page size 20, but the message code
					// is the literal 8 instead of MSG_GET_CONTENT, and there is no wait for the
					// binding.
					Message msgs = Message
							.obtain(
									null,
									8);
					ParamModel param = new ParamModel(
							"/playlist/me.json?", 0,
							20,
							Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 8;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
			
			case 8: {
				// initial load of the first page; waits for the service connection if not yet bound
				if (mService == null) {
					// Posting itself again every 10 ms means a first load requested before
					// onServiceConnected keeps retrying until mService is set instead of failing.
					mHandler.sendEmptyMessageDelayed(8, 10);
					break;
				}
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					ParamModel param = new ParamModel(
							"/playlist/me.json?", 0,
							20,
							Config.getAccess_token());
					msgs.obj = param;
					// arg2 is set to the same value, 8, on every message this screen sends to the
					// service.
					msgs.arg2 = 8;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
			
			// Runs after the service reports new content: an empty DataManager list shows the
			// no-data layout, otherwise playList is refilled, the adapter's count set to its size
			// and the pull-to-load spinner stopped.
			case 1: {
				if (DataManager.getInstance().getMyplList().size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
					custombg3.setVisibility(View.GONE);
				} else {
					titleEdit.setEnabled(true);	
					titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mNoDataLayout.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
					playList.clear();
					playList.addAll(DataManager.getInstance().getMyplList());
					mMyYueListAdapter.setCount(playList.size());
					setCustomBackground(mMyYueListAdapter.getCount());
					mPullListView.onRefreshComplete();
					mPullListView.setVisibility(View.VISIBLE);
					mMyYueListAdapter.notifyDataSetChanged();
				}
				
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			}
			
			// Runs after a delete reply or a commit with nothing queued: refreshes from
			// DataManager like case 1, then always switches the adapter and title bar back out of
			// edit mode.
			case 2: {
				if (DataManager.getInstance().getMyplList().size() == 0) {
					mPullListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
					linearBgLayout.removeAllViews();
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
					custombg3.setVisibility(View.GONE);
				} else {
					titleEdit.setEnabled(true);	
					titleEdit.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mPullListView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
					playList.clear();
					playList.addAll(DataManager.getInstance().getMyplList());
					mMyYueListAdapter.setPlayList(playList);
					setCustomBackground(playList.size());
				}
				mMyYueListAdapter.setType(false);
				mMyYueListAdapter.notifyDataSetChanged();				
				
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);	
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			}
			
			// Thumbnail updates need only a redraw; the list contents are unchanged.
			case 3: {
				mMyYueListAdapter.notifyDataSetChanged();
				break;
			}
			
			// Cancel of edit mode: restores the full list from DataManager, hides the selection
			// bar and clears selected ids. Unlike cases 1 and 2 it always shows the list layout
			// and enables the edit button.
			case 4: {
				playList.clear();
				playList.addAll(DataManager.getInstance().getMyplList());
				mMyYueListAdapter.setPlayList(playList);
				setCustomBackground(playList.size());
				mMyYueListAdapter.setType(false);
				mMyYueListAdapter.notifyDataSetChanged();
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
				mMyYueListAdapter.getList().clear();
				break;
			}
			
			case 12: {
				ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();
				if(errorEntity != null) {
					String errorMsg = errorEntity.getDisplay_message();
					// Error code 20008 marks the account as not activated and shows a dialog that
					// cannot be dismissed without choosing: the first button closes this screen,
					// opens FreeFlowRelatedActivity and pauses downloads; the second calls
					// Helper.enterInit.
					if(errorEntity.getError_code().equals("20008")) {
						Config.setActivateStatus(false);
						mErrorDialog = new YinyuetaiDialog(MyYueListActivity.this,
								R.style.InputDialogStyle, getResources().getString((R.string.playhistory_dialog_title)) , 
								 0, getResources().getString((R.string.dialog_thisphone_nofreeflow)), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								finish();
								Intent intent = new Intent();
								intent.setClass(MyYueListActivity.this, FreeFlowRelatedActivity.class);
								startActivity(intent);
								DataManager.getInstance().pauseDownload();
								mErrorDialog.dismiss();
								mErrorDialog.cancel();
							}
						},R.drawable.accountset_activate_btn_selector ,new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mErrorDialog.dismiss();
								mErrorDialog.cancel();
								Helper.enterInit(MyYueListActivity.this);
							}
						}, R.drawable.dialog_commit_gray_selector, 0);
						mErrorDialog.setCancelable(false);
						if (!mErrorDialog.isShowing()) {
							mErrorDialog.show();
						}
					} else {
						// A null message shows nothing; a 13-character message goes to a toast, a
						// 14-character one to a dialog whose two buttons both just close it.
						if (errorMsg != null) {
							// short messages as a toast, longer ones in a dialog
							if (errorMsg.length() <= 13) {
								Helper.DisplayToastAgain(errorMsg, 0, 1);
							} else {
								mErrorDialog = new YinyuetaiDialog(MyYueListActivity.this,
										R.style.InputDialogStyle, getResources().getString((R.string.playhistory_dialog_title)) , 
										 0, errorMsg, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								},R.drawable.dialog_commit_selector ,new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_cancel_selector, 8);
								if (!mErrorDialog.isShowing()) {
									mErrorDialog.show();
								}
							}
						}
					}	
				}
				
				break;
			}
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives the service's replies through mMessenger; most branches only post a code to
	 * mHandler so the screen updates happen in one place.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				// nothing to do for this reply
			} else if(msg.what == YinyuetaiService.MSG_SET_CONTENT) {
				
				sendToMessage(1);
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				sendToMessage(3);
			} else if (msg.what == YinyuetaiService.MSG_DEL_MYPL) {
				// The list is refreshed before the toast, so the rows update whether or not the
				// deletion succeeded. An empty message shows no toast, and success and failure use
				// different toast helpers.
				sendToMessage(2);
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !("".equals(mMsgEntity.getMessage()))) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(), 0, 1);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), 0, 1);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				// A network failure replaces the list and no-data layouts with the no-network
				// layout, disables editing and re-enables retry, which may have been disabled by a
				// previous attempt.
				mPullListView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.VISIBLE);
				titleEdit.setEnabled(false);
				titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				custombg3.setVisibility(View.GONE);
				mNetworkTry.setEnabled(true);
				mBgLayout.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				mHandler.sendEmptyMessage(12);
			}
		}
	}

	private class MyOnRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			// Connectivity is checked before posting a request; without an active connection the
			// pull is ended at once so the list does not stay in its refreshing state.
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// pulled down from the top reloads, otherwise load more
				if (mPullListView.getScrollY() < 0) {
					sendToMessage(7);
				} else {
					sendToMessage(6);
				}
				
			} else {
				Helper.DisplayToastAgain(getResources().getString(R.string.no_network_state), 0, 1);
				mPullListView.onRefreshComplete();
			}
		}
		
	}
	
	/**
	 * Posting through mHandler instead of running a case inline means the work runs after the
	 * current callback returns, on the activity's thread.
	 */
	public void sendToMessage(int tag) {
		Message message = Message.obtain();
		message.what = tag;
		mHandler.sendMessage(message);
	}

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// The service's Messenger is wrapped first and the register message carries
				// mMessenger as replyTo, which is how the service's replies reach IncomingHandler.
				mService = new Messenger(service);
				// register this activity's messenger with the service
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 8;
				mService.send(msg);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * mService is not cleared here, so later sends still use the old Messenger and would fail
		 * with RemoteException, which each send catches and prints.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}			
	}
	
	
	/**
	 * Sizes the decorative background to the list: with count 0 it is removed; otherwise its
	 * height is one item height per row plus a fixed extra, for example three rows give three item
	 * heights plus that extra.
	 */
	private void setCustomBackground(int count) {
		mBgLayout.setVisibility(View.VISIBLE);
		if (count == 0) {
			linearBgLayout.removeAllViews();
			custombg3.setVisibility(View.GONE);
		} else {
			// Old background views are removed first, so repeated calls with different counts
			// leave exactly one background layout.
			linearBgLayout.removeAllViews();
			int height;
			// On a device whose name matches StringUtils.markStr("M040") the extra height is 45dp
			// converted to pixels; on others it is the myylist_custombg_height dimension.
			if (StringUtils.markStr("M040").equals(DeviceInfoUtils.getDn())) {
				height = Helper.dip2px(this, 45)
						+ getResources().getInteger(
								R.integer.myylist_item_height) * count;	
			} else {
				height = getResources().getInteger(
						R.integer.myylist_item_height) * count
						+ (int) getResources().getDimension(R.dimen.myylist_custombg_height);
			}
			
			LinearLayout layout = new LinearLayout(CustomApplication
					.getMyApplication());
			layout = CustomBgUtil.addTrendsBg(layout, height, CustomApplication
					.getMyApplication());
			linearBgLayout.addView(layout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The list is pushed down by one item height so it sits below the top of the
			// background.
			params.setMargins(0, getResources().getInteger(
					R.integer.myylist_item_height), 0, 0);
			mPullListView.setLayoutParams(params);
			custombg3.setVisibility(View.VISIBLE);
		}
		
	}
	
}
