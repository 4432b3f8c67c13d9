/*
 * Runs a screen where a logged-in user requests a verification code and submits it to subscribe
 * again, with all network work done by YinyuetaiService over Messenger messages. onCreate binds
 * the service, and on connection the activity registers mMessenger as its reply address. Code
 * requests (what 80) and the subscribe request (what 83) go out through mService. IncomingHandler
 * turns each service reply into a local code, and mHandler applies that code to the UI. The two
 * handlers share mService, mCodeStr and the two dialogs, and the subscribe step can only start
 * after the service is connected and the code field holds at least six characters.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiNetDialog;

/**
 * 免流量重新开通界面
 *
 */
public class FreeFlowRestartActivity extends Activity {
	
	private ImageView titleIV;
	private ImageButton titleReturn;

	private TextView mUserName;
	private TextView mPhoneText;

	private EditText mCode_edit;
	private ImageView mDelCode;

	private ImageButton mSendCodeBtn;

	private ImageButton mCommitBtn;

	private FrameLayout mSendAgainFrame;
	private ImageButton mSendAgainBtn;
	private TextView mAuthCodeText;

	/**
	 * Set in mHandler case 5 when the subscribe request is built, then passed on in case 2 as the
	 * "userpsw" extra.
	 */
	private String mCodeStr;

	/**
	 * Stays null until onServiceConnected, and the send-code click returns early while it is null.
	 */
	private Messenger mService;

	/**
	 * Sent as replyTo when registering, so the service's replies reach IncomingHandler on the
	 * thread that created this activity.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	private ProgressDialog mLoadingDialog;
	/**
	 * One field serves both confirmation dialogs, and each dialog button dismisses it and sets it
	 * back to null.
	 */
	private YinyuetaiNetDialog mWifiDialog;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The exit animation applies only when overridePendingTransition is called after finish().
		overridePendingTransition(0, R.anim.push_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeflow_restart);
		initView();

		Intent mIntent = new Intent();
		mIntent.setClass(FreeFlowRestartActivity.this, YinyuetaiService.class); 
		// Paired with unbindService in onDestroy, so the binding lasts for the whole life of the
		// activity.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);// 绑定服务
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_freeflow);

		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mUserName = (TextView) findViewById(R.id.freeflow_restart_nickname_textview);
		if (Config.getNickName() != null) {
			mUserName.setText(Config.getNickName());
		}

		mPhoneText = (TextView) findViewById(R.id.freeflow_restart_cellphone_textview);
		TokenEntity tokenEntity = DataManager.getInstance().getTokenEntity();
		// Expects DataManager to already hold a token entity with a user; a null here would throw
		// while the view is built.
		mPhoneText.setText(tokenEntity.getUser().getPhone());

		mCode_edit = (EditText) findViewById(R.id.freeflow_restart_authcode_editText1);
		mCode_edit.addTextChangedListener(new MyTextWatcher());
		// The code field can't take touch focus until the first MSG_CODE_UPDATE arrives, so
		// nothing can be typed before a code is requested.
		mCode_edit.setFocusableInTouchMode(false);
		mCode_edit.clearFocus();

		mDelCode = (ImageView) findViewById(R.id.freeflow_restart_delete_authcode_imageView3);
		mDelCode.setOnClickListener(new MyOnClickListener());
		mDelCode.setVisibility(View.GONE);

		mSendCodeBtn = (ImageButton) findViewById(R.id.freeflow_restart_getauthcode_btn);
		mSendCodeBtn.setOnClickListener(new MyOnClickListener());
		mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);

		mCommitBtn = (ImageButton) findViewById(R.id.freeflow_restart_commit_btn);
		mCommitBtn.setOnClickListener(new MyOnClickListener());
		// Commit stays disabled until MyTextWatcher sees at least six characters.
		mCommitBtn.setEnabled(false);
		mCommitBtn
				.setBackgroundResource(R.drawable.freeflow_restart_commit_btn_sel);

		mSendAgainFrame = (FrameLayout) findViewById(R.id.freeflow_restart_authcode_framelayout);
		mSendAgainFrame.setVisibility(View.GONE);

		mSendAgainBtn = (ImageButton) findViewById(R.id.freeflow_restart_getcode_again_btn);
		mSendAgainBtn.setOnClickListener(new MyOnClickListener());

		mAuthCodeText = (TextView) findViewById(R.id.freeflow_restart_authcode_textview);

		// Creating the dialog and dismissing it at once leaves a non-null object, so later code
		// can call show() and isShowing() without null checks.
		mLoadingDialog = ProgressDialog
				.show(this, "", getResources().getString(R.string.data_loading), true); 
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When Helper.isNetChange returns false, Helper's dialog is shown, and onPause dismisses
		// it through Helper.getFreeFlowStatusDialog.
		if (!Helper.isNetChange(this)) { 
			Helper.showFreeDialog(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics failures are swallowed so they can't break the lifecycle.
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
		if (Helper.getFreeFlowStatusDialog() != null){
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
		unbindService(mMyServiceConnection);
	}

	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);
				// Every message this activity sends carries arg2 = 22, and this registration also
				// hands over mMessenger for replies.
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 22;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Registration success needs no UI change.
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {

			} else if (msg.what == YinyuetaiService.MSG_CODE_UPDATE) {
				// Each update enables typing, hides the loading dialog, swaps the send button for
				// the resend frame with resend disabled, and shows the integer from obj in
				// parentheses, so 45 becomes "(45)".
				mCode_edit.setFocusableInTouchMode(true);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();

				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				mSendCodeBtn.setVisibility(View.GONE);

				mAuthCodeText.setVisibility(View.VISIBLE);
				mAuthCodeText.setText("(" + (Integer) msg.obj + ")");

			} else if (msg.what == YinyuetaiService.MSG_CODE_FINISH) {
				// Finishing restores the send button so a new code can be requested.
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn
						.setBackgroundResource(R.drawable.get_authcode_btn_selector);
			} else if (msg.what == YinyuetaiService.MSG_PRO_SUBSCRIBE) {
				// Service results become local codes for mHandler: subscribe result 17,
				// free-traffic result 20, network exception 1, server error 12.
				mHandler.sendEmptyMessage(17);
				
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				mHandler.sendEmptyMessage(1);

			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				mHandler.sendEmptyMessage(12);
			} else if (msg.what == YinyuetaiService.MSG_IS_FREETRAFFIC) {
				mHandler.sendEmptyMessage(20);
			}
		}
	}

	/**
	 * Drives the subscribe flow: 4 shows loading and queues 5, 5 sends the request, 17 and 20 lead
	 * to 2, 2 checks the result, and 1 and 12 report an error and reset the buttons.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				// Queuing 5 instead of calling it directly builds the request on a later pass of
				// the message loop, after show() has returned.
				mHandler.sendEmptyMessage(5);
				break;

			case 5:
				// Both buttons stay disabled while the request runs; case 2 or cases 1 and 12
				// enable them again.
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
				mSendCodeBtn.setEnabled(false);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);
				
				TokenEntity tokenEntity = DataManager.getInstance()
						.getTokenEntity();
				String access_token = "";
				if (tokenEntity != null) {
					access_token = tokenEntity.getAccess_token();
				}
				String mPhoneStr = tokenEntity.getUser().getPhone();
				// Trimmed the same way as in MyTextWatcher, so this holds at least six characters
				// when commit was enabled.
				mCodeStr = mCode_edit.getText().toString().trim();
				try {
					Message msgFree = Message.obtain(
							null,
							83);
					// Config.getProductId() must hold a decimal string here, because the
					// NumberFormatException from parseInt is not caught by this block.
					msgFree.obj = UrlHelper.getSubscribeUrl(
							access_token, Integer.parseInt(Config.getProductId()),
							mPhoneStr, mCodeStr);
					msgFree.arg2 = 22;
					mService.send(msgFree);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;

			case 17:
			case 20:
				// Both success replies close the loading dialog and hand the outcome to case 2.
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();

				mHandler.sendEmptyMessage(2);// 更新UI
				break;

			case 12:// 服务端错误（403）：显示服务端的提示
			case 1:// 无网络（404）
				ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();
				// Only code 12 with a stored error entity shows the server's message; code 1, or
				// 12 with a null entity, shows account_nonet.
				Helper.DisplayToastAgain(msg.what == 12 && errorEntity != null ? errorEntity.getDisplay_message()
						: getResources().getString(R.string.account_nonet), 0, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// Both buttons are restored so the user can request a code or commit again.
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
				break;

			case 2:
				TokenEntity entity = DataManager.getInstance().getTokenEntity();
				if (entity != null) {
					// Account status 3 counts as failure. Any other status marks activation true
					// before the free-traffic flag is read, so the flag is set even when that
					// check then fails.
					if (entity.getAccountStatus() == 3) {
						Helper.DisplayToastAgain("\u5b9a\u8d2d\u5931\u8d25", 0, 1);
					} else {
						Config.setActivateStatus(true);
						boolean isFreeTraffic = DataManager.getInstance().isFreeTraffic();
						if (isFreeTraffic) {
							Intent intent = new Intent();
							intent.setClass(FreeFlowRestartActivity.this,
									FreeFlowRegisterOkActivity.class);
							intent.putExtra("userpsw", mCodeStr);
							startActivity(intent);
							finish();
						} else {
							Helper.DisplayToastAgain("\u5b9a\u8d2d\u5931\u8d25", 0, 1);
						}
					}
				}
				// Runs on every path through case 2, including a null token entity.
				DataManager.getInstance().clearSub();
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
				break;
			}
		}
	};

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The same listener class serves all five clickable views and tells them apart by
			// identity.
			if (v.equals(titleReturn)) {
				onBackPressed();
			} else if (v.equals(mDelCode)) {
				mCode_edit.setText("");
			} else if (v.equals(mSendCodeBtn)) {
				if (mService == null) {
					return;
				}
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				// The send button is hidden and the resend frame shown before the product id is
				// checked, so an id other than "1" or "2" changes the UI but sends nothing.
				mSendCodeBtn.setVisibility(View.GONE);
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);

				TokenEntity tokenEntity = DataManager.getInstance()
						.getTokenEntity();
				String access_token = "";
				String mPhoneStr = tokenEntity.getUser().getPhone();
				if (tokenEntity != null) {
					access_token = tokenEntity.getAccess_token();
				}
				
				// Product "1" sends the request at once with the access token. Product "2" first
				// asks for confirmation and then sends an empty token with "2".
				if ("1".equals(Config.getProductId())) {
					try {
						Message msgCode = Message.obtain(null,
								80);
						msgCode.obj = UrlHelper.getUrl(
								"/product/subscribe/send_create_code.json?", access_token,
								mPhoneStr, "1");
						msgCode.arg2 = 22;
						mService.send(msgCode);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if ("2".equals(Config.getProductId())) {
					mWifiDialog = new YinyuetaiNetDialog(FreeFlowRestartActivity.this,
							R.style.InputDialogStyle, 
							getResources().getString(R.string.yyt_network_wap_dialog_text), 
							new View.OnClickListener() { 
								@Override
								public void onClick(View v) {
									try {
										Message msgCode = Message.obtain(null,
												80);
										msgCode.obj = UrlHelper.getUrl(
												"/product/subscribe/send_create_code.json?",
												"", mPhoneStr,
												"2");
										msgCode.arg2 = 22;
										mService.send(msgCode);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									// The dialog is dismissed after the request is sent and then
									// nulled, so the next click builds a new one.
									mWifiDialog.dismiss();
									mWifiDialog.cancel();
									mWifiDialog = null;
								}
							}, R.drawable.dialog_input_commit_selector, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mWifiDialog.dismiss();
									mWifiDialog.cancel();
									mWifiDialog = null;
								}
							}, R.drawable.dialog_cancel_selector, View.GONE);

					if (!mWifiDialog.isShowing()) {
						mWifiDialog.show();
					}
				}
			} else if (v.equals(mCommitBtn)) {
				// With no network, only a toast is shown. Otherwise a non-Wi-Fi connection whose
				// five-character subscriber prefix is not "46001" gets a dialog, and any other
				// case queues code 4.
				if (!Constants.NETWORK_TYPE_NONE.equals(DeviceInfoUtils
						.getAs())) {
					TelephonyManager tm = (TelephonyManager) CustomApplication
							.getMyApplication().getSystemService(
									Context.TELEPHONY_SERVICE);
					// With no SIM the id is null, mCr is "", and only Wi-Fi can pass.
					String subscriberId = tm.getSubscriberId();
					String mCr = (subscriberId != null && subscriberId.length() >= 5)
							? subscriberId.substring(0, 5) : "";
					if (!Constants.NETWORK_TYPE_WIFI.equals(DeviceInfoUtils
							.getAs()) && !"46001".equals(mCr)) {
						mWifiDialog = new YinyuetaiNetDialog(FreeFlowRestartActivity.this,
								R.style.InputDialogStyle, 
								getResources().getString(R.string.yyt_network_nowo_dialog_text), 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Opens the system settings screen through the generic
										// action string.
										Intent intent = new Intent("android.settings.SETTINGS");
										startActivity(intent);
										mWifiDialog.dismiss();
										mWifiDialog.cancel();
										mWifiDialog = null;
									}
								}, R.drawable.dialog_nowo_btn_selector, 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mWifiDialog.dismiss();
										mWifiDialog.cancel();
										mWifiDialog = null;
									}
								}, R.drawable.no_network_setting_selector, View.GONE);
						if (!mWifiDialog.isShowing()) {
							mWifiDialog.show();
						}
					} else { 
						mHandler.sendEmptyMessage(4);
					}
				} else {
					Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), 0, 1); // 无网络
				}
			} else if (v.equals(mSendAgainBtn)) {
				// Unlike the first send, the loading dialog is shown without checking isShowing,
				// and the request passes null as its last argument.
				mLoadingDialog.show();
				mAuthCodeText.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);

				TokenEntity tokenEntity = DataManager.getInstance()
						.getTokenEntity();
				String access_token = "";
				if (tokenEntity != null) {
					access_token = tokenEntity.getAccess_token();
				}
				String mPhoneStr = tokenEntity.getUser().getPhone();
				
				try {
					Message msgM = Message.obtain(null,
							80);
					msgM.obj = UrlHelper.getUrl(
							"/product/subscribe/send_create_code.json?", access_token,
							mPhoneStr, null);
					msgM.arg2 = 22;
					mService.send(msgM);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class MyTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field itself rather than s, using the trimmed length: "12345 " gives 5 and
			// keeps commit disabled, while "123456" enables it.
			int codeLength = mCode_edit.getText().toString().trim().length();// 判断验证码长度

			if (codeLength >= 6) {
				mCommitBtn.setEnabled(true);
				mCommitBtn
						.setBackgroundResource(R.drawable.freeflow_restart_commit_btn_selector);
			} else {
				mCommitBtn.setEnabled(false);
				mCommitBtn
						.setBackgroundResource(R.drawable.freeflow_restart_commit_btn_sel);
			}

			// The delete icon shows only while the field has at least one non-space character.
			if (codeLength > 0) {
				mDelCode.setVisibility(View.VISIBLE);
			} else {
				mDelCode.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press runs onBackPressed. Held Back repeats, Home and Menu are consumed
		// with no action, and any other key returns false so default handling applies.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			result = false;
		}
		return result;
	}
}
