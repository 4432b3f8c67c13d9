/*
 * Runs a phone-number registration screen that asks a bound YinyuetaiService to text a
 * verification code and then to subscribe the number to a product. onCreate binds the service, and
 * onServiceConnected registers mMessenger as the reply target. Button taps send MSG_GET_CODE or
 * MSG_PRO_SUBSCRIBE requests, and replies arrive on IncomingHandler. IncomingHandler maps each
 * service code to a local message number on mHandler, which updates views, dialogs and navigation.
 * A code request needs the binding to be finished first; a commit runs mHandler cases 4 → 5 →
 * service reply → 20 → 2.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import wo.yinyuetai.widget.YinyuetaiDialog;
import wo.yinyuetai.widget.YinyuetaiNetDialog;
import wo.yinyuetai.widget.YinyuetaiNoServiceDialog;

public class FreeFlowRegisterActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn;

	private EditText mPhone_edit;// 手机号用户名
	private EditText mCode_edit;// 动态码
	private ImageButton mSendCodeBtn;// 获取验证码按钮
	private ImageView mDelPhone;// 电话删除按钮
	private ImageView mDelCode;// 验证码删除按钮

	/**
	 * Captured only when a code is requested, so the subscribe request in mHandler case 5 uses the
	 * number from the last code request, not whatever the field holds at commit time.
	 */
	private String mPhoneStr;// 点击的时候保存的手机号
	private String mCodeStr;// 点击的时候保存的验证码

	private ImageButton mCommitBtn;// 提交按钮
	private FrameLayout mSendAgainFrame;// 重发验证码布局
	private TextView mAuthCodeText;// 手机验证码
	private ImageButton mSendAgainBtn;// 重发验证码按钮

	/**
	 * Handed to the service as replyTo in onServiceConnected. Its IncomingHandler is built during
	 * field initialisation on the main thread, so service replies are handled on the UI thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private ProgressDialog mLoadingDialog;
	/**
	 * Set from MSG_CODE_UPDATE by wrapping the Integer payload in parentheses, e.g. obj 42 gives
	 * "(42)", which case 6 writes into mAuthCodeText.
	 */
	private String mCodeNum;// 验证码序号
	/**
	 * Null until onServiceConnected runs; the send-code branch checks it, but the resend and
	 * subscribe paths call send on it directly.
	 */
	private Messenger mService;
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();
	private YinyuetaiNetDialog mWifiDialog;// 提示链接wifi dialog

	private YinyuetaiDialog mErrorDialog;
	private YinyuetaiNoServiceDialog mNoServiceDialog;// 无服务提示dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeflow_register);
		initView();

		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.newuser_register_title);

		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		// 手机号
		mPhone_edit = (EditText) findViewById(R.id.freeflow_register_cellphone_editText1);
		mPhone_edit.addTextChangedListener(new MyTextWatcher());

		mCode_edit = (EditText) findViewById(R.id.freeflow_register_authcode_editText1);
		mCode_edit.addTextChangedListener(new MyTextWatcher());
		// The code field cannot take touch focus until mHandler case 6, which runs after the
		// service first reports MSG_CODE_UPDATE.
		mCode_edit.setFocusableInTouchMode(false);
		mCode_edit.clearFocus();

		// 手机号码删除按钮
		mDelPhone = (ImageView) findViewById(R.id.freeflow_register_delete_cellphone_imageView3);
		mDelPhone.setOnClickListener(new MyOnClickListener());
		mDelPhone.setVisibility(View.GONE);

		// 验证码删除按钮
		mDelCode = (ImageView) findViewById(R.id.freeflow_register_delete_authcode_imageView3);
		mDelCode.setOnClickListener(new MyOnClickListener());
		mDelCode.setVisibility(View.GONE);

		// 获取验证码
		mSendCodeBtn = (ImageButton) findViewById(R.id.freeflow_register_getcode_btn);
		mSendCodeBtn.setOnClickListener(new MyOnClickListener());
		mSendCodeBtn.setEnabled(false);
		mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);

		// 提交按钮
		mCommitBtn = (ImageButton) findViewById(R.id.freeflow_register_commit_btn);
		mCommitBtn.setOnClickListener(new MyOnClickListener());
		mCommitBtn.setEnabled(false);
		mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);

		// 重发验证码布局
		mSendAgainFrame = (FrameLayout) findViewById(R.id.freeflow_register_authcode_framelayout);
		mSendAgainFrame.setVisibility(View.GONE);

		// 重发验证码按钮
		mSendAgainBtn = (ImageButton) findViewById(R.id.freeflow_register_getcode_again_btn);
		mSendAgainBtn.setOnClickListener(new MyOnClickListener());

		// 手机验证码
		mAuthCodeText = (TextView) findViewById(R.id.freeflow_register_authcode_textview);

		// Creates the progress dialog and hides it at once, so every later show(), isShowing() and
		// dismiss() call works on an existing instance without null checks.
		mLoadingDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the dialog from Helper.showFreeDialog can reappear each time
		// the screen becomes visible while Helper.isNetChange returns false.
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
		// Dismisses the dialog held by Helper when this screen is paused, so it is not left
		// attached to this activity's window.
		if (null != Helper.getFreeFlowStatusDialog()) {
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
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		// Pairs with the bindService call in onCreate; the connection object is the same field
		// instance.
		unbindService(mMyServiceConnection);

	}

	@Override
	public void onBackPressed() {
		// Leaves this screen and always opens InitActivity, with no enter animation and
		// push_left_out as the exit animation.
		super.onBackPressed();
		this.finish();
		Intent mIntent = new Intent();
		mIntent.setClass(this, InitActivity.class);
		startActivity(mIntent);
		overridePendingTransition(0, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return false;
	}

	/**
	 * One listener class is instantiated per view, and onClick dispatches by comparing the clicked
	 * view against each field.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				onBackPressed();
			} else if (v.equals(mDelPhone)) {
				mPhone_edit.setText("");
			} else if (v.equals(mDelCode)) {
				mCode_edit.setText("");
			} else if (v.equals(mSendCodeBtn)) {
				// mService is only set after onServiceConnected, so a tap that comes before the
				// binding finishes is ignored.
				if (mService == null) {
					return;
				}
				// The loading dialog stays up until a service reply reaches mHandler case 6, 1 or
				// 12, which dismiss it.
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				// Swaps the send button for the resend frame. The resend button stays disabled
				// until the text watcher sees an 11-character phone number again or case 1/12
				// restores the send button.
				mSendCodeBtn.setVisibility(View.GONE);
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);

				mPhoneStr = mPhone_edit.getText().toString().trim();
				/* 判断当前用户是否享有免流量服务 */
				if (DataManager.getInstance().isFreeTraffic()) {
					try {
						Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
						// The first request passes an empty token and "1" as the last argument,
						// while the resend branch passes the stored access token and null. Every
						// message sent to the service carries arg2 = 22.
						msg.obj = UrlHelper.getUrl(
								"/product/subscribe/send_create_code.json?", "", mPhoneStr,
								"1");
						msg.arg2 = 22;
						mService.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					mNoServiceDialog = new YinyuetaiNoServiceDialog(
							FreeFlowRegisterActivity.this,
							R.style.InputDialogStyle,
							getResources()
									.getString(R.string.net_remind_info),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mNoServiceDialog.dismiss();
									mNoServiceDialog = null;
									Uri uri = Uri
											.parse("http://download.app.example/downloads/android?v=wo");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								}
							},
							R.drawable.dialog_noservice_down_btn_selector,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mNoServiceDialog.dismiss();
									mNoServiceDialog = null;
									Helper.enterInit(FreeFlowRegisterActivity.this);
								}
							}, R.drawable.dialog_cancel_selector, 0,
							R.drawable.dialog_noservice_msg_icon, "");
					mNoServiceDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(
										DialogInterface arg0) {
									FreeFlowRegisterActivity.this.finish();
									CustomApplication.getMyApplication()
											.exit();
								}
							});
					// Reverts the loading dialog and button swap made above, since no request was
					// sent.
					mLoadingDialog.dismiss();
					mSendAgainFrame.setVisibility(View.GONE);
					mSendCodeBtn.setVisibility(View.VISIBLE);
					mNoServiceDialog.show();
				}
			} else if (v.equals(mCommitBtn)) {
				// A commit needs some network. It proceeds to mHandler case 4 only on WiFi or when
				// the subscriber ID starts with "46001". For example, "460011234567890" gives mCr
				// "46001". A null or short ID gives "" and passes only on WiFi, and any other case
				// shows a dialog offering the system settings.
				if (!Constants.NETWORK_TYPE_NONE.equals(DeviceInfoUtils
						.getAs())) {// 可以联网
					TelephonyManager tm = (TelephonyManager) CustomApplication
							.getMyApplication().getSystemService(
									Context.TELEPHONY_SERVICE);
					String subscriberId = tm.getSubscriberId();
					String mCr = (subscriberId != null && subscriberId.length() >= 5)
							? subscriberId.substring(0, 5) : "";
					if (Constants.NETWORK_TYPE_WIFI.equals(DeviceInfoUtils
							.getAs())
							|| "46001".equals(mCr)) {
						mHandler.sendEmptyMessage(4);
					} else {
						mWifiDialog = new YinyuetaiNetDialog(
								FreeFlowRegisterActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.yyt_network_nowo_dialog_text),
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												Settings.ACTION_SETTINGS);
										startActivity(intent);
										mWifiDialog.dismiss();
										mWifiDialog.cancel();
										mWifiDialog = null;
									}
								},
								R.drawable.dialog_nowo_btn_selector,
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mWifiDialog.dismiss();
										mWifiDialog.cancel();
										mWifiDialog = null;
									}
								}, R.drawable.no_network_setting_selector,
								View.GONE);
						if (!mWifiDialog.isShowing()) {
							mWifiDialog.show();
						}
					}
				} else {
					Helper.DisplayToastAgain(
							getResources().getString(R.string.account_nonet),
							Toast.LENGTH_SHORT, 1);
				}

			} else if (v.equals(mSendAgainBtn)) {
				// Unlike the first request, this shows the loading dialog without an isShowing
				// check and reveals the code-number text. It sends the token from DataManager, or
				// "" when no token entity exists.
				mLoadingDialog.show();
				mAuthCodeText.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);

				mPhoneStr = mPhone_edit.getText().toString().trim();
				TokenEntity tokenEntity = DataManager.getInstance()
						.getTokenEntity();
				String access_token = "";
				if (tokenEntity != null) {
					access_token = tokenEntity.getAccess_token();
				}
				try {
					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
					msg.obj = UrlHelper.getUrl(
							"/product/subscribe/send_create_code.json?", access_token,
							mPhoneStr, null);
					msg.arg2 = 22;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One watcher is attached to each field, and each recomputes every button state from both
	 * fields' trimmed lengths. An edit to either field can therefore re-enable the other field's
	 * controls.
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int phoneLength = mPhone_edit.getText().toString().trim().length();
			int codeLength = mCode_edit.getText().toString().trim().length();
			// Exactly 11 trimmed characters enables sending and resending. For example,
			// "13800138000" qualifies, while 10 or 12 characters disable both.
			if (phoneLength == 11) {
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn
						.setBackgroundResource(R.drawable.get_authcode_btn_selector);
				// 重發驗證碼
				mSendAgainBtn.setEnabled(true);
			} else {
				mSendCodeBtn.setEnabled(false);
				mSendCodeBtn
						.setBackgroundResource(R.drawable.get_authcode_btn_false);
				// 重發驗證碼
				mSendAgainBtn.setEnabled(false);
			}
			// Six or more trimmed code characters enable commit, so "12345" keeps it disabled and
			// "123456" enables it.
			if (codeLength >= 6) {
				mCommitBtn.setEnabled(true);
				mCommitBtn
						.setBackgroundResource(R.drawable.updatepsw_btn_selector);
			} else {
				mCommitBtn.setEnabled(false);
				mCommitBtn
						.setBackgroundResource(R.drawable.update_psw_btn_false);
			}
			if (phoneLength > 0) {
				mDelPhone.setVisibility(View.VISIBLE);
			} else {
				mDelPhone.setVisibility(View.GONE);
			}
			if (codeLength > 0) {
				mDelCode.setVisibility(View.VISIBLE);
			} else {
				mDelCode.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Wraps the service binder and registers this activity's messenger with replyTo,
				// so the service has somewhere to post its replies. onServiceDisconnected leaves
				// mService as it was.
				mService = new Messenger(service);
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

	// 处理服务返回的消息，转交给界面 mHandler
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply is logged with its what value before dispatch.
			Log.e("test", "msg.what = " + msg.what);
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				return;
			}
			if (msg.what == YinyuetaiService.MSG_CODE_UPDATE) {
				// The payload is cast to Integer, so a non-Integer obj throws ClassCastException
				// here. The UI update is posted 100 ms later as case 6.
				mCodeNum = "(" + (Integer) msg.obj + ")";
				mHandler.sendEmptyMessageDelayed(6, 100);
				return;
			} else if (msg.what == YinyuetaiService.MSG_CODE_FINISH) {
				// Restores the original send button when the service reports MSG_CODE_FINISH.
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn
						.setBackgroundResource(R.drawable.get_authcode_btn_selector);
				return;
			} else if (msg.what == YinyuetaiService.MSG_PRO_SUBSCRIBE) {
				// The subscribe result is posted at the front of mHandler's queue as 20, so it
				// runs before other pending UI messages; case 20 then dismisses the loading dialog
				// and queues case 2.
				Message frontMsg = Message.obtain();
				frontMsg.what = 20;
				mHandler.sendMessageAtFrontOfQueue(frontMsg);
				return;
			} else {
				// The remaining codes map to network error (1), error display (12) and
				// free-traffic status (20); any other what value is ignored.
				if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
					mHandler.sendEmptyMessage(1);
				} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
					mHandler.sendEmptyMessage(12);
				} else if (msg.what == YinyuetaiService.MSG_IS_FREETRAFFIC) {
					mHandler.sendEmptyMessage(20);
				}
			}
		}
	}

	/**
	 * Runs on the main thread. Cases 4 and 5 send the subscribe request, 6 shows a code notice, 2
	 * reads the subscribe result, 1 and 12 handle failures, and 20 bridges to 2.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				// Queued as a separate message so the loading dialog is shown before the subscribe
				// request is built and sent.
				mHandler.sendEmptyMessage(5);
				break;
			case 5:
				// Disables both buttons while the subscribe request is in flight; case 2
				// re-enables commit, and case 1 or 12 re-enables the send button.
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
				mSendCodeBtn.setEnabled(false);
				mSendCodeBtn
						.setBackgroundResource(R.drawable.get_authcode_btn_false);
				mCodeStr = mCode_edit.getText().toString().trim();
				try {
					Message msg_sub = Message.obtain(null, YinyuetaiService.MSG_PRO_SUBSCRIBE);
					// Config.getProductId must be numeric, because Integer.parseInt throws
					// NumberFormatException, which the RemoteException catch does not handle.
					msg_sub.obj = UrlHelper.getSubscribeUrl("", Integer.parseInt(Config
							.getProductId()), mPhoneStr, mCodeStr);
					msg_sub.arg2 = 22;
					mService.send(msg_sub);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// The code field becomes touch-focusable only now, once a code has been reported.
				mCode_edit.setFocusableInTouchMode(true);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				mSendCodeBtn.setVisibility(View.GONE);
				mAuthCodeText.setVisibility(View.VISIBLE);
				mAuthCodeText.setText(mCodeNum);
				break;
			case 2:
				// With no token entity, no toast is shown. Account status 3, or a user without
				// free traffic, gets the failure toast. Otherwise the activate status is set, and
				// the OK screen opens with the entered code as "userpsw" while this screen
				// finishes.
				TokenEntity entity = DataManager.getInstance().getTokenEntity();
				if (null != entity) {
					if (entity.getAccountStatus() == 3) {
						Helper.DisplayToastAgain("定购失败", Toast.LENGTH_SHORT, 1);
					} else {
						Config.setActivateStatus(true);
						/* 判断当前用户是否享有免流量服务 */
						if (DataManager.getInstance().isFreeTraffic()) {
							Intent intent = new Intent();
							intent.setClass(FreeFlowRegisterActivity.this,
									FreeFlowRegisterOkActivity.class);
							intent.putExtra("userpsw", mCodeStr);
							startActivity(intent);
							FreeFlowRegisterActivity.this.finish();
						} else {
							Helper.DisplayToastAgain("定购失败", Toast.LENGTH_SHORT, 1);
						}
					}
				}
				// Runs whatever the outcome: it clears the subscription data in DataManager and
				// re-enables commit for another attempt.
				DataManager.getInstance().clearSub();
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
				break;
			case 1:
				// A network failure puts the send button back in place of the resend frame and
				// shows the no-network toast.
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
				Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), Toast.LENGTH_SHORT, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 12:
				// Resets both buttons first, so the user can retry whether or not an error entity
				// is present.
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
				mCommitBtn.setEnabled(true);
				mCommitBtn
						.setBackgroundResource(R.drawable.updatepsw_btn_selector);
				ErrorEntity errorEntity = DataManager.getInstance()
						.getErrorEntity();
				if (null != errorEntity) {
					final String error_code = errorEntity.getError_code();
					final String message = errorEntity.getDisplay_message();

					// 该号码无法开通免流量，弹出对话框
					if (error_code.equals("20008")) {
						// This dialog cannot be cancelled. Its first button pauses downloads and
						// opens FreeFlowRelatedActivity, and its second returns through
						// Helper.enterInit.
						Config.setActivateStatus(false);
						mErrorDialog = new YinyuetaiDialog(
								FreeFlowRegisterActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title),
								0,
								getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										FreeFlowRegisterActivity.this.finish();
										Intent intent = new Intent();
										intent.setClass(FreeFlowRegisterActivity.this, FreeFlowRelatedActivity.class);
										FreeFlowRegisterActivity.this.startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
										Helper.enterInit(FreeFlowRegisterActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector,
								View.VISIBLE);
						mErrorDialog.setCancelable(false);
						mErrorDialog.show();
					} else {
						// Any other error code shows the server's display message, and both
						// buttons only close the dialog.
						mErrorDialog = new YinyuetaiDialog(
								FreeFlowRegisterActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title),
								0,
								message,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								},
								R.drawable.dialog_input_commit_selector,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_cancel_selector,
								View.GONE);
						mErrorDialog.show();
					}
				}
				// Dismissed even when DataManager has no error entity, which shows no dialog.
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 20:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mHandler.sendEmptyMessage(2);
				break;
			}
		}
	};
}
