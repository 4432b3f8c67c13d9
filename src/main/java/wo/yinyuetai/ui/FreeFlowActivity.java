/*
 * Shows the user's free-traffic subscription state and routes them to the screens that open,
 * cancel or explain it, or to the system APN and network settings. onCreate binds the background
 * service through a Messenger and registers a connectivity receiver. onStart shows the loading
 * dialog and either renders the "not opened" state at once or runs StatusCheckTask, which fetches
 * a ProStatusEntity on a worker thread. On success the task asks the service for a free-traffic
 * check; the reply reaches IncomingHandler, which posts code 8 to mHandler. mHandler then picks
 * one screen state from the fetched entity, the free-traffic flag, the carrier and the network
 * type, and renders it.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.ApnSettingsUtils;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 免流量相关页面
 */
public class FreeFlowActivity extends Activity {
	/**
	 * Messenger to the bound service; it stays null until onServiceConnected runs, so senders must
	 * check it before use.
	 */
	private Messenger mService;
	/**
	 * Set when a status check finishes before the service is bound; onServiceConnected then sends
	 * the deferred free-traffic request and clears it.
	 */
	private boolean mPendingStatusRequest;
	/**
	 * The same instance must be passed to bindService and unbindService, so it is created once
	 * with the activity.
	 */
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	// 区域声明
	private ImageView titleIV; // 标题
	private ImageButton titleReturn; // 头部返回按钮
	private ImageButton mFreeFlowDetail;// 免流说明
	private RelativeLayout mNoNetLayout; // 无网络时所显示的View
	private FrameLayout mBodyLayout; // 主要内容区域
	private TextView mOpenTopText; // 显示文字：免流区域的顶部文字
	private TextView mOpenBottomText; // 显示文字：免流区域的底部文字
	private ImageButton mFreeFlowBtn; // 您的手机尚未开通优音通，快开通吧
	private ImageButton mForThisPhoneBtn; // 给当前手机开通优音通
	private ImageButton mCancelBtn; // 取消服务
	private ImageView mNetworkTry; // No Network View
	private ImageView mNetworkSet; // No Network View
	private YinyuetaiDialog mFreeFlowStatusDialog;
	/**
	 * Holds whichever error dialog is on screen; each button handler dismisses it and resets it to
	 * null.
	 */
	private YinyuetaiDialog mFreeFlowDialog;
	private ImageView mCenterImage; // 中间图片
	private LinearLayout mApnLayout; // WAP/NET 切换布局
	private ImageButton mWapBtn;
	private ImageButton mNetBtn;
	/**
	 * Created and shown in initView and shown again in onStart; every final screen state and every
	 * error path dismisses it.
	 */
	private ProgressDialog mLoadingDialog;
	/** 状态实体类 */
	private ProStatusEntity mProStatusEntity;

	/**
	 * Passed as replyTo when registering, so the service's replies are delivered to
	 * IncomingHandler on the main thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Codes 1 to 7 each render one screen state; code 8 decides which of them to post, based on
	 * the entity stored by StatusCheckTask.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Free traffic is active: shows the status texts, the centre image, the cancel button
			// and the APN switch.
			case 1:
				// 免流量状态
				mOpenTopText.setVisibility(View.VISIBLE);
				mOpenBottomText.setVisibility(View.VISIBLE);
				mOpenTopText.setText(getResources().getString(
						R.string.freeflow_loading_top));
				mOpenBottomText.setText(getResources().getString(
						R.string.freeflow_loading_bottom));
				mCenterImage.setVisibility(View.VISIBLE);
				mFreeFlowBtn.setVisibility(View.GONE);
				mForThisPhoneBtn.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.VISIBLE);
				mApnLayout.setVisibility(View.VISIBLE);
				// The WAP/NET switch is highlighted from the current APN name: "3gnet" selects the
				// net pair, "3gwap" the wap pair, and any other value, null included, the neutral
				// pair.
				String apn = ApnSettingsUtils.currentAPN(FreeFlowActivity.this);
				if ("3gnet".equals(apn)) {
					mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_net_right);
					mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_net_left);
				} else if ("3gwap".equals(apn)) {
					mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_wap_right);
					mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_wap_left);
				} else {
					mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_normal_right);
					mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_normal_left);
				}
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Uses the same texts as state 3 but leaves the APN switch in whatever state it was
			// in.
			case 2:
				// 未使用 WAP 接入点
				mOpenTopText.setVisibility(View.VISIBLE);
				mOpenBottomText.setVisibility(View.VISIBLE);
				mOpenTopText.setText(getResources().getString(
						R.string.freeflow_no_wap_top,
						Helper.getPhoneNum(Config.getPhone())));
				mOpenBottomText.setText(getResources().getString(
						R.string.freeflow_no_wap_bottom));
				mFreeFlowBtn.setVisibility(View.GONE);
				mForThisPhoneBtn.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.VISIBLE);
				mCenterImage.setVisibility(View.VISIBLE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Subscribed and activated but not currently free: same texts as state 2, plus the APN
			// switch so the user can change access point.
			case 3:
				// 已开通但当前非免流量状态
				mOpenTopText.setVisibility(View.VISIBLE);
				mOpenBottomText.setVisibility(View.VISIBLE);
				mOpenTopText.setText(getResources().getString(
						R.string.freeflow_no_wap_top,
						Helper.getPhoneNum(Config.getPhone())));
				mOpenBottomText.setText(getResources().getString(
						R.string.freeflow_no_wap_bottom));
				mFreeFlowBtn.setVisibility(View.GONE);
				mForThisPhoneBtn.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.VISIBLE);
				mCenterImage.setVisibility(View.VISIBLE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mApnLayout.setVisibility(View.VISIBLE);
				String apnStr = ApnSettingsUtils.currentAPN(FreeFlowActivity.this);
				if ("3gnet".equals(apnStr)) {
					mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_net_right);
					mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_net_left);
				} else if ("3gwap".equals(apnStr)) {
					mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_wap_right);
					mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_wap_left);
				} else {
					mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_normal_right);
					mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_normal_left);
				}
				break;
			// The only state that shows the button for opening on this phone; it also hides the
			// cancel button and the centre image.
			case 4:
				// 为当前手机开通
				mOpenTopText.setText(getResources().getString(
						R.string.freeflow_related_top,
						Helper.getPhoneNum(Config.getPhone())));
				mOpenTopText.setVisibility(View.VISIBLE);
				mOpenBottomText.setText(getResources().getString(
						R.string.freeflow_related_bottom));
				mOpenBottomText.setVisibility(View.VISIBLE);
				mFreeFlowBtn.setVisibility(View.GONE);
				mForThisPhoneBtn.setVisibility(View.VISIBLE);
				mCancelBtn.setVisibility(View.GONE);
				mCenterImage.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// The only state that shows the open button; the APN switch is hidden.
			case 5:
				// 尚未开通优音通
				mOpenTopText.setText(getResources().getString(
						R.string.freeflow_open_top));
				mOpenTopText.setVisibility(View.VISIBLE);
				mOpenBottomText.setText(getResources().getString(
						R.string.freeflow_open_bottom));
				mOpenBottomText.setVisibility(View.VISIBLE);
				mFreeFlowBtn.setVisibility(View.VISIBLE);
				mCancelBtn.setVisibility(View.GONE);
				mCenterImage.setVisibility(View.GONE);
				mApnLayout.setVisibility(View.GONE);// 没开通时没有接入点可选
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// The WIFI and non-Unicom states show the top text but do not change the APN layout.
			// For the rest they rely on what an earlier state left visible.
			case 6:
				// WIFI
				mOpenTopText.setVisibility(View.VISIBLE);
				mOpenTopText.setText(getResources().getString(
						R.string.freeflow_wifi_top,
						Helper.getPhoneNum(Config.getPhone())));
				mOpenBottomText.setText(getResources().getString(
						R.string.freeflow_wifi_bottom));
				mFreeFlowBtn.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.VISIBLE);
				mCenterImage.setVisibility(View.VISIBLE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 7:
				// 非联通卡
				mOpenTopText.setVisibility(View.VISIBLE);
				mOpenTopText.setText(getResources().getString(
						R.string.freeflow_success_no_unicom_top,
						Helper.getPhoneNum(Config.getPhone())));
				mOpenBottomText.setText(getResources().getString(
						R.string.freeflow_success_no_unicom_bottom));
				mFreeFlowBtn.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.VISIBLE);
				mCenterImage.setVisibility(View.VISIBLE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			// Example: product status 2, active, and DataManager reports free traffic gives 1;
			// product status 2, inactive, matching carrier on WIFI gives 6; the same on mobile
			// data gives 4; any other carrier gives 7; any other product status or a null entity
			// gives 5.
			case 8:
				// 显示数据
				mCancelBtn.setVisibility(View.VISIBLE);
				mApnLayout.setVisibility(View.VISIBLE);
				mNoNetLayout.setVisibility(View.GONE);
				mBodyLayout.setVisibility(View.VISIBLE);
				// A null entity is shown the same way as a product that was never opened.
				if (mProStatusEntity != null) {
					// 判断是否开通了免流服务
					if (mProStatusEntity.getProductStatus() == 2) {
						// 已激活
						if (mProStatusEntity.isActiveStatus()) {
							// 判断当前是否处于免流量状态
							if (DataManager.getInstance().isFreeTraffic()) {
								// 免流量状态
								mHandler.sendEmptyMessage(1);
							} else {
								// Activated, but DataManager does not report free traffic right
								// now.
								mHandler.sendEmptyMessage(3);
							}
						} else {
							// 中国联通
							if (StringUtils.markStr("46001").equals(DeviceInfoUtils
									.getCr())) {
								// 判断是否连接WIFI
								if (Constants.NETWORK_TYPE_WIFI
										.equals(DeviceInfoUtils.getAs())) {
									// WIFI 状态
									mHandler.sendEmptyMessage(6);
								} else {
									// 联通移动网络
									mHandler.sendEmptyMessage(4);
								}
							} else {
								// 非联通卡
								mHandler.sendEmptyMessage(7);
							}
						}

					} else {
						// 尚未开通优音通
						mHandler.sendEmptyMessage(5);
					}
				} else {
					// 尚未开通优音通
					mHandler.sendEmptyMessage(5);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeflow);
		initView();
		// Registered before binding so APN changes are tracked for the whole life of the screen;
		// onDestroy undoes both steps.
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, intentFilter);
		Intent mIntent = new Intent();
		mIntent.setClass(FreeFlowActivity.this, YinyuetaiService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. The connection callback
		// arrives later, which is why a status request may have to wait on mPendingStatusRequest.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		titleIV = (ImageView) this.findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_freeflow);
		titleReturn = (ImageButton) this.findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		mFreeFlowDetail = (ImageButton) this
				.findViewById(R.id.title_freeflow_btn);
		mFreeFlowDetail.setOnClickListener(new MyOnClickListener());
		// 中间部分
		mBodyLayout = (FrameLayout) this
				.findViewById(R.id.freeflow_body_framelayout);
		// The body starts visible while its texts, image and APN switch start hidden, so nothing
		// stale shows before the first state is rendered.
		mBodyLayout.setVisibility(View.VISIBLE);
		mOpenTopText = (TextView) this
				.findViewById(R.id.freeflow_open_top_textview);
		mOpenTopText.setVisibility(View.GONE);
		mOpenBottomText = (TextView) this
				.findViewById(R.id.freeflow_open_bottom_textview);
		mCenterImage = (ImageView) this
				.findViewById(R.id.freeflow_related_icon_imageview);
		mCenterImage.setVisibility(View.GONE);
		mFreeFlowBtn = (ImageButton) this
				.findViewById(R.id.freeflow_open_btn);
		mFreeFlowBtn.setOnClickListener(new MyOnClickListener());
		mApnLayout = (LinearLayout) this
				.findViewById(R.id.freeflow_apn_linearlayout);
		mApnLayout.setVisibility(View.GONE);
		mWapBtn = (ImageButton) this.findViewById(R.id.freeflow_apn_wap_btn);
		mWapBtn.setOnClickListener(new MyOnClickListener());
		mNetBtn = (ImageButton) this
				.findViewById(R.id.freeflow_apn_net_btn);
		mNetBtn.setOnClickListener(new MyOnClickListener());
		mForThisPhoneBtn = (ImageButton) this
				.findViewById(R.id.freeflow_for_thisphone_btn);
		mForThisPhoneBtn.setOnClickListener(new MyOnClickListener());
		mCancelBtn = (ImageButton) this
				.findViewById(R.id.freeflow_cancel_btn);
		mCancelBtn.setOnClickListener(new MyOnClickListener());
		// 无网络
		mNoNetLayout = (RelativeLayout) this
				.findViewById(R.id.freeflow_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) this.findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) this.findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		// ProgressDialog.show displays the dialog immediately; making it cancelable lets back
		// dismiss it if loading never finishes.
		mLoadingDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
	}

	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so coming back from the open or cancel
		// screens fetches the status again.
		super.onStart();
		mLoadingDialog.show();
		// Without an access token no request is made and the "not opened" state is shown directly.
		if (StringUtils.isEmpty(Config.getAccess_token())) {
			mHandler.sendEmptyMessage(5);
		} else {
			// This local variable shadows the field; the cached entity is only used to choose
			// whether to query, and the field is filled later by StatusCheckTask.
			ProStatusEntity mProStatusEntity = DataManager.getInstance()
					.getProStatusEntity();
			if (mProStatusEntity != null) {
				// Product status 2 always triggers a fresh check; otherwise an account status of 3
				// shows state 5 without a request, and any other account status triggers a check.
				if (mProStatusEntity.getProductStatus() == 2) {
					new StatusCheckTask().start(Config.getAccess_token());
				} else {
					// 判断是否进入过通行证服务
					if (Config.getAccountStatus() == 3) {
						mHandler.sendEmptyMessage(5);
					} else {
						new StatusCheckTask().start(Config.getAccess_token());
					}
				}
			} else {
				new StatusCheckTask().start(Config.getAccess_token());
			}
		}
		// 判断是否提示使用流量
		if (!Helper.isNetChange(FreeFlowActivity.this)) {
			Helper.showFreeDialog(FreeFlowActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics failures are swallowed so they cannot break the lifecycle.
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
		// Closes the shared free-flow status dialog kept by Helper, so it does not outlive the
		// paused screen.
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
		// Matches the registration and binding done in onCreate.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		unbindService(mMyServiceConnection);
	}

	@Override
	public void onBackPressed() {
		// After finishing, a slide-out animation replaces the default exit transition.
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(0, R.anim.push_left_out);
	}

	/**
	 * Back with repeat count 0 goes through onBackPressed and is consumed; HOME and MENU are
	 * consumed and do nothing; any other key returns false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			bool = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME ||
				keyCode == KeyEvent.KEYCODE_MENU) {
			bool = true;
		}
		return bool;
	}

	/**
	 * One class serves every clickable view; each view gets its own instance, and the view is
	 * identified by equals against the stored fields.
	 */
	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				// 返回按钮
				onBackPressed();
			} else if (v.equals(mFreeFlowBtn)) {
				// 您的手机尚未开通优音通，快开通吧
				Intent mIntent = new Intent();
				mIntent.setClass(FreeFlowActivity.this,
						FreeFlowOpenActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, 0);
			} else if (v.equals(mForThisPhoneBtn)) {
				// 为当前手机开通
				Intent mIntent = new Intent();
				mIntent.setClass(FreeFlowActivity.this,
						FreeFlowRelatedActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, 0);
			} else if (v.equals(mCancelBtn)) {
				// 取消服务
				Intent mIntent = new Intent();
				mIntent.setClass(FreeFlowActivity.this,
						FreeFlowCancelActivity.class);
				// The pay phone is read from the entity stored by the last successful
				// StatusCheckTask.
				mIntent.putExtra("payPhone",
						mProStatusEntity.getPayPhone());
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, 0);
			} else if (v.equals(mFreeFlowDetail)) {
				// 免流量说明
				Intent mIntent = new Intent();
				mIntent.setClass(FreeFlowActivity.this,
						FreeFlowDetailActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, 0);
			} else if (v.equals(mWapBtn)) {
				// WAP
				String _id = ApnSettingsUtils.searchAPN(
						FreeFlowActivity.this,
						"apn like '%3gwap%' or apn like '%3GWAP%' ");
				if (StringUtils.isEmpty(_id)) {
					ApnSettingsUtils.addAPN(FreeFlowActivity.this);
				}
				Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
				startActivity(intent);
			} else if (v.equals(mNetBtn)) {
				// NET
				String _id = ApnSettingsUtils.searchAPN(
						FreeFlowActivity.this,
						"apn like '%3gwap%' or apn like '%3GWAP%' ");
				if (StringUtils.isEmpty(_id)) {
					ApnSettingsUtils.addAPN(FreeFlowActivity.this);
				}
				Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
				startActivity(intent);
			} else if (v.equals(mNetworkTry)) {
				// 重新请求网络服务
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				if (StringUtils.isEmpty(Config.getAccess_token())) {
					mHandler.sendEmptyMessage(5);
				} else {
					new StatusCheckTask().start(Config.getAccess_token());
				}
			} else if (v.equals(mNetworkSet)) {
				// 设置网络
				Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(mIntent);
			}
		}

	}

	/**
	 * start stores the token and executes. An AsyncTask runs only once, so every check creates a
	 * new instance, as all callers do.
	 */
	private class StatusCheckTask extends
			AsyncTask<Integer, Integer, Integer> {
		private String access_token;

		public void start(String param) {
			this.access_token = param;
			this.execute(0);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 0:
				try {
					// Success path: asks the service for the free-traffic check. If it is not
					// bound yet, the request is deferred to onServiceConnected.
					Message msg = Message.obtain(null, YinyuetaiService.MSG_IS_FREETRAFFIC);
					msg.arg2 = 25;
					if (mService == null) {
						mPendingStatusRequest = true;
					} else {
						mService.send(msg);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// 请求出错
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mNoNetLayout.setVisibility(View.VISIBLE);
				mBodyLayout.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.GONE);
				mApnLayout.setVisibility(View.GONE);
				// 判断显示的错误提示
				ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
				if (null != mErrorEntity) {
					String displayMsg = mErrorEntity.getDisplay_message();
					// For this error code the activation flag is cleared and a modal dialog offers
					// two paths: the first finishes this screen, opens the related-phone screen
					// and pauses downloads; the second calls Helper.enterInit.
					if (mErrorEntity.getError_code().equals("20008")) {
						// 当前手机无法开通免流服务
						Config.setActivateStatus(false);
						mFreeFlowDialog = new YinyuetaiDialog(FreeFlowActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title),
								0,
								getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										FreeFlowActivity.this.finish();
										// 跳转到为当前号码开通服务的界面
										Intent intent = new Intent();
										intent.setClass(FreeFlowActivity.this, FreeFlowRelatedActivity.class);
										FreeFlowActivity.this.startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mFreeFlowDialog.dismiss();
										mFreeFlowDialog.cancel();
										mFreeFlowDialog = null;
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mFreeFlowDialog.dismiss();
										mFreeFlowDialog.cancel();
										mFreeFlowDialog = null;
										Helper.enterInit(FreeFlowActivity.this);
									}

								},
								R.drawable.dialog_commit_gray_selector,
								0);
						// Not cancelable, so the dialog can only be left through one of its two
						// buttons.
						mFreeFlowDialog.setCancelable(false);
						// Skips showing a window for an activity that is already finishing, and
						// avoids showing the same dialog twice.
						if (!isFinishing() && !mFreeFlowDialog.isShowing()) {
							mFreeFlowDialog.show();
						}
					} else if (displayMsg != null) {
						// Short messages become a toast and longer ones a dialog: a 10-character
						// message is toasted, a 20-character one opens the two-button dialog.
						if (displayMsg.length() <= 13) {
							Helper.DisplayToastAgain(displayMsg,
									Toast.LENGTH_SHORT, 1);
						} else {
							mFreeFlowDialog = new YinyuetaiDialog(FreeFlowActivity.this,
									R.style.InputDialogStyle,
									getResources().getString(R.string.playhistory_dialog_title),
									0,
									displayMsg, new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									mFreeFlowDialog.dismiss();
									mFreeFlowDialog.cancel();
									mFreeFlowDialog = null;
								}

							}, R.drawable.dialog_input_commit_selector,
									new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											mFreeFlowDialog.dismiss();
											mFreeFlowDialog.cancel();
											mFreeFlowDialog = null;
										}

									}, R.drawable.dialog_cancel_selector,
									8);
							if (!isFinishing() && !mFreeFlowDialog.isShowing()) {
								mFreeFlowDialog.show();
							}
						}
					}
				}
				break;
			// No error entity was recorded, which is taken to mean the request never reached the
			// server.
			case -1:
				// 无网络
				Helper.DisplayToastAgain(
						getResources().getString(R.string.account_nonet),
						Toast.LENGTH_SHORT, 1);
				mNoNetLayout.setVisibility(View.VISIBLE);
				mBodyLayout.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.GONE);
				mApnLayout.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			default:
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Writes the shared field from the worker thread; onPostExecute and mHandler read it
			// on the main thread afterwards. Result mapping: entity present gives 0; entity null
			// with an error entity gives 1; both null gives -1.
			mProStatusEntity = DataManager.getInstance().getStatus(access_token);
			return mProStatusEntity == null ? (DataManager.getInstance()
					.getErrorEntity() == null ? -1 : 1) : 0;
		}

	}

	/**
	 * Only on a mobile connection (neither WIFI nor none) with a known APN does it refresh the
	 * switch highlight, using the same three-way choice as states 1 and 3.
	 */
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Constants.NETWORK_TYPE_WIFI.equals(DeviceInfoUtils.getAs()) && !Constants.NETWORK_TYPE_NONE.equals(DeviceInfoUtils.getAs())) {
				String apn = ApnSettingsUtils
						.currentAPN(FreeFlowActivity.this);
				if (apn != null) {
					if ("3gwap".equals(apn)) {
						mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_wap_right);
						mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_wap_left);
					} else if ("3gnet".equals(apn)) {
						mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_net_right);
						mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_net_left);
					} else {
						mNetBtn.setBackgroundResource(R.drawable.freeflow_apn_normal_right);
						mWapBtn.setBackgroundResource(R.drawable.freeflow_apn_normal_left);
					}
				}
			}
		}
	};

	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);
				// Registration must carry replyTo so the service can answer; the free-traffic
				// request below uses the same arg2 value.
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 25;
				mService.send(msg);
				// Sends the request that StatusCheckTask could not send earlier because mService
				// was still null.
				if (mPendingStatusRequest) {
					mPendingStatusRequest = false;
					Message req = Message.obtain(null, YinyuetaiService.MSG_IS_FREETRAFFIC);
					req.arg2 = 25;
					mService.send(req);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * The registration acknowledgement is ignored. A free-traffic reply posts code 8 so the state
	 * decision runs on the fetched entity. A network exception shows the no-network view but,
	 * unlike StatusCheckTask's no-network path, leaves the cancel button and APN switch untouched.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YinyuetaiService.MSG_REGISTER_OK:
				break;
			case YinyuetaiService.MSG_IS_FREETRAFFIC:
				mHandler.sendEmptyMessage(8);
				break;
			case YinyuetaiService.MSG_NETWORK_EXCEPTION:
				// 没网
				Helper.DisplayToastAgain(
						getResources().getString(R.string.account_nonet),
						Toast.LENGTH_SHORT, 1);
				mNoNetLayout.setVisibility(View.VISIBLE);
				mBodyLayout.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			default:
				break;
			}
		}
	}
}
