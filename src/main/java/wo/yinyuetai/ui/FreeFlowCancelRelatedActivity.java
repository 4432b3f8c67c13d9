/*
 * Runs the screen that unsubscribes the user's product, using a verification code and a password.
 * The activity binds to YinyuetaiService through a Messenger. The send-code buttons post a request
 * URL to the service, and the service's replies reach IncomingHandler, which either updates the
 * countdown directly or forwards a code (1, 2 or 12) to mHandler for the UI change. The commit
 * button copies the two fields into mCodeStr and mPswStr and starts FreeFlowCancelTask. That task
 * calls getJsonResult up to three times, parses the product status list and maps the outcome to
 * -1, 0, 1 or 2, which onPostExecute turns into a toast, a dialog or navigation. The service must
 * be connected before a code can be requested, and MyTextWatcher decides when commit is enabled.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;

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
 * 免流退订关联页
 */
public class FreeFlowCancelRelatedActivity extends Activity {
	private ImageView titleIV;// 标题栏图片
	private ImageButton titleReturn; // 标题栏返回按钮
	private ImageButton mSendCodeBtn;// 标题content区域发送验证码
	private ImageButton mSendAgainBtn;// 标题content区域再次发送验证码
	private TextView mPayPhoneText;// 标题content区域手机号
	private FrameLayout mSendAgainFrame; // 标题content区域再次发送验证码页面
	private EditText mCode_edit;// 验证码EditView
	private EditText mPsw_edit;// 密码EditView

	private ImageView mDelCode;// 删除验证码ImageView
	private ImageView mDelPsw;// 删除密码ImageView
	private ImageButton mCommitBtn;// 退订按钮
	private TextView mAuthCodeText;// 重发页面验证码倒计时显示TextView
	private ProgressDialog mLoadingDialog;// 加载对话框
	private ErrorEntity mErrorEntity;// 错误实体类

	private YinyuetaiDialog mOpenFreeFlowDialog, mFreeFlowStatusDialog; // 退订，开通免流量关联对话框
	private YinyuetaiDialog mCancelRelatedDialog;// 退订关联页对话框

	private String mCodeStr;// 验证码
	private String mPswStr;// 密码
	private String mCauseStr;// 退订原因

	/**
	 * 声明并实例化服务，并创建服务接口所需的消息类型
	 */
	private Messenger mService;
	/**
	 * Reply channel handed to the service in onServiceConnected; because the Handler is created
	 * during activity construction, its messages run IncomingHandler on the main thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();// 声明连接服务的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeflow_cancel_related);
		initView();

		// Read before any request is made; it becomes the last query value of the unsubscribe URL
		// built in getJsonResult and is null if the launching intent lacks "cause".
		mCauseStr = getIntent().getStringExtra("cause");

		Intent mIntent = new Intent();
		mIntent.setClass(FreeFlowCancelRelatedActivity.this,
				YinyuetaiService.class);
		// mService stays null until onServiceConnected runs, so a send-code click before then
		// is ignored.
		bindService(mIntent, mMyServiceConnection, BIND_AUTO_CREATE);
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_free_cancel);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mCode_edit = (EditText) findViewById(R.id.freeflow_cancel_related_authcode_editText1);
		mCode_edit.addTextChangedListener(new MyTextWatcher());
		// Both input fields start non-focusable; IncomingHandler makes them focusable only when a
		// message 81 arrives, so typing is blocked until the service reports the countdown.
		mCode_edit.setFocusableInTouchMode(false);
		mCode_edit.clearFocus();
		mPsw_edit = (EditText) findViewById(R.id.freeflow_cancel_related_psw_editText1);
		mPsw_edit.addTextChangedListener(new MyTextWatcher());
		mPsw_edit.setFocusableInTouchMode(false);
		mPsw_edit.clearFocus();

		mDelCode = (ImageView) findViewById(R.id.freeflow_cancel_related_delete_authcode_imageView3);
		mDelCode.setOnClickListener(new MyOnClickListener());
		// The delete icons stay hidden until MyTextWatcher sees at least one character in their
		// field.
		mDelCode.setVisibility(View.GONE);
		mDelPsw = (ImageView) findViewById(R.id.resetpsw_cancel_related_delete_psw_imageView3);
		mDelPsw.setOnClickListener(new MyOnClickListener());
		mDelPsw.setVisibility(View.GONE);

		mSendCodeBtn = (ImageButton) findViewById(R.id.freeflow_cancel_related_getauthcode_btn);
		mSendCodeBtn.setOnClickListener(new MyOnClickListener());

		mCommitBtn = (ImageButton) findViewById(R.id.freeflow_cancel_commit_btn);
		mCommitBtn.setOnClickListener(new MyOnClickListener());
		// Commit starts disabled; it is enabled either by MyTextWatcher once the code has 6 or
		// more characters and the password 4 or more, or by mHandler case 2.
		mCommitBtn.setEnabled(false);
		mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);

		mPayPhoneText = (TextView) findViewById(R.id.freeflow_cancel_related_cellphone_textview);
		mPayPhoneText.setText(getIntent().getStringExtra("payPhone"));

		mSendAgainFrame = (FrameLayout) findViewById(R.id.freeflow_cancel_authcode_framelayout);
		mSendAgainFrame.setVisibility(View.GONE);
		mSendAgainBtn = (ImageButton) findViewById(R.id.freeflow_cancel_getcode_again_btn);
		mSendAgainBtn.setOnClickListener(new MyOnClickListener());
		mAuthCodeText = (TextView) findViewById(R.id.freeflow_cancel_authcode_textview);

		// The dialog is created once and dismissed at once, so later code only shows and dismisses
		// this same instance instead of building new ones.
		mLoadingDialog = ProgressDialog.show(
				FreeFlowCancelRelatedActivity.this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}

	/**
	 * 获取退订json，请求失败返回ERROR_CON
	 */
	private String getJsonResult() {
		InputStream inStream = null;
		StringBuilder mStringBuilder = new StringBuilder();
		BufferedReader mBufferedReader = null;
		HttpPost mHttpPost = null;// 声明httppost请求对象
		String mWebJsonStr = null;// 返回的json，请求失败返回ERROR_CON

		String mAccessToken = "";
		TokenEntity mTokenEntity = DataManager.getInstance().getTokenEntity();
		if (mTokenEntity != null) {
			mAccessToken = mTokenEntity.getAccess_token();
		}

		// The product id goes through Integer.parseInt outside the try, so a non-numeric id throws
		// from here; doInBackground's generic catch then returns -1, the same result as a network
		// failure.
		String mUrlStr = UrlHelper.getUrl("/product/subscribe/un.json?",
				mAccessToken, mPswStr, mCodeStr, Integer.parseInt(Config
						.getProductId()), mCauseStr);
		HttpClient mHttpClient = CustomHttpClient.getHttpClient();

		// The system proxy is only applied on mobile networks; on wifi or with no network the
		// client goes direct. The proxy is set on this request's client only.
		String netType = DeviceInfoUtils.getAs();
		if (!netType.equals(Constants.NETWORK_TYPE_WIFI)
				&& !netType.equals(Constants.NETWORK_TYPE_NONE)) {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (!StringUtils.isEmpty(proxyHost)) {
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		// 设置连接延时
		HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(),
				10000);
		// 设置读取延时
		HttpConnectionParams
				.setSoTimeout(mHttpClient.getParams(), 10 * 1000);
		try {
			mHttpPost = new HttpPost(mUrlStr);

			// 设置页面的Accept-Encoding压缩方式
			mHttpPost.addHeader("Accept-Encoding", "gzip");
			mHttpPost.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);
			// No status code is checked, so an error page body is read and returned like a
			// success; doInBackground's parsing decides what it means.
			HttpResponse response = mHttpClient.execute(mHttpPost);

			HttpEntity entity = response.getEntity();
			inStream = entity.getContent();

			// gzip解压
			if (null != entity.getContentEncoding() && entity.getContentEncoding().getValue().contains("gzip"))
				inStream = new GZIPInputStream(inStream);

			// readLine drops line breaks, so a multi-line JSON body is joined into one string,
			// which Gson still parses.
			mBufferedReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"), 16);

			String line = null;
			while ((line = mBufferedReader.readLine()) != null) {
				mStringBuilder.append(line);
			}
			return mStringBuilder.toString();

		} catch (Exception e1) {
			mWebJsonStr = "ERROR_CON";
			return mWebJsonStr;
		} finally {
			// abort runs in finally on both paths and releases the connection; the body string has
			// already been built into the return value before this block runs.
			if (mHttpPost != null) {
				mHttpPost.abort();
			}
			if (inStream != null) {
				try {
					inStream.close();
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
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 网络状态不符时提示免流量对话框
		if (!Helper.isNetChange(this))
			Helper.showFreeDialog(this);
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
		// The status dialog is held by Helper, not this activity, so it is closed on pause to keep
		// it from staying up over a window that is going away.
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
		// Pairs with the bindService call in onCreate; the service connection is released only
		// when the activity is destroyed.
		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(findViewById(R.id.canclerelated_activity_view));
		System.gc();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is consumed here; HOME and MENU are reported
		// as handled, and any other key returns false without calling super.
		boolean result = false;
		// 处理返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 点击返回键退出
			onBackPressed();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
		}
		return result;
	}

	/**
	 * 处理handler消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取验证码无网络
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				Helper.DisplayToastAgain(
						getResources().getString(R.string.account_nonet),
						Toast.LENGTH_SHORT, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 2:// 验证码发送成功
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
				mSendCodeBtn.setEnabled(true);
				break;
			case 12:// 发送验证码返回错误
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				ErrorEntity erroEntity = DataManager.getInstance()
						.getErrorEntity();
				if (erroEntity != null) {
					String error_code = erroEntity.getError_code();
					String display_message = erroEntity.getDisplay_message();
					// Only this one error code leads to the activation dialog and
					// Config.setActivateStatus(false); any other code shows the server's
					// display_message in a dialog whose two buttons both just close it.
					if (error_code.equals("20008")) {// 非免流量手机号
						Config.setActivateStatus(false);
						
						mOpenFreeFlowDialog = new YinyuetaiDialog(FreeFlowCancelRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The activity finishes, FreeFlowRelatedActivity opens and
										// downloads are paused before the dialog closes; the other
										// button closes the dialog and hands off to
										// Helper.enterInit.
										finish();
										Intent mIntent = new Intent();
										mIntent.setClass(FreeFlowCancelRelatedActivity.this, FreeFlowRelatedActivity.class);
										FreeFlowCancelRelatedActivity.this.startActivity(mIntent);
										
										DataManager.getInstance().pauseDownload();
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
									}
								},R.drawable.accountset_activate_btn_selector, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
										Helper.enterInit(FreeFlowCancelRelatedActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector, 0);
						mOpenFreeFlowDialog.setCancelable(false);
						if (!mOpenFreeFlowDialog.isShowing()) {
							mOpenFreeFlowDialog.show();
						}
					} else {
						mOpenFreeFlowDialog = new YinyuetaiDialog(FreeFlowCancelRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								display_message,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
									}
								},R.drawable.dialog_input_commit_selector, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
									}
								}, R.drawable.dialog_cancel_selector, 8);
						if (!mOpenFreeFlowDialog.isShowing()) {
							mOpenFreeFlowDialog.show();
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * 处理退订数据返回 -1无网络 0、2退订成功 1返回错误
	 */
	private class FreeFlowCancelTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * The argument 0 is never read by doInBackground; since an AsyncTask can run only once,
		 * each commit click builds a new task.
		 */
		public void start() {
			execute(0);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String mJsonStr = "";
			int i = 0;
			try {
				// i counts failed attempts and the loop runs while i <= 2, so there are at most
				// three calls: fail (i=1), fail (i=2), fail (i=3) ends the loop; any other string
				// breaks out at once.
				do {
					mJsonStr = getJsonResult();
					if ("ERROR_CON".equals(mJsonStr)) {
						i++;
					} else {
						break;
					}
				} while (i <= 2);
				if ("ERROR_CON".equals(mJsonStr)) {
					return -1;
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ProStatusEntity>>() {}.getType();
					// A JSON object body, such as an error response, is not a list, so Gson throws
					// JsonSyntaxException and the catch below reparses it as an ErrorEntity. An
					// empty body gives null here, falls to the else branch and returns 1, possibly
					// with mErrorEntity null.
					List<ProStatusEntity> mStatusEntities = gson.fromJson(mJsonStr, type);
					if (mStatusEntities != null && mStatusEntities.size() > 0) {
						ProStatusEntity mStatusEntity = null;
						for (int j = 0; j < mStatusEntities.size(); j++) {
							// The first entry whose id matches the configured product is used; if
							// no entry matches, the method returns 0 with no token update.
							if (mStatusEntities.get(j).getProductId() == Integer.parseInt(Config.getProductId())) {
								mStatusEntity = mStatusEntities.get(j);
								break;
							}
						}
						if (mStatusEntity != null) {
							TokenEntity mTokenEntity = DataManager.getInstance().getTokenEntity();
							// On a match, the token's account status is updated, the token is
							// stored again through resetToken, and the raw body is cached as
							// status.json.
							mTokenEntity.setAccountStatus(mStatusEntity.getProductStatus());
							DataManager.getInstance().resetToken(mTokenEntity);
							Helper.CacheJson("status.json", mJsonStr);
							// Status 3 with spareTime 0 or less returns 0; anything else returns
							// 2. For example, status 3 with spareTime 5 gives 2, and status 3 with
							// spareTime 0 gives 0.
							if (mStatusEntity.getProductStatus() == 3 && mStatusEntity.getSpareTime() <= 0) {
								return 0;
							} else {
								return 2;
							}
						} else {
							return 0;
						}
					} else {
						try {
							Gson getErrorJson = new Gson();
							mErrorEntity = getErrorJson.fromJson(mJsonStr, ErrorEntity.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return 1;
					}
				}
			} catch (JsonSyntaxException e) {
				// Same fallback as the non-list branch: the body is reparsed as an ErrorEntity, a
				// second failure leaves mErrorEntity unchanged, and the result is still 1.
				try {
					Gson getErrorJson = new Gson();
					mErrorEntity = getErrorJson.fromJson(mJsonStr, ErrorEntity.class);
				} catch (Exception exception) {
					e.printStackTrace();
				}
				return 1;
			} catch (Exception e) {
				// Any other exception, such as a NumberFormatException from parseInt, is reported
				// as -1 and shown to the user as a network error.
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread. Every case closes the loading dialog, but only case 1
			// re-enables the commit button.
			switch (result) {
			case -1:// 网络异常
				Helper.DisplayToastAgain(
						getResources().getString(R.string.account_nonet),
						Toast.LENGTH_SHORT, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 0:// 退订成功
				Helper.DisplayToastAgain("退订成功", Toast.LENGTH_SHORT, 1);
				// Result 0 clears the stored OAuth data and restarts at InitActivity; result 2
				// only finishes this screen and leaves the login state alone.
				Config.clearSharedOauth(FreeFlowCancelRelatedActivity.this);
				Intent mIntent = new Intent();
				mIntent.setClass(FreeFlowCancelRelatedActivity.this, InitActivity.class);
				startActivity(mIntent);
				finish();
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 2:// 退订成功
				finish();
				Helper.DisplayToastAgain("退订成功", Toast.LENGTH_SHORT, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 1:// 接口返回错误
				if (mErrorEntity != null && mErrorEntity.getDisplay_message() != null) {
					String errorMsg = mErrorEntity.getDisplay_message();
					// The message length picks how it is shown: 10 characters appear as a toast,
					// 20 characters open a dialog.
					if (errorMsg.length() <= 13) {
						Helper.DisplayToastAgain(errorMsg, Toast.LENGTH_SHORT, 1);
					} else {
						mCancelRelatedDialog = new YinyuetaiDialog(FreeFlowCancelRelatedActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								errorMsg,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mCancelRelatedDialog.dismiss();
										mCancelRelatedDialog.cancel();
										// Both buttons null the field after closing the dialog, so
										// the next error builds a new dialog.
										mCancelRelatedDialog = null;
									}
								},
								R.drawable.dialog_input_commit_selector, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mCancelRelatedDialog.dismiss();
										mCancelRelatedDialog.cancel();
										mCancelRelatedDialog = null;
									}
								}, R.drawable.dialog_cancel_selector, 8);
						// The dialog is skipped when the activity is already finishing, since the
						// task result can arrive after the user has left the screen.
						if (!isFinishing() && !mCancelRelatedDialog.isShowing()) {
							mCancelRelatedDialog.show();
						}
					}
				}
				// Commit is re-enabled so the user can retry after an API error; a toast-length
				// message and a missing message both reach this line.
				mCommitBtn.setEnabled(true);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			}
		}
	}

	/**
	 * title上的监听及content界面点击事件
	 */
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (view.equals(titleReturn)) {// 标题栏返回键
				onBackPressed();
			} else if (view.equals(mSendCodeBtn)) {// 获取验证码：此按钮是未请求前的，请求后切换为再次发送布局
				if (mService == null) {
					return;
				}
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				// The send button is swapped for the resend frame before the request is sent, with
				// resend disabled; IncomingHandler or mHandler later decide which of the two stays
				// visible.
				mSendCodeBtn.setVisibility(View.GONE);// 隐藏发送验证码按钮
				mSendAgainFrame.setVisibility(View.VISIBLE);// 显示再次发送验证码布局
				mSendAgainBtn.setEnabled(false);
				String mTokenStr = "";
				TokenEntity mTokenEntity = DataManager.getInstance().getTokenEntity();
				if (mTokenEntity != null) {
					mTokenStr = mTokenEntity.getAccess_token();
				}
				try {
					// The service receives the complete request URL in obj; arg2 is 21, the same
					// value sent with MSG_REGISTER_CLIENT.
					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);// 调取服务发送验证码接口
					msg.obj = UrlHelper.getUrl("/product/subscribe/send_un_code.json?", mTokenStr,
									Config.getProductId(), null);
					msg.arg2 = 21;
					mService.send(msg);// 发送验证码信息
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (view.equals(mCommitBtn)) {// 提交，退订
				// The submit controls are disabled before the task starts; the commit button comes
				// back only through onPostExecute case 1 or mHandler case 2.
				mLoadingDialog.show();
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
				mSendCodeBtn.setEnabled(false);

				// The field values are copied to the activity fields on the UI thread because
				// getJsonResult reads mCodeStr and mPswStr later from the worker thread.
				mCodeStr = mCode_edit.getText().toString().trim();
				mPswStr = mPsw_edit.getText().toString().trim();

				new FreeFlowCancelTask().start();// 开启退订异步
			} else if (view.equals(mSendAgainBtn)) {// 重新发送验证码
				mLoadingDialog.show();
				// Repeats the send-code request with the same URL and arg2 as the first send, and
				// shows the same layout switch.
				mSendCodeBtn.setVisibility(View.GONE);
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				String mTokenStr = "";
				TokenEntity mTokenEntity = DataManager.getInstance()
						.getTokenEntity();
				if (mTokenEntity != null) {
					mTokenStr = mTokenEntity.getAccess_token();
				}
				try {
					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
					msg.obj = UrlHelper
							.getUrl(
									"/product/subscribe/send_un_code.json?",
									mTokenStr, Config.getProductId(), null);
					msg.arg2 = 21;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (view.equals(mDelCode))
				mCode_edit.setText("");
			else if (view.equals(mDelPsw))
				mPsw_edit.setText("");
		}
	}

	/**
	 * 验证码至少6位且密码至少4位时启用退订按钮，并切换删除按钮的显示
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The same watcher is attached to both fields, so both lengths are re-measured after
			// trimming on any edit. For example, code "123456" and password "abc" give 6 and 3,
			// and commit stays disabled.
			int mCodeNumber = mCode_edit.getText().toString().trim().length();
			int mPswNumber = mPsw_edit.getText().toString().trim().length();
			if (mCodeNumber >= 6 && mPswNumber >= 4) {
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
			} else {
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
			}
			if (mCodeNumber > 0)
				mDelCode.setVisibility(View.VISIBLE);
			else
				mDelCode.setVisibility(View.GONE);

			if (mPswNumber > 0)
				mDelPsw.setVisibility(View.VISIBLE);
			else
				mDelPsw.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 连接服务的类
	 */
	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// Wraps the binder, then registers mMessenger through replyTo; until this message
				// is sent, the service has nowhere to send countdown or result messages.
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 21;
				mService.send(msg);// 连接服务
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	}

	/**
	 * 消息处理句柄
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// What 2 and unlisted codes are ignored. Code 81 unlocks the fields and shows the
			// Integer in obj as "(n)", so 45 is shown as "(45)". Codes 82 and 404 forward to
			// mHandler cases 2 and 1. Code 403 restores the send button and forwards case 12.
			int what = msg.what;
			if (what == 2) {
			} else if (what == 81) {// 验证码倒计时
				mCode_edit.setFocusableInTouchMode(true);
				mPsw_edit.setFocusableInTouchMode(true);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				mSendCodeBtn.setVisibility(View.GONE);
				mAuthCodeText.setVisibility(View.VISIBLE);
				mAuthCodeText.setText("(" + (Integer) msg.obj + ")");
			} else if (what == 82) {// 发送验证码成功
				mHandler.sendEmptyMessage(2);
			} else if (what == 404) {// 获取退订验证码发送无网络
				mHandler.sendEmptyMessage(1);
			} else if (what == 403) {
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mHandler.sendEmptyMessage(12);
			}
		}
	}

}
