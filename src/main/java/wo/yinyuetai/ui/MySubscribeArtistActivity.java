/*
 * Shows the user's subscribed artists in a pull-to-load list and lets them unsubscribe, with all
 * network work done by a bound service reached through Messengers. onCreate binds the service.
 * Once connected, the activity registers mMessenger as the reply target, and mHandler case 3 waits
 * for mService before it sends the first load request. Replies arrive on IncomingHandler, which
 * parses the JSON, stores the result in DataManager and posts codes to mHandler; its cases switch
 * between the list, empty, no-network and error views. Edit mode removes selected rows from
 * artistList and queues their ids in deleteList locally, and sends them only when commit is
 * confirmed; a long press unsubscribes one artist at once. artistList backs the adapter, while the
 * click handlers read the cached DataManager entity instead.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.data.ArtistBaseEntity;
import wo.yinyuetai.data.ArtistSubEntity;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.LoadDataParam;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.MySubscribeArtistAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.PullToLoadBase.OnRefreshListener;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MySubscribeArtistActivity extends Activity {

	private LinearLayout mAddArtistLayout;
	private ImageButton mAddArtist;
	private ImageButton titleReturn;
	private ImageButton titleEdit;
	private ImageView titleIV;

	/**
	 * Same instance the adapter was built with in initView, so case 2 refills it in place with
	 * clear and addAll, and the delete button removes rows from it directly; assigning a new list
	 * to the field would leave the adapter showing the old one.
	 */
	private List<ArtistBaseEntity> artistList = new ArrayList<ArtistBaseEntity>();
	/**
	 * Ids, as strings, of artists removed locally in edit mode and not yet sent. The commit dialog
	 * builds its DELETE request from them, and case 4 later uses them to mark matching entries as
	 * unsubscribed. Cleared when edit mode starts and when editing is cancelled.
	 */
	private List<String> deleteList = new ArrayList<String>();

	private PullToLoadListView mListView;
	private ListView mActualListView; // 实际展示内容的listView

	/**
	 * Raw reply text of the latest list load, stored by IncomingHandler's MSG_LOAD_NET_DATA
	 * branch.
	 */
	private String jsonStr;
	/**
	 * Raw reply text of the latest unsubscribe request, stored by the MSG_SUBSCRIBE_EDIT branch.
	 */
	private String editJsonStr;

	// 当从推荐中返回的时候要设置该标识
	private boolean recommendArtistFlag = true;

	private LinearLayout mListLayout;

	private ImageView mNoDataBigImage;
	private ImageView mNoDataImage;
	private TextView mNoDataText1;
	private TextView mNoDataText2;
	private TextView mNoDataText3;

	// 删除状态下点击的图片按钮，取消按钮，确定按钮
	private LinearLayout editSelectLayout;
	private ImageView allSelectBtn;
	private ImageView deleteSelectBtn;
	private ImageButton commitBtn;
	private ImageButton cancelBtn;

	/**
	 * Null until onServiceConnected wraps the binder, which happens some time after bindService
	 * returns; case 3 keeps reposting itself until it is set.
	 */
	private Messenger mService;
	/**
	 * Passed to the service as replyTo at registration, so replies are delivered to
	 * IncomingHandler on this thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	private RelativeLayout mNoDataLayout;
	private RelativeLayout mNoNetLayout;
	private ImageView mNetworkTry;
	private ImageView mNetworkSet;

	/**
	 * Written just before message 12 is posted and read by case 12 to choose and fill the error
	 * dialog.
	 */
	private ErrorEntity mErrorEntity;
	private MySubscribeArtistAdapter mSubscribeArtistAdapter;

	// 进度条
	private ProgressDialog mLoadingDialog;

	/**
	 * Dialogs are kept in fields so their own button listeners can close them; mArtistEditDialog
	 * and mCollectionMvDialog are set back to null after closing.
	 */
	private YinyuetaiDialog mErrorDialog;
	private YinyuetaiDialog mArtistEditDialog;
	private YinyuetaiDialog mCollectionMvDialog;

	/**
	 * Drives the screen states on the main thread by what code: 1 no-network view, 2 show cached
	 * list, 3 reload with loading dialog, 4 mark unsubscribed entries and toast, 5 reload with
	 * edit disabled, 6 next page, 7 redraw, 12 error dialog, 16 open recommendations, 17 empty
	 * view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached from service disconnects, network errors, unparseable replies and an empty
			// cached list; the loading dialog is closed here too.
			case 1:
				// 没有网络的状态，给提示，可以点击试着刷新一下
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNoDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 2:
				// 显示请求下来的艺人列表
				mNoNetLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);

				// Reads the entity IncomingHandler stored before posting this case 200 ms later. A
				// null or empty artist list falls through to case 1, so the no-network view is
				// what shows.
				ArtistSubEntity artistSubEntity = DataManager.getInstance()
						.getMyArtistEntity();
				if (artistSubEntity == null
						|| artistSubEntity.getArtist().size() == 0) {
					sendToMessage(1);
				} else {
					// 解除按钮禁用
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);
					mListView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
					// Refills in place because the adapter keeps a reference to this list.
					artistList.clear();
					artistList.addAll(artistSubEntity.getArtist());
					// 将type变量恢复初始状态
					mSubscribeArtistAdapter.setType(false);
					mSubscribeArtistAdapter.notifyDataSetChanged();
					editSelectLayout.setVisibility(View.GONE);
					titleReturn.setVisibility(View.VISIBLE);
					titleEdit.setVisibility(View.VISIBLE);
					commitBtn.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.GONE);
				}
				// Ends the pull indicator whichever pull direction started the load.
				mListView.onRefreshComplete();

				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				mLoadingDialog.cancel();
				break;
			// Full reload, posted from onStart and the retry button. Clearing the cached entity
			// first makes item taps and long presses return early until the new reply is stored.
			case 3:
				// Before the service connection arrives, the request waits another 10 ms.
				if (mService == null) {
					mHandler.sendEmptyMessageDelayed(3, 10);
					break;
				}
				// 刷新页面数据
				DataManager.getInstance().clearMyArtistEntity();
				mLoadingDialog.show();

				try { // 获取艺人
					// Request 200 carries the fetch parameters, and arg2 28 goes on every message
					// to the service; the reply comes back as what 200 to IncomingHandler.
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
					// The second argument is the offset, as case 6 shows by passing the current
					// count there; this load starts at 0.
					ParamModel param = new ParamModel(
							"/artist/subscribe/me.json?", 0, 20, Config
									.getAccess_token());
					LoadDataParam dataParam = new LoadDataParam(UrlHelper
							.getUrl(param), true, "GET");
					msgs.obj = dataParam;
					msgs.arg2 = 28;
					mService.send(msgs);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;

			// Posted 500 ms after a successful unsubscribe reply, once case 5 has started a
			// reload. For each id in deleteList the first artistList entry with that id gets sub
			// false and its count lowered by one, then goes to DataManager; id "12" with subCount
			// 5 ends with subCount 4. Ids with no entry are skipped.
			case 4:
				// 移除艺人
				for (String artistId : deleteList) {
					for (ArtistBaseEntity entity : artistList) {
						if (artistId.equals(String.valueOf(entity.getId()))) {
							// 跟详情页通信改变其状态
							ArtistBaseEntity dataEntity = artistList
									.get(artistList.indexOf(entity));
							dataEntity.setSub(false);
							dataEntity.setSubCount(dataEntity.getSubCount() - 1);
							DataManager.getInstance().setChangeArtist(
									dataEntity);
							break;
						}
					}
				}
				// msg.obj is the server's message text taken from the unsubscribe reply.
				Helper.DisplayToastNew((String) msg.obj, Toast.LENGTH_SHORT, 1);
				break;
			// Reload without the loading dialog, used by pull-down, cancel, back-confirm and a
			// successful unsubscribe; the edit button stays disabled until case 2 finds a
			// non-empty list.
			case 5:
				// 禁用编辑按钮
				titleEdit.setEnabled(false);
				titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				DataManager.getInstance().clearMyArtistEntity();
				// 获取艺人刷新列表
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
					ParamModel param = new ParamModel(
							"/artist/subscribe/me.json?", 0, 20, Config
									.getAccess_token());
					LoadDataParam dataParam = new LoadDataParam(UrlHelper
							.getUrl(param), true, "GET");
					msgs.obj = dataParam;
					msgs.arg2 = 28;
					mService.send(msgs);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
			case 6:

				// The offset for the next page is the row count the adapter reports; with 20 rows
				// shown the request starts at 20.
				int skip = mSubscribeArtistAdapter.getCount();

				// 加载更多
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
					ParamModel param = new ParamModel(
							"/artist/subscribe/me.json?", skip, 20, Config
									.getAccess_token());
					LoadDataParam dataParam = new LoadDataParam(UrlHelper
							.getUrl(param), true, "GET");
					msgs.obj = dataParam;
					msgs.arg2 = 28;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				if (mSubscribeArtistAdapter != null) {
					mSubscribeArtistAdapter.notifyDataSetChanged();
				}
				break;
			// Shows the error held in mErrorEntity; in both branches the pull indicator and
			// loading dialog are closed afterwards.
			case 12:
				String errorCode = mErrorEntity.getError_code();
				String displayMsg = mErrorEntity.getDisplay_message();

				// For this error code the activation status is cleared and a dialog that back
				// cannot dismiss offers two ways out: the first button finishes this screen, opens
				// FreeFlowRelatedActivity and pauses downloads, the second calls Helper.enterInit.
				// Any other code shows the server's display message.
				if (errorCode.equals("20008")) {
					Config.setActivateStatus(false);
					mErrorDialog = new YinyuetaiDialog(
							MySubscribeArtistActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(R.string.playhistory_dialog_title),
							View.VISIBLE, getResources().getString(R.string.dialog_thisphone_nofreeflow),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									MySubscribeArtistActivity.this.finish();
									Intent intent = new Intent();
									intent.setClass(
											MySubscribeArtistActivity.this,
											FreeFlowRelatedActivity.class);
									startActivity(intent);
									DataManager.getInstance().pauseDownload();
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							}, R.drawable.accountset_activate_btn_selector,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
									Helper.enterInit(MySubscribeArtistActivity.this);
								}
							}, R.drawable.dialog_commit_gray_selector,
							View.VISIBLE);

					mErrorDialog.setCancelable(false);
					mErrorDialog.show();
				} else {
					// Both buttons only close the dialog; the trailing View.GONE differs from the
					// first branch's View.VISIBLE.
					mErrorDialog = new YinyuetaiDialog(
							MySubscribeArtistActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title),
							View.VISIBLE, displayMsg, new OnClickListener() {

								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							}, R.drawable.dialog_commit_selector,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							}, R.drawable.dialog_cancel_selector, View.GONE);

					mErrorDialog.show();
				}
				mListView.onRefreshComplete();
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Opens recommendations for a result, so onActivityResult can clear
			// recommendArtistFlag and later empty lists no longer open it.
			case 16:
				if (recommendArtistFlag) {
					Intent intent = new Intent();
					intent.setClass(MySubscribeArtistActivity.this,
							MySubscribeRecommendActivity.class);
					startActivityForResult(intent, 16);

				}
				break;
			// Empty list from a successful load: the no-data view shows, recommendations open one
			// second later, and edit mode is reset with the edit button disabled.
			case 17:
				// 服务器返回成功，但是艺人列表为空，跳入推荐页面
				// 展示空图片，可以点击进入推荐列表
				mNoNetLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mHandler.sendEmptyMessageDelayed(16, 1000);

				mSubscribeArtistAdapter.setType(false);
				// 禁用编辑按钮
				titleEdit.setEnabled(false);
				titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);

				editSelectLayout.setVisibility(View.GONE);
				titleReturn.setVisibility(View.VISIBLE);
				titleEdit.setVisibility(View.VISIBLE);
				commitBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);

				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before the bind because the handler cases that follow a connection touch
		// its views and its loading dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysubscribe_artist_list);
		initView();
		// 启动bindservice
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// Binding is asynchronous; BIND_AUTO_CREATE starts the service if needed, and mService is
		// filled in later by MyServiceConnection.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化控件界面
	 */
	private void initView() {

		// Looks up the views, wires listeners, hides the list and state layouts until a load
		// result picks one, and opens the loading dialog.
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_mysubscribe_artist_manager);

		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		titleEdit = (ImageButton) findViewById(R.id.title_edit);
		titleEdit.setOnClickListener(new MyOnClickListener());
		// 禁用编辑按钮
		titleEdit.setEnabled(false);
		titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);


		mAddArtistLayout = (LinearLayout) findViewById(R.id.mysubscribe_artist_add_artist_layout);
		mAddArtist = (ImageButton) findViewById(R.id.mysubscribe_artist_add_artist_btn);
		mAddArtist.setOnClickListener(new MyOnClickListener());

		// Built over artistList with both flags false; the edit button later switches the
		// adapter's type to true, and back checks it with isType.
		mSubscribeArtistAdapter = new MySubscribeArtistAdapter(this, false, false,
				artistList);

		mListView = (PullToLoadListView) findViewById(R.id.mysubscribe_artist_listView1);
		mListView.setVisibility(View.GONE);
		// The adapter and item listeners go on the inner ListView, while refresh listening stays
		// on the pull wrapper.
		mActualListView = mListView.getRefreshableView();
		mActualListView.setAdapter(mSubscribeArtistAdapter);
		mActualListView.setOnItemClickListener(new MyOnItemListener());
		mActualListView.setOnItemLongClickListener(new MyOnLongClickListener());
		mListView.setOnRefreshListener(new MyOnRefreshListener());

		// 针对M040屏幕根本不适配的问题做处理 列表高度适当减小
		if (StringUtils.markStr("M040").equals(DeviceInfoUtils.getDn())) {
			// On that device the list height is fixed at 480 dp, converted to pixels by
			// Helper.dip2px.
			mListView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, Helper.dip2px(this, 480)));
		}

		mNoNetLayout = (RelativeLayout) findViewById(R.id.mysubscribe_artist_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());

		// 当获取的数据为空的时候做处理
		mNoDataLayout = (RelativeLayout) findViewById(R.id.mysubscribe_artist_nodata_relativelayout);
		mNoDataLayout.setVisibility(View.GONE);
		mNoDataText1 = (TextView) findViewById(R.id.no_history_data_textView1);
		mNoDataText1.setText(getResources().getString(R.string.subscribe_artist_nodata_text1));
		mNoDataText2 = (TextView) findViewById(R.id.no_history_data_textView2);
		mNoDataText2.setText(getResources().getString(R.string.subscribe_artist_nodata_text2));
		mNoDataText3 = (TextView) findViewById(R.id.no_history_data_textView3);
		mNoDataText3.setText(getResources().getString(R.string.subscribe_artist_nodata_text3));
		mNoDataImage = (ImageView) findViewById(R.id.no_history_data_imageview1);
		mNoDataImage
				.setImageResource(R.drawable.mysubscribe_add_artist_nodata_image);
		mNoDataBigImage = (ImageView) findViewById(R.id.no_history_data_bigimageView1);
		mNoDataBigImage.setImageResource(R.drawable.no_historydata_bigimage_bg);

		editSelectLayout = (LinearLayout) findViewById(R.id.mysubscribe_artist_edit_linearlayout3);

		allSelectBtn = (ImageView) findViewById(R.id.mysubscribe_artist_all_select);
		allSelectBtn.setOnClickListener(new MyOnClickListener());

		deleteSelectBtn = (ImageView) findViewById(R.id.mysubscribe_artist_delete_item);
		deleteSelectBtn.setOnClickListener(new MyOnClickListener());

		commitBtn = (ImageButton) findViewById(R.id.title_edit_commit_btn);
		commitBtn.setVisibility(View.GONE);
		commitBtn.setOnClickListener(new MyOnClickListener());
		cancelBtn = (ImageButton) findViewById(R.id.title_edit_cancel_btn);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new MyOnClickListener());

		// 初始化数据的时候，提供进度条
		mLoadingDialog = ProgressDialog.show(this, "", this.getResources()
				.getString(R.string.data_loading), true);
		// ProgressDialog.show has already created and displayed the dialog, so it stays up from
		// launch until a handler case closes it; back can cancel it, a touch outside cannot.
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * 发送消息的工作
	 * 
	 * @param i
	 *            发送的消息类型
	 */
	public void sendToMessage(int i) {
		// Posts the case instead of running it, so a caller such as case 2 finishes its own work
		// before the target case runs.
		Message message = Message.obtain();
		message.what = i;
		mHandler.sendMessage(message);
	}

	/**
	 * 跳转到艺人详情页面
	 * 
	 * @param artistDetailId
	 */
	public void sendToArtistDetail(String artistDetailId) {
		// Opens the artist detail screen with the id under the extra key artistId, the same key
		// the item click uses.
		Intent intent = new Intent();
		intent.setClass(this, ArtistDetailActivity.class);
		intent.putExtra("artistId", artistDetailId);
		startActivity(intent);
	}

	/**
	 * 页面跳转的时候的动画 此处设置是没有动画
	 */
	public void activityStartAndEnd() {
		// Zero for both enter and exit animations turns off the transition for the start or finish
		// just requested.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code counts, including a cancelled return.
		if (requestCode == 16) {
			recommendArtistFlag = false;
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        // 获取新的布尔值，如果有改变的话就刷新界面
        if (!Helper.isNetChange(this)) {
            // When Helper.isNetChange returns false, the free-flow dialog shows and a full reload
            // (case 3) is scheduled after 200 ms; case 7 is posted on every start to redraw the
            // rows.
            Helper.showFreeDialog(this);
            mHandler.sendEmptyMessageDelayed(3, 200);
        }
        mHandler.sendEmptyMessageDelayed(7, 200);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics failures are swallowed so they cannot break the lifecycle call.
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
		// Closes the free-flow dialog that Helper holds, if any, when this screen pauses.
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
		// Unbinds the connection made in onCreate, then releases the artist bitmap cache, detaches
		// drawables from the root view and drops the cached artist list.
		unbindService(mMyServiceConnection);

		// 清除
		BitmapManager.releaseCache(BitmapManager.getInstance()
				.getArtistListCache());

		Helper.unbindDrawables(findViewById(R.id.mysubartist_activity_view));

		DataManager.getInstance().clearMyArtistEntity();

		// Only a request to the runtime to collect garbage.
		System.gc();
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event of a press is handled; held-key repeats fall through to return
		// false. In edit mode back asks for confirmation, otherwise it finishes. Back, home and
		// menu all return true, so the event goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mSubscribeArtistAdapter != null) {
				if (mSubscribeArtistAdapter.isType()) {

					// 对话框
					mCollectionMvDialog = new YinyuetaiDialog(
							MySubscribeArtistActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(R.string.playhistory_dialog_title),
							View.VISIBLE, getResources().getString(
									R.string.warning_dialog_cancel),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Confirming leaves edit mode much as the cancel button does:
									// refresh restored, reload started by case 5, selections and
									// pending ids dropped, and item listeners reattached. No
									// loading dialog is shown, and the add-artist bar is not made
									// visible here.
									mListView
											.setOnRefreshListener(new MyOnRefreshListener());
									sendToMessage(5);
									mCollectionMvDialog.dismiss();
									mCollectionMvDialog.cancel();
									mCollectionMvDialog = null;
									if (mSubscribeArtistAdapter != null) {
										mSubscribeArtistAdapter.getList()
												.clear();
									}
									// 清空缓存的删除列表
									deleteList.clear();
									mActualListView
											.setOnItemLongClickListener(new MyOnLongClickListener());
									mActualListView
											.setOnItemClickListener(new MyOnItemListener());
								}
							}, R.drawable.dialog_commit_selector,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mCollectionMvDialog.dismiss();
									mCollectionMvDialog.cancel();
									mCollectionMvDialog = null;
								}
							}, R.drawable.dialog_cancel_selector, View.VISIBLE);
					if (!mCollectionMvDialog.isShowing()) {
						mCollectionMvDialog.show();
					}
				} else {
					finish();
				}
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
	 * 点击事件
	 * 
	 */
	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches on which view was clicked; whichever branch runs, activityStartAndEnd is
			// called at the end.
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(mAddArtist)) {
				Intent intent = new Intent();
				intent.setClass(MySubscribeArtistActivity.this,
						MySubscribeAddActivity.class);
				startActivity(intent);
			} else if (v.equals(mNetworkTry)) {
				mHandler.sendEmptyMessageDelayed(3, 200);
			} else if (v.equals(mNetworkSet)) {
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
			} else if (v.equals(titleEdit)) {
				// 点击编辑的时候，禁用编辑按钮，防止多点的时候请求多次刷新页面
				titleEdit.setEnabled(false);

				// Entering edit mode: pending ids and selections start empty, and the refresh and
				// item listeners are removed so pulls and taps cannot start loads or open screens
				// while rows are being picked. Commit, cancel or back restore them.
				deleteList.clear();
				mAddArtistLayout.setVisibility(View.GONE);
				mSubscribeArtistAdapter.getList().clear();
				// 变为删除模式的时候 把listView的点击事件和刷新事件都暂时置空，防止冲突。
				mListView.setOnRefreshListener(null);
				mActualListView.setOnItemClickListener(null);
				mActualListView.setOnItemLongClickListener(null);
				mSubscribeArtistAdapter.setType(true);
				mSubscribeArtistAdapter.setAllSelect(false);
				mSubscribeArtistAdapter.notifyDataSetChanged();
				editSelectLayout.setVisibility(View.VISIBLE);

				titleReturn.setVisibility(View.GONE);
				titleEdit.setVisibility(View.GONE);
				commitBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (v.equals(commitBtn)) {
				// 防止多点
				commitBtn.setEnabled(false);
				// commitBtn is disabled only while this dialog is built and shown, then re-enabled
				// below, so the guard covers this click alone; the real commit runs in the
				// dialog's first button.
				mArtistEditDialog = new YinyuetaiDialog(
						MySubscribeArtistActivity.this,
						R.style.InputDialogStyle,
						getResources().getString(R.string.playhistory_dialog_title),
						View.VISIBLE, getResources().getString(
								R.string.warning_dialog_commit),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mLoadingDialog.show();
								mListView
										.setOnRefreshListener(new MyOnRefreshListener());
								// With pending ids the cache is cleared and one DELETE request for
								// all of them goes out as message 201. With none, case 2 redraws
								// the cached list and leaves edit mode.
								if (deleteList.size() > 0) {
									DataManager.getInstance()
											.clearMyArtistEntity();
									// 向服务器提交取消订阅
									try {
										Message msgs = Message
												.obtain(null, 201);
										LoadDataParam dataParam = new LoadDataParam(
												UrlHelper.getSubArtistUrl(
														"DELETE",
														Config
																.getAccess_token(),
														deleteList),
												true,
												"GET");
										msgs.obj = dataParam;
										msgs.arg2 = 28;
										mService.send(msgs);
									} catch (RemoteException e1) {
										e1.printStackTrace();
									}

									// 删除集合里的数据
									mSubscribeArtistAdapter.getList().clear();

								} else {
									// 没有要删除的数据，直接刷新
									sendToMessage(2);

								}
								// Item listeners are reattached whether or not anything was
								// deleted.
								mActualListView
										.setOnItemClickListener(new MyOnItemListener());
								mActualListView
										.setOnItemLongClickListener(new MyOnLongClickListener());
								mAddArtistLayout.setVisibility(View.VISIBLE);
								mArtistEditDialog.dismiss();
								mArtistEditDialog.cancel();
								mArtistEditDialog = null;

							}
						}, R.drawable.dialog_commit_selector,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mArtistEditDialog.dismiss();
								mArtistEditDialog.cancel();
								mArtistEditDialog = null;
							}
						}, R.drawable.dialog_cancel_selector, View.VISIBLE);
				if (!mArtistEditDialog.isShowing()) {
					mArtistEditDialog.show();
				}
				commitBtn.setEnabled(true);
			} else if (v.equals(cancelBtn)) {
				mArtistEditDialog = new YinyuetaiDialog(
						MySubscribeArtistActivity.this,
						R.style.InputDialogStyle,
						getResources().getString(R.string.playhistory_dialog_title),
						View.VISIBLE, getResources().getString(
								R.string.warning_dialog_cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {

								// Confirming cancel throws away local removals: case 5 reloads
								// from the server, and once the reply arrives case 2 refills
								// artistList, bringing back rows taken out with the delete button,
								// since they were never sent.
								mListView
										.setOnRefreshListener(new MyOnRefreshListener());
								mLoadingDialog.show();
								sendToMessage(5);

								mAddArtistLayout.setVisibility(View.VISIBLE);
								mArtistEditDialog.dismiss();
								mArtistEditDialog.cancel();
								mArtistEditDialog = null;

								if (mSubscribeArtistAdapter != null) {
									mSubscribeArtistAdapter.getList().clear();
								}
								// 清空缓存的删除列表
								deleteList.clear();
								mActualListView
										.setOnItemLongClickListener(new MyOnLongClickListener());
								mActualListView
										.setOnItemClickListener(new MyOnItemListener());
							}
						}, R.drawable.dialog_commit_selector,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								mArtistEditDialog.dismiss();
								mArtistEditDialog.cancel();
								mArtistEditDialog = null;
							}
						}, R.drawable.dialog_cancel_selector, View.VISIBLE);
				if (!mArtistEditDialog.isShowing()) {
					mArtistEditDialog.show();
				}
			} else if (v.equals(allSelectBtn)) {
				// Toggles select-all. Deselecting clears the adapter's selection list; selecting,
				// when the adapter has rows, replaces it with each row's id as a string, so ids 3
				// and 9 give ["3", "9"].
				if (mSubscribeArtistAdapter.isAllSelect()) {
					mSubscribeArtistAdapter.setAllSelect(false);
					mSubscribeArtistAdapter.notifyDataSetChanged();
					mSubscribeArtistAdapter.getList().clear();
				} else {
					if (mSubscribeArtistAdapter.getArtistList().size() > 0) {
						mSubscribeArtistAdapter.setAllSelect(true);

						List<ArtistBaseEntity> entityList = new ArrayList<ArtistBaseEntity>();
						List<String> strList = new ArrayList<String>();
						mSubscribeArtistAdapter.getList().clear();
						entityList.addAll(mSubscribeArtistAdapter
								.getArtistList());
						for (int i = 0; i < entityList.size(); i++) {
							strList.add(entityList.get(i).getId() + "");
						}
						mSubscribeArtistAdapter.setList(strList);
						mSubscribeArtistAdapter.notifyDataSetChanged();
					}
				}
			} else if (v.equals(deleteSelectBtn)) {
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}

				// Removal is local only: each selected id is dropped from artistList and queued in
				// deleteList, so rows [1, 2, 3] with 2 selected leave [1, 3] and deleteList ["2"].
				// The server hears of it only on commit.
				List<String> list = mSubscribeArtistAdapter.getList();

				for (int i = 0; i < list.size(); i++) {
					String videoId = "" + list.get(i);

					for (int j = 0; j < artistList.size(); j++) {
						String artistId = "" + artistList.get(j).getId();
						if (artistId.equals(videoId)) {

							artistList.remove(j);
							deleteList.add(videoId);
						}
					}
				}

				// With no rows left, the no-data view replaces the list and editing is disabled;
				// otherwise the adapter gets the shortened list and the selection is cleared.
				if (artistList.size() == 0) {
					mListView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);

					// 禁用编辑按钮
					titleEdit.setEnabled(false);
					titleEdit.setBackgroundResource(R.drawable.nodata_editbtn);
				} else {
					titleEdit.setEnabled(true);
					titleEdit
							.setBackgroundResource(R.drawable.mymusic_edit_btn_selector);

					mSubscribeArtistAdapter.setVideoList(artistList);
					mSubscribeArtistAdapter.setAllSelect(false);
					mSubscribeArtistAdapter.getList().clear();
					mSubscribeArtistAdapter.notifyDataSetChanged();
				}

				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();

			}
			// 设置切换效果
			activityStartAndEnd();
		}

	}

	/**
	 * 监听listView的条目点击事件
	 * 
	 * 
	 */
	private class MyOnItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Reads the row from the cached DataManager entity rather than artistList, so a tap
			// while a reload has cleared the cache does nothing. Position 2 with two cached
			// artists opens index 1, while position 3 is rejected.
			ArtistSubEntity itemArtistEntity = DataManager.getInstance()
					.getMyArtistEntity();

			if (itemArtistEntity == null) {
				return;
			}

			// 跳转到艺人详情
			List<ArtistBaseEntity> list = DataManager.getInstance()
					.getMyArtistEntity().getArtist();

			// 第一项是列表头，位置需减一
			if (list == null || position < 1 || list.size() < position
					|| list.get(position - 1) == null) {
				return;
			}

			ArtistBaseEntity artistBaseEntity = DataManager.getInstance()
					.getMyArtistEntity().getArtist().get(position - 1);

			// 进入艺人详情页
			String artistDetailId = "" + artistBaseEntity.getId();
			Intent intent = new Intent();
			intent.setClass(MySubscribeArtistActivity.this,
					ArtistDetailActivity.class);
			intent.putExtra("artistId", artistDetailId);
			startActivity(intent);

		}

	}

	/**
	 * 此处是上拉下拉刷新监听
	 * 
	 * 
	 */
	private class MyOnRefreshListener implements OnRefreshListener {

		/**
		 * Runs for both pull directions.
		 */
		@Override
		public void onRefresh() {
			// 判断网络是否为有效网络
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// The connection check comes before any request; with no connected active network a
			// toast shows and the indicator is closed at once.
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// 判断上拉和下拉
				if (mListView.getScrollY() < 0) { // 下拉刷新
					// A negative scroll on the wrapper means the list was pulled down past its
					// top, which reloads from offset 0 (case 5); otherwise the next page is
					// fetched (case 6).
					sendToMessage(5);
				} else { // 上拉加载更多
					sendToMessage(6);
				}
			} else {
				Helper.DisplayToastAgain(getResources().getString(R.string.no_network_state),
						Toast.LENGTH_SHORT, 1);
				mListView.onRefreshComplete();
			}
		}
	}

	// listView的长按事件监听，取消订阅
	private class MyOnLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			// A menu with a single item, so the click listener below does not need to check which.
			final String[] items = { "取消订阅" };

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MySubscribeArtistActivity.this);

			// As in the tap handler, the header row and a list being reloaded are ignored; the
			// pressed artist is kept for the menu, which may answer after a reload began.
			ArtistSubEntity itemArtistEntity = DataManager.getInstance().getMyArtistEntity();
			if (itemArtistEntity == null || position < 1 || itemArtistEntity.getArtist().size() < position) {
				return true;
			}
			final ArtistBaseEntity pressed = itemArtistEntity.getArtist().get(position - 1);
			builder.setTitle(pressed.getName());
			builder.setCancelable(true);

			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Sends a DELETE for just the pressed artist. Nothing is removed locally; the
					// reply is handled in IncomingHandler's MSG_SUBSCRIBE_EDIT branch, which
					// reloads the list on success.
					List<String> longList = new ArrayList<String>();
					longList.add("" + pressed.getId());
					// 删除取消订阅的艺人
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
						LoadDataParam dataParam = new LoadDataParam(UrlHelper
								.getSubArtistUrl("DELETE", Config
										.getAccess_token(), longList), true,
								"GET");
						msgs.obj = dataParam;
						msgs.arg2 = 28;
						mService.send(msgs);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}

				}
			});
			builder.create().show();

			// Returning true consumes the long press, so the normal item click does not run.
			return true;
		}

	}

	/**
	 * 绑定服务，和activity进行通信。
	 * 
	 * 
	 */
	private class MyServiceConnection implements ServiceConnection {

		/**
		 * Until this runs mService is null, which is what case 3 waits out; the registration
		 * message hands mMessenger to the service as its reply target.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// 获取服务器消息对象
				mService = new Messenger(service);
				// 注册客户端消息对象
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 28;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Losing the service shows the no-network view.
			sendToMessage(1);
		}
	}

	/**
	 * 接收服务返回的消息
	 * 
	 * 
	 */
	private class IncomingHandler extends Handler {

		/**
		 * Handles replies from the service. Messages with what 2 are ignored, and the rest are
		 * matched against the service's constants.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 2) {
				if (msg.what == YinyuetaiService.MSG_LOAD_NET_DATA) {
					// A reply of ERROR_CON means the request itself failed, so the no-network view
					// shows.
					jsonStr = (String) msg.obj;
					if ("ERROR_CON".equals(jsonStr)) {
						sendToMessage(1);
					} else {
						Gson gson = new Gson();
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							// Any reply with an error_code key is treated as an error, whatever
							// else it holds.
							if (jsonObj.has("error_code")) {
								mErrorEntity = gson.fromJson(jsonStr,
										ErrorEntity.class);
								sendToMessage(12);
							} else {
								ArtistSubEntity artistSubEntity = gson
										.fromJson(jsonStr,
												ArtistSubEntity.class);

								if (artistSubEntity != null) {

									// A non-zero total stores the result, sends message 202 to the
									// service and shows the list 200 ms later through case 2. A
									// total of zero means no subscriptions and goes to case 17; a
									// null parse result goes to case 1.
									if (0 != artistSubEntity.getTotalCount()) {
										DataManager.getInstance()
												.setMyArtistEntity(
														artistSubEntity);
										try {
											Message msgs = Message
													.obtain(null, 202);
											msgs.arg2 = 28;
											mService.send(msgs);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
										mHandler.sendEmptyMessageDelayed(2, 200);

									} else {
										sendToMessage(17);
									}

								} else {
									sendToMessage(1);
								}
							}
						} catch (JSONException e) {
							// Text that is not a JSON object also ends in the no-network view.
							e.printStackTrace();
							sendToMessage(1);
						}
					}
				} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
					// 艺人列表没有改变
					Message message = Message.obtain();
					// The redraw runs 800 ms after a thumbnail update.
					message.what = 7;
					mHandler.sendMessageDelayed(message, 800);
				} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
					sendToMessage(1);
				} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
					// The service leaves the error in DataManager; nothing is shown if it is null.
					mErrorEntity = DataManager.getInstance().getErrorEntity();
					if (mErrorEntity != null) {
						sendToMessage(12);
					}
				} else if (msg.what == YinyuetaiService.MSG_GET_MYPL) {
					sendToMessage(15);
				}
				// 艺人的取消订阅
				else if (msg.what == YinyuetaiService.MSG_SUBSCRIBE_EDIT) {

					// Reply to the long-press unsubscribe request.
					editJsonStr = (String) msg.obj;
					if ("ERROR_CON".equals(editJsonStr)) {
						Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet),
								Toast.LENGTH_SHORT, 1);
						mLoadingDialog.dismiss();
						mLoadingDialog.cancel();
					} else {
						Gson gson = new Gson();
						try {
							JSONObject jsonObj = new JSONObject(editJsonStr);

							if (jsonObj.has("error_code")) {
								mErrorEntity = gson.fromJson(editJsonStr,
										ErrorEntity.class);
								sendToMessage(12);
							} else {
								// If success is missing or false, nothing changes and the
								// loading dialog closes.
								boolean success = jsonObj.optBoolean("success");
								// On success the cache is cleared and case 5 reloads at once,
								// while case 4 follows 500 ms later with the server's message for
								// the toast.
								if (success) {
									DataManager.getInstance()
											.clearMyArtistEntity();
									sendToMessage(5);
									Message msgSuccess = Message.obtain();
									msgSuccess.obj = jsonObj
											.optString("message");
									msgSuccess.what = 4;
									mHandler.sendMessageDelayed(msgSuccess, 500);
								} else {
									mLoadingDialog.dismiss();
									mLoadingDialog.cancel();
								}
							}
						} catch (JSONException e) {
							// A malformed reply gets the same toast and dialog cleanup as a failed
							// connection.
							e.printStackTrace();
							Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet),
									Toast.LENGTH_SHORT, 1);
							mLoadingDialog.dismiss();
							mLoadingDialog.cancel();
						}
					}
				}
			}
		}
	}

}
