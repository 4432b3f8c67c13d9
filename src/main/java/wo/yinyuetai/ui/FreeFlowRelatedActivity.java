/*
 * Runs the screen where the user binds this phone to the free-flow product: the user requests an
 * SMS code, types the 6-digit code and submits an activation request. onCreate binds
 * YinyuetaiService, and onServiceConnected registers mMessenger so the service's replies reach
 * IncomingHandler. The send-code and resend buttons post MSG_GET_CODE messages that carry a
 * request URL, and the service answers with code updates, finish, error or network messages. The
 * commit button starts RelatedTask, which calls getJsonResult off the UI thread, parses the
 * product status list and stores it. onPostExecute then picks a toast or a dialog from the stored
 * result, and mHandler shows errors reported through the service.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * State is shared across threads: mCodeStr is set on the UI thread before RelatedTask starts and
 * is read by getJsonResult on the background thread. mProductStatus and mErrorEntity are written
 * in doInBackground and read in onPostExecute.
 */
public class FreeFlowRelatedActivity extends Activity {

	private ImageView titleIV;
	private ImageButton titleReturn;

	private EditText mCode_edit;
	private ImageView mDelCode;
	private ImageButton mCommitBtn;

	private ImageButton mSendCodeBtn;
	private ImageButton mSendAgainBtn;
	private FrameLayout mSendAgainFrame;
	private TextView mAuthCodeText;
	private TextView mPhoneText;
	private TextView mNickNameText;
	private ProgressDialog mLoadingDialog;

	/**
	 * Holds the decimal string of the matched ProStatusEntity's product status; onPostExecute
	 * compares it with "1", "2" and "3".
	 */
	private String mProductStatus;

	private String mCodeStr; // 验证码
	private String mPswStr; // 密码

	/**
	 * Filled from the phone text view when the send-code button is tapped; the resend button
	 * reuses this value, so it is still the empty string until a first send.
	 */
	private String mPhoneStr = "";
	/**
	 * Stays null until onServiceConnected wraps the binder; onServiceDisconnected does not reset
	 * it.
	 */
	private Messenger mService;

	private YinyuetaiDialog mFreeFlowSuccessDialog;
	private YinyuetaiDialog mOpenFreeFlowDialog;
	private YinyuetaiDialog mRelatedDialog;
	private YinyuetaiDialog mFreeFlowCancelDialog;

	/**
	 * Set by RelatedTask when the response body is not a non-empty status list, and read by
	 * onPostExecute for result 1.
	 */
	private ErrorEntity mErrorEntity;

	private YinyuetaiDialog mFreeFlowStatusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeflow_related);
		initView();
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// BIND_AUTO_CREATE starts the service if needed; the matching unbindService is in
		// onDestroy.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {

		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_freethis_phone);

		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mCode_edit = (EditText) findViewById(R.id.freeflow_related_authcode_editText1);
		mCode_edit.addTextChangedListener(new MyTextWatcher());
		// The code field cannot be focused by touch until the service sends MSG_CODE_UPDATE, which
		// turns this back on.
		mCode_edit.setFocusableInTouchMode(false);
		mCode_edit.clearFocus();

		mDelCode = (ImageView) findViewById(R.id.freeflow_related_delete_authcode_imageView3);
		mDelCode.setOnClickListener(new MyOnClickListener());
		mDelCode.setVisibility(View.GONE);

		mSendCodeBtn = (ImageButton) findViewById(R.id.freeflow_related_getauthcode_btn);
		mSendCodeBtn.setOnClickListener(new MyOnClickListener());

		mCommitBtn = (ImageButton) findViewById(R.id.freeflow_open_commit_btn);
		mCommitBtn.setOnClickListener(new MyOnClickListener());
		// Starts disabled; MyTextWatcher enables it only while the trimmed code is exactly 6
		// characters long.
		mCommitBtn.setEnabled(false);

		mSendAgainFrame = (FrameLayout) findViewById(R.id.freeflow_related_authcode_framelayout);
		mSendAgainFrame.setVisibility(View.GONE);

		mSendAgainBtn = (ImageButton) findViewById(R.id.freeflow_related_getcode_again_btn);
		mSendAgainBtn.setOnClickListener(new MyOnClickListener());

		mAuthCodeText = (TextView) findViewById(R.id.freeflow_related_authcode_textview);

		mPhoneText = (TextView) findViewById(R.id.freeflow_related_cellphone_textview);
		mPhoneText.setText(Config.getPhone());

		mNickNameText = (TextView) findViewById(R.id.freeflow_related_nickname_textview);
		mNickNameText.setText(Config.getNickName());

		// The dialog is created shown and then dismissed at once, so later handlers can call
		// isShowing and show on a ready instance.
		mLoadingDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}

	/**
	 * Each button gets its own instance, and onClick picks the action by comparing the clicked
	 * view with the stored fields.
	 */
	private class MyOnClickListener implements OnClickListener {

		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				onBackPressed();
			} else if (v.equals(mSendCodeBtn)) {

				if (mService == null) {
					return;
				}
				// The phone text was filled from Config.getPhone in initView, so this sends the
				// configured number.
				mPhoneStr = mPhoneText.getText().toString().trim();
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				// Swaps the send button for the resend frame with resend disabled; only
				// MSG_CODE_FINISH or MSG_ERROR_DISPLAY from the service brings the send button
				// back.
				mSendCodeBtn.setVisibility(View.GONE);
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				try {

					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
					// The URL carries the phone, the literal "activate", the product id and the
					// access token; the resend branch builds its URL from a different argument
					// list.
					String url = UrlHelper.getUrl("/product/send_code.json?",
							mPhoneStr, "activate", Config.getProductId(),
							Config.getAccess_token());
					msg.obj = url;
					// Every message this activity sends to the service sets arg2 to 23, including
					// the registration message.
					msg.arg2 = 23;
					// mService is only set in onServiceConnected; a tap before the binding
					// completes is ignored by the check at the top of this branch.
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (v.equals(mCommitBtn)) {
				// Must be read before the task starts, because getJsonResult builds the activation
				// URL from mCodeStr on the background thread.
				mCodeStr = mCode_edit.getText().toString().trim();
				mLoadingDialog.show();
				// Both buttons stay disabled during the request; onPostExecute re-enables the
				// commit button only for the connection-failure result -1.
				mCommitBtn.setEnabled(false);
				mSendCodeBtn.setEnabled(false);
				new RelatedTask().start();
			} else if (v.equals(mSendAgainBtn)) {
				mLoadingDialog.show();
				mSendCodeBtn.setVisibility(View.GONE);
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				// Falls back to an empty token when DataManager has no token entity.
				String token = "";
				TokenEntity token_entity = DataManager.getInstance()
						.getTokenEntity();
				if (token_entity != null) {
					token = token_entity.getAccess_token();
				}

				try {
					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
					String url = UrlHelper.getUrl("/product/send_code.json?",
							token, mPhoneStr, null);
					msg.obj = url;
					msg.arg2 = 23;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (v.equals(mDelCode)) {
				// Clearing the text fires MyTextWatcher, which hides this delete icon and disables
				// the commit button.
				mCode_edit.setText("");

			}
		}
	}

	private class MyServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Wraps the service binder so requests can be sent; all click paths that send go
				// through this messenger.
				mService = new Messenger(service);
				// register this activity's messenger with the service
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				// replyTo tells the service where to answer, so its replies are delivered to
				// IncomingHandler.
				msg.replyTo = mMessenger;
				msg.arg2 = 23;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Created during field initialisation, so its Handler uses the looper of the thread that
	 * builds the activity, the main thread, and its callbacks may touch views.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	/**
	 * Turns the service's replies into UI changes. Code and error messages restore the buttons,
	 * network and error messages are passed on to mHandler, and MSG_IS_FREETRAFFIC chooses a
	 * dialog.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				// registration acknowledged, nothing to do
			} else if (msg.what == YinyuetaiService.MSG_CODE_UPDATE) {
				// The first code update makes the code field editable and drops the loading
				// dialog.
				mCode_edit.setFocusableInTouchMode(true);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				mSendCodeBtn.setVisibility(View.GONE);
				mAuthCodeText.setVisibility(View.VISIBLE);
				// msg.obj must be an Integer, or the cast throws; it is shown in parentheses, so
				// 45 becomes "(45)".
				mAuthCodeText.setText("(" + (Integer) msg.obj + ")");
			} else if (msg.what == YinyuetaiService.MSG_CODE_FINISH) {
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn
						.setBackgroundResource(R.drawable.get_authcode_btn_selector);

			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				// Passed to mHandler case 1, which re-enables all three buttons, shows the
				// no-network toast and closes the loading dialog.
				mHandler.sendEmptyMessage(1);
			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				// The send button is restored first; mHandler case 12 then reads the ErrorEntity
				// that DataManager holds.
				mHandler.sendEmptyMessage(12);
			} else if (msg.what == YinyuetaiService.MSG_IS_FREETRAFFIC) {
				// Clears DataManager's subscription data before checking isFreeTraffic. There are
				// three outcomes: free traffic shows a dialog that leads home, a non-Wi-Fi network
				// shows the APN prompt, and Wi-Fi shows the same dialog that leads home.
				DataManager.getInstance().clearSub();

				if (DataManager.getInstance().isFreeTraffic()) {
					mFreeFlowSuccessDialog = new YinyuetaiDialog(
							FreeFlowRelatedActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title), 0,
							"应用已还原至免流量初始状态", new OnClickListener() {
								public void onClick(View v) {
									mFreeFlowSuccessDialog.dismiss();
									mFreeFlowSuccessDialog.cancel();
									Intent intent = new Intent();
									intent.setClass(
											FreeFlowRelatedActivity.this,
											HomeActivity.class);
									startActivity(intent);
									finish();
								}
							}, R.drawable.dialog_input_commit_selector,
							new OnClickListener() {
								public void onClick(View v) {
								}
							}, R.drawable.no_network_setting_selector,
							View.GONE);

					if (!mFreeFlowSuccessDialog.isShowing()) {
						mFreeFlowSuccessDialog.show();
					}
				} else {
					// Uses the network type string from DeviceInfoUtils.getAs; any value other
					// than the Wi-Fi constant, including none, takes the APN branch.
					if (!Constants.NETWORK_TYPE_WIFI.equals(DeviceInfoUtils
							.getAs())) {
						mFreeFlowSuccessDialog = new YinyuetaiDialog(
								FreeFlowRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0, "您需要设置为wap网络才能接入免流量通道。",
								new OnClickListener() {
									public void onClick(View arg0) {
										// Finishes this activity and then opens the system APN
										// settings screen through its action string.
										finish();
										// 进入手机的APN设置页面
										Intent i = new Intent(
												"android.settings.APN_SETTINGS");
										startActivity(i);
										mFreeFlowSuccessDialog.dismiss();
										mFreeFlowSuccessDialog.cancel();
									}
								}, R.drawable.no_network_setting_selector,
								new OnClickListener() {
									public void onClick(View arg0) {
										mFreeFlowSuccessDialog.dismiss();
										mFreeFlowSuccessDialog.cancel();
										// Cancelling the APN prompt opens a second dialog whose
										// only visible button goes to HomeActivity.
										mFreeFlowCancelDialog = new YinyuetaiDialog(
												FreeFlowRelatedActivity.this,
												R.style.InputDialogStyle,
												getResources()
														.getString(
																R.string.playhistory_dialog_title),
												0, "应用已还原至免流量初始状态",
												new OnClickListener() {
													public void onClick(View v) {
														mFreeFlowCancelDialog
																.dismiss();
														mFreeFlowCancelDialog
																.cancel();
														Intent intent = new Intent();
														intent.setClass(
																FreeFlowRelatedActivity.this,
																HomeActivity.class);
														startActivity(intent);
														finish();
													}
												},
												R.drawable.dialog_input_commit_selector,
												new OnClickListener() {
													public void onClick(View v) {
													}
												},
												R.drawable.no_network_setting_selector,
												View.GONE);
										mFreeFlowCancelDialog.show();

									}
								},
								R.drawable.dialog_cancel_selector,
								View.VISIBLE);

						mFreeFlowSuccessDialog.show();

					} else {
						mFreeFlowSuccessDialog = new YinyuetaiDialog(
								FreeFlowRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0, "应用已还原至免流量初始状态",
								new OnClickListener() {
									public void onClick(View v) {
										mFreeFlowSuccessDialog.dismiss();
										mFreeFlowSuccessDialog.cancel();
										Intent intent = new Intent();
										intent.setClass(
												FreeFlowRelatedActivity.this,
												HomeActivity.class);
										startActivity(intent);
										finish();
									}
								}, R.drawable.dialog_input_commit_selector,
								new OnClickListener() {
									public void onClick(View v) {
									}
								}, R.drawable.no_network_setting_selector,
								View.GONE);

						mFreeFlowSuccessDialog.show();
					}
				}
			}
		}
	}

	/**
	 * Handles the codes 1 (network failure), 2 (re-enable commit and send and close loading) and
	 * 12 (show the DataManager error entity); other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mSendCodeBtn.setEnabled(true);
				mSendAgainBtn.setEnabled(true);
				mCommitBtn.setEnabled(true);
				Helper.DisplayToastAgain(getResources().getString(
						R.string.account_nonet), 0, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 2:
				mCommitBtn.setEnabled(true);
				mSendCodeBtn.setEnabled(true);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 12:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				ErrorEntity errorEntity = DataManager.getInstance()
						.getErrorEntity();
				if (errorEntity != null) {
					String error_code = errorEntity.getError_code();
					String message = errorEntity.getDisplay_message();
					// For error code 20008, activation is marked false and a dialog offers two
					// paths. The first button restarts this activity and pauses downloads, and the
					// second goes through Helper.enterInit.
					if (error_code.equals("20008")) {
						Config.setActivateStatus(false);
						mOpenFreeFlowDialog = new YinyuetaiDialog(
								FreeFlowRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								getResources().getString(
										R.string.dialog_thisphone_nofreeflow),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(
												FreeFlowRelatedActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance()
												.pauseDownload();
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
										Helper.enterInit(FreeFlowRelatedActivity.this);
									}
								},
								R.drawable.dialog_commit_gray_selector,
								View.VISIBLE);
						// Not cancelable, so back cannot close it and one of the two buttons must
						// be chosen.
						mOpenFreeFlowDialog.setCancelable(false);
						if (!mOpenFreeFlowDialog.isShowing()) {
							mOpenFreeFlowDialog.show();
						}
					} else {
						// Any other code shows the server's display message; the second button is
						// hidden by View.GONE, so only the confirm button closes it.
						mOpenFreeFlowDialog = new YinyuetaiDialog(
								FreeFlowRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0, message, new OnClickListener() {

									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
									}
								},
								R.drawable.dialog_input_commit_selector,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();

									}
								},
								R.drawable.dialog_cancel_selector, View.GONE);
						mOpenFreeFlowDialog.show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the activation request off the UI thread. doInBackground returns -1 for a connection
	 * failure, 0 for a parsed status list and 1 for a server error body, and onPostExecute
	 * switches on that code.
	 */
	private class RelatedTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			String jsonStr = "";
			// getJsonResult is called at most three times. With three failures in a row reTryNum
			// goes 1, 2, 3, and the check 3 > 2 ends the loop with jsonStr still "ERROR_CON".
			int reTryNum = 0;
			try {
				while (true) {
					jsonStr = getJsonResult();

					Log.e("test", jsonStr);

					if (!"ERROR_CON".equals(jsonStr)) {
						break;
					}
					reTryNum++;
					if (reTryNum > 2) {
						break;
					}
				}

				if ("ERROR_CON".equals(jsonStr)) {
					return -1; // connect error
				}

				Gson mGson = new Gson();

				// The TypeToken keeps the generic element type, so Gson builds a List of
				// ProStatusEntity from a JSON array.
				Type proType = new TypeToken<List<ProStatusEntity>>() {
				}.getType();
				// A JSON object body, such as an error, makes fromJson throw JsonSyntaxException,
				// which is parsed again as ErrorEntity below. An empty body yields null and takes
				// the else branch, and both return 1.
				List<ProStatusEntity> status_list = mGson.fromJson(jsonStr,
						proType);

				ProStatusEntity mStatusEntity = null;

				if (status_list != null && status_list.size() > 0) {
					// Takes the first entry whose product id equals Config.getProductId parsed as
					// an int.
					for (int i = 0; i < status_list.size(); i++) {
						int proId = status_list.get(i).getProductId();
						if (proId == Integer.parseInt(Config.getProductId())) {
							mStatusEntity = status_list.get(i);
							break;
						}
					}
					// Writes the status into DataManager's token entity and resets the token, then
					// caches the raw JSON in status.json so later reads see the new status.
					TokenEntity tokenEntity = DataManager.getInstance()
							.getTokenEntity();
					tokenEntity.setAccountStatus(mStatusEntity
							.getProductStatus());
					DataManager.getInstance().resetToken(tokenEntity);
					Helper.CacheJson("status.json", jsonStr);

					mProductStatus = String.valueOf(mStatusEntity
							.getProductStatus());

					return 0;
				} else {
					try {
						Gson gson = new Gson();
						mErrorEntity = gson.fromJson(jsonStr,
								ErrorEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Result 1 is returned even when parsing the ErrorEntity fails, in which case
					// mErrorEntity keeps its earlier value or null.
					return 1; // error
				}
			} catch (JsonSyntaxException e) {
				try {
					Gson gson = new Gson();
					mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
				} catch (Exception e1) {
					e.printStackTrace();
				}
				return 1; // error
			} catch (Exception e) {
				e.printStackTrace();
				return -1;// connect error
			}
		}

		public void start() {
			// The argument 0 only satisfies execute; doInBackground does not read params.
			execute(0);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread. Each result first closes the loading dialog; -1 also shows
			// the no-network toast and re-enables commit.
			super.onPostExecute(result);

			switch (result) {
			case -1:
				Helper.DisplayToastAgain(getResources().getString(
						R.string.account_nonet), 0, 1);
				mCommitBtn.setEnabled(true);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 0:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// Status "1" and "3" only show a toast. Status "2" marks activation true and shows
				// a dialog that leads to HomeActivity, and any other value just closes the loading
				// dialog.
				if (mProductStatus != null && "1".equals(mProductStatus)) {

					Helper.DisplayToastAgain("从未订购", 0, 1);

				} else if (mProductStatus != null
						&& "2".equals(mProductStatus)) {
					Config.setActivateStatus(true);

					mFreeFlowSuccessDialog = new YinyuetaiDialog(
							FreeFlowRelatedActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title), 0,
							"应用已还原至免流量初始状态", new OnClickListener() {
								public void onClick(View v) {
									mFreeFlowSuccessDialog.dismiss();
									mFreeFlowSuccessDialog.cancel();
									Intent intent = new Intent();
									intent.setClass(
											FreeFlowRelatedActivity.this,
											HomeActivity.class);
									startActivity(intent);
									finish();
								}
							}, R.drawable.dialog_input_commit_selector,
							new OnClickListener() {
								public void onClick(View v) {
								}
							}, R.drawable.no_network_setting_selector,
							View.GONE);

					// The isFinishing check keeps the dialog from being shown over an activity
					// that is already closing.
					if (!isFinishing() && !mFreeFlowSuccessDialog.isShowing()) {
						mFreeFlowSuccessDialog.show();
					}
				} else if (mProductStatus != null
						&& "3".equals(mProductStatus)) {
					Helper.DisplayToastAgain("已退订", 0, 1);
				}
				break;
			case 1:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();

				if (mErrorEntity != null) {
					String message = mErrorEntity.getDisplay_message();
					String error_code = mErrorEntity.getError_code();
					// Error code 20008 gets the same two-choice dialog as mHandler case 12, and
					// here the field is set to null after each dismiss.
					if (error_code.equals("20008")) {
						Config.setActivateStatus(false);
						mRelatedDialog = new YinyuetaiDialog(
								FreeFlowRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								getResources().getString(
										R.string.dialog_thisphone_nofreeflow),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(
												FreeFlowRelatedActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance()
												.pauseDownload();

										mRelatedDialog.dismiss();
										mRelatedDialog.cancel();
										mRelatedDialog = null;
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										mRelatedDialog.dismiss();
										mRelatedDialog.cancel();
										mRelatedDialog = null;
										Helper.enterInit(FreeFlowRelatedActivity.this);
									}
								},
								R.drawable.dialog_commit_gray_selector,
								View.VISIBLE);
						mRelatedDialog.setCancelable(false);
						if (!isFinishing() && !mRelatedDialog.isShowing()) {
							mRelatedDialog.show();
						}
					} else if (message != null) {
						// Messages of 13 characters or fewer are shown as a toast, and longer ones
						// in a dialog.
						if (message.length() <= 13) {
							Helper.DisplayToastAgain(message, 0, 1);
						} else {
							mRelatedDialog = new YinyuetaiDialog(
									FreeFlowRelatedActivity.this,
									R.style.InputDialogStyle,
									getResources().getString(
											R.string.playhistory_dialog_title),
									0, message, new OnClickListener() {

										@Override
										public void onClick(View v) {
											mRelatedDialog.dismiss();
											mRelatedDialog.cancel();
											mRelatedDialog = null;
										}
									},
									R.drawable.dialog_input_commit_selector,
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											mRelatedDialog.dismiss();
											mRelatedDialog.cancel();
											mRelatedDialog = null;
										}
									},
									R.drawable.dialog_cancel_selector,
									View.GONE);
							if (!isFinishing() && !mRelatedDialog.isShowing()) {
								mRelatedDialog.show();
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 获取服务器数据
	 */
	private String getJsonResult() {
		StringBuilder mStringBuilder = new StringBuilder();
		HttpPost httpPost = null;
		InputStream mInputStream = null;
		BufferedReader mBufferedReader = null;
		String result = "";
		// The activation URL is built from the access token (empty when there is no token entity),
		// the typed code and the product id.
		TokenEntity tokenEntity = DataManager.getInstance().getTokenEntity();
		String access_token = "";
		if (tokenEntity != null) {
			access_token = tokenEntity.getAccess_token();
		}
		String mUrl = UrlHelper.getUrl("/product/device/activate.json?",
				access_token, mCodeStr, Config.getProductId());

		HttpClient mHttpClient = CustomHttpClient.getHttpClient();
		String mAs = DeviceInfoUtils.getAs();
		// On a mobile network, meaning neither Wi-Fi nor none, the system default proxy is used
		// when its host is not empty.
		if (!mAs.equals(Constants.NETWORK_TYPE_WIFI)
				&& !mAs.equals(Constants.NETWORK_TYPE_NONE)) {
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if (!StringUtils.isEmpty(host)) {
				// 设置代理
				HttpHost proxy = new HttpHost(host, port);
				mHttpClient.getParams().setParameter("http.route.default-proxy",
						proxy);
			}
		}
		// Both the connect timeout and the socket read timeout are 10000 ms, so one attempt can
		// wait up to about ten seconds per phase.
		mHttpClient.getParams().setParameter("http.connection.timeout", 10000);
		mHttpClient.getParams().setParameter("http.socket.timeout", 10000);

		try {
			httpPost = new HttpPost(mUrl);
			httpPost.addHeader("Accept-Encoding", "gzip");
			httpPost.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);

			HttpResponse mHttpResponse = mHttpClient.execute(httpPost);
			HttpEntity mHttpEntity = mHttpResponse.getEntity();
			mInputStream = mHttpEntity.getContent();
			// The body is wrapped in a GZIPInputStream only when the server's Content-Encoding
			// contains "gzip", which matches the Accept-Encoding header sent above.
			if (mHttpEntity.getContentEncoding() != null
					&& mHttpEntity.getContentEncoding().getValue()
							.contains("gzip")) {
				mInputStream = new GZIPInputStream(mInputStream);
			}
			mBufferedReader = new BufferedReader(new InputStreamReader(
					mInputStream, HTTP.UTF_8), 16);
			String line = "";

			// readLine removes the line breaks, so a multi-line body is joined into one string
			// with no separators.
			while ((line = mBufferedReader.readLine()) != null) {
				mStringBuilder.append(line);
			}
			result = mStringBuilder.toString();

		} catch (Exception e) {
			// 连接超时不提示信息
			Log.e("test", e.toString());
			// Every exception, including a read or decode failure after a response, becomes
			// "ERROR_CON", which RelatedTask uses as its retry signal.
			result = "ERROR_CON";
		} finally {
			if (httpPost != null) {
				// Aborting the request releases the connection whatever the outcome; the streams
				// are then closed, each with its own IOException handling.
				httpPost.abort();
			}
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mBufferedReader != null) {
				try {
					mBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Keeps the commit button and the delete icon in step with the typed code.
	 */
	private class MyTextWatcher implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The length is taken from the trimmed field text, not from s, so "12345 " counts as 5
			// and keeps commit disabled.
			int authCode_length = mCode_edit.getText().toString().trim()
					.length();
			if (authCode_length == 6) {
				mCommitBtn.setEnabled(true);
			} else {
				mCommitBtn.setEnabled(false);
			}

			if (authCode_length > 0) {
				mDelCode.setVisibility(View.VISIBLE);
			} else {
				mDelCode.setVisibility(View.GONE);
			}

		}

		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A free-flow dialog from Helper is shown when Helper.isNetChange returns false for this
		// activity.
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

		// Dismisses the status dialog that Helper holds so it does not outlive the paused screen.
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
		// Pairs with bindService in onCreate.
		unbindService(mMyServiceConnection);
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed already finishes the activity. The code then opens InitActivity and
		// plays the slide-out animation instead of the default transition.
		super.onBackPressed();
		finish();
		Intent intent = new Intent();
		intent.setClass(this, InitActivity.class);
		startActivity(intent);

		overridePendingTransition(0, R.anim.push_left_out);

	}

	/**
	 * The first back press (repeat count 0) goes through onBackPressed. Home and menu are reported
	 * as consumed, and all other keys return false so they are handled elsewhere.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			onBackPressed();

			consumed = true;

		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			consumed = true;
		}
		return consumed;
	}
}
