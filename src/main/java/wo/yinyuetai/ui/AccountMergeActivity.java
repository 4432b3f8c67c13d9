/*
 * Screen for binding an email account to the signed-in account: two text fields gate a submit
 * button, and the click handler checks the input locally before starting EmailMergeTask. The task
 * calls getJsonResult on a background thread, retrying on connection failure, then parses the
 * reply as a token or an error, and onPostExecute turns the result code into a toast or dialog.
 * The click handler stores the email and password in fields that getJsonResult reads later.
 * doInBackground writes mTokenEntity or mErrorEntity, which onPostExecute then reads. The loading
 * dialog is shown on submit and dismissed on every outcome branch.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class AccountMergeActivity extends Activity {

	private EditText mEmail_edit, mPsw_edit;
	/**
	 * Trimmed input captured on submit; getJsonResult reads these from the background thread, so
	 * they must be set before the task is started.
	 */
	private String mEmailStr, mPswStr;
	private ImageButton mCommitBtn, titleReturn;
	private ImageView mDelEmail, mDelPsw, titleIV;
	/**
	 * Written by doInBackground; onPostExecute only reads it for result 0, which requires it to be
	 * non-null with an access token.
	 */
	private TokenEntity mTokenEntity;
	/**
	 * Only set on the result-1 path; stays null if the error body could not be parsed.
	 */
	private ErrorEntity mErrorEntity;
	/**
	 * Created in initView and hidden at once, so later show/dismiss calls never meet null.
	 */
	private ProgressDialog mLoadingDialog;
	/**
	 * One dialog slot reused for every result message; each button handler nulls it after closing.
	 */
	private YinyuetaiDialog mMergeDialog, mFreeFlowStatusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_merge);
		initView();
	}

	/**
	 * One watcher class serves both fields; whichever field changed, it re-reads both so the
	 * button and clear icons always reflect the current pair.
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int emaillen = mEmail_edit.getText().toString().trim().length();
			int pswlen = mPsw_edit.getText().toString().trim().length();
			// Both trimmed values need at least 4 characters, e.g. "abc" plus "12345" gives 3 and
			// 5, so submit stays disabled.
			if (emaillen >= 4 && pswlen >= 4) {
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
			} else {
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
			}
			if (emaillen > 0) {
				mDelEmail.setVisibility(View.VISIBLE);
			} else {
				mDelEmail.setVisibility(View.GONE);
			}
			if (pswlen > 0) {
				mDelPsw.setVisibility(View.VISIBLE);
			} else {
				mDelPsw.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Each view gets its own MyOnClickListener, but dispatch inside is by view identity, so all
	 * instances behave the same.
	 */
	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_mergeaccount);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		mEmail_edit = (EditText) findViewById(R.id.merge_email_editText1);
		mEmail_edit.addTextChangedListener(new MyTextWatcher());
		mPsw_edit = (EditText) findViewById(R.id.merge_psw_editText1);
		mPsw_edit.addTextChangedListener(new MyTextWatcher());
		mDelEmail = (ImageView) findViewById(R.id.merge_delete_email_imageView3);
		mDelEmail.setOnClickListener(new MyOnClickListener());
		mDelEmail.setVisibility(View.GONE);
		mDelPsw = (ImageView) findViewById(R.id.merge_delete_psw_imageView3);
		mDelPsw.setOnClickListener(new MyOnClickListener());
		mDelPsw.setVisibility(View.GONE);
		mCommitBtn = (ImageButton) findViewById(R.id.mergeemail_commit_btn);
		mCommitBtn.setOnClickListener(new MyOnClickListener());
		mCommitBtn.setEnabled(false);
		mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
		// Show-then-dismiss builds the progress dialog up front without leaving it visible.
		mLoadingDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}

	/**
	 * A new instance is made per submit, since an AsyncTask can execute only once.
	 */
	private class EmailMergeTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		public void start() {
			// The argument 0 is ignored by doInBackground.
			EmailMergeTask.this.execute(0);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -1: 网络异常, 0: 成功, 1: 服务器返回错误
			switch (result) {
			case -1:
				Helper.DisplayToastAgain(
						getResources()
								.getString(R.string.account_nonet), 0, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 0:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// Status values other than 1, 2 or 3 only dismiss the loading dialog and show
				// nothing else.
				int bind_status = mTokenEntity.getBindResultStatus();
				if (bind_status == 1) { // 合并成功
					String content = getResources().getString(
							R.string.account_merge_success);
					// Only this success dialog's confirm button finishes the activity; the other
					// result dialogs just close themselves.
					mMergeDialog = new YinyuetaiDialog(
							AccountMergeActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title),
							0,
							content, new android.view.View.OnClickListener() {
								public void onClick(View v) {
									mMergeDialog.dismiss();
									mMergeDialog.cancel();
									mMergeDialog = null;
									AccountMergeActivity.this.finish();
								}
							}, R.drawable.dialog_input_commit_selector,
							new android.view.View.OnClickListener() {
								public void onClick(View v) {
									mMergeDialog.dismiss();
									mMergeDialog.cancel();
									mMergeDialog = null;
								}
							}, R.drawable.dialog_cancel_selector,
							View.GONE);
					// The task may finish after the user has left; skipping show on a finishing
					// activity avoids attaching a dialog to a closing window.
					if (!isFinishing() && !mMergeDialog.isShowing()) {
						mMergeDialog.show();
					}
				} else if (bind_status == 2) { // 已绑定其他邮箱
					String content = getResources().getString(
							R.string.account_merge_another_email);
					mMergeDialog = new YinyuetaiDialog(
							AccountMergeActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title),
							0,
							content, new android.view.View.OnClickListener() {
								public void onClick(View v) {
									mMergeDialog.dismiss();
									mMergeDialog.cancel();
									mMergeDialog = null;
								}
							}, R.drawable.dialog_input_commit_selector,
							new android.view.View.OnClickListener() {
								public void onClick(View v) {
									mMergeDialog.dismiss();
									mMergeDialog.cancel();
									mMergeDialog = null;
								}
							}, R.drawable.dialog_cancel_selector,
							View.GONE);
					if (!isFinishing() && !mMergeDialog.isShowing()) {
						mMergeDialog.show();
					}
				} else if (bind_status == 3) { // 已绑定手机账号
					String content = getResources().getString(
							R.string.account_merge_withphone_bad);
					mMergeDialog = new YinyuetaiDialog(
							AccountMergeActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title),
							0,
							content, new android.view.View.OnClickListener() {
								public void onClick(View v) {
									mMergeDialog.dismiss();
									mMergeDialog.cancel();
									mMergeDialog = null;
								}
							}, R.drawable.dialog_input_commit_selector,
							new android.view.View.OnClickListener() {
								public void onClick(View v) {
									mMergeDialog.dismiss();
									mMergeDialog.cancel();
									mMergeDialog = null;
								}
							}, R.drawable.dialog_cancel_selector,
							View.GONE);
					if (!isFinishing() && !mMergeDialog.isShowing()) {
						mMergeDialog.show();
					}
				}
				break;
			case 1:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// If the error body could not be parsed, nothing beyond dismissing the loading
				// dialog happens.
				if (mErrorEntity != null) {
					String errmessage = mErrorEntity.getDisplay_message();
					String tmp = mErrorEntity.getError_code();
					// Code 20008 clears the activate status and shows a non-cancelable dialog: the
					// first button finishes this screen, opens FreeFlowRelatedActivity and pauses
					// downloads; the second calls Helper.enterInit.
					if (tmp.equals("20008")) { // 本机无免流量
						Config.setActivateStatus(false);
						String content = getResources().getString(
								R.string.dialog_thisphone_nofreeflow);
						mMergeDialog = new YinyuetaiDialog(
								AccountMergeActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								content,
								new android.view.View.OnClickListener() {
									public void onClick(View v) {
										AccountMergeActivity.this.finish();
										Intent intent = new Intent();
										intent.setClass(
												AccountMergeActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance()
												.pauseDownload();
										mMergeDialog.dismiss();
										mMergeDialog.cancel();
										mMergeDialog = null;
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new android.view.View.OnClickListener() {
									public void onClick(View v) {
										mMergeDialog.dismiss();
										mMergeDialog.cancel();
										mMergeDialog = null;
										Helper.enterInit(AccountMergeActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector,
								View.VISIBLE);
						mMergeDialog.setCancelable(false); // 对话框外部点击无效
						if (!isFinishing() && !mMergeDialog.isShowing()) {
							mMergeDialog.show();
						}
					} else if (errmessage != null) {
						// Messages of up to 13 characters go to a toast; longer ones, e.g. 20
						// characters, go into a dialog.
						if (errmessage.length() <= 13) {
							Helper.DisplayToastAgain(errmessage, 0, 1);
						} else {
							mMergeDialog = new YinyuetaiDialog(
									AccountMergeActivity.this,
									R.style.InputDialogStyle,
									getResources()
											.getString(
													R.string.warning_dialog_commit),
									0,
									errmessage,
									new android.view.View.OnClickListener() {
										public void onClick(View v) {
											mMergeDialog.dismiss();
											mMergeDialog.cancel();
											mMergeDialog = null;
										}
									}, R.drawable.dialog_commit_selector,
									new android.view.View.OnClickListener() {
										public void onClick(View v) {
											mMergeDialog.dismiss();
											mMergeDialog.cancel();
											mMergeDialog = null;
										}
									}, R.drawable.dialog_cancel_selector,
									View.GONE);
							if (!isFinishing() && !mMergeDialog.isShowing()) {
								mMergeDialog.show();
							}
						}
					}
				}
				break;
			}// switch
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String jsonstr = "";
			int errnum = 0;
			try {
				// =========解析绑定信息=============================
				do {
					// Up to three attempts: after the first failure ++errnum gives 1, after the
					// second 2 (still <= 2), after the third 3, which stops the loop.
					jsonstr = getJsonResult();
				} while ("ERROR_CON".equals(jsonstr)
						&& ++errnum <= 2);// 判断是否连接正常
				// Still the sentinel after all retries means no usable connection.
				if ("ERROR_CON".equals(jsonstr)) {
					return -1;
				}
				Gson gson = new Gson();
				mTokenEntity = gson.fromJson(jsonstr, TokenEntity.class);
				// A reply counts as success only if it parses with a non-null access token; the
				// old OAuth data is cleared and the raw JSON cached as token.json so the new token
				// persists.
				if (mTokenEntity != null && mTokenEntity.getAccess_token() != null) {
					DataManager.getInstance().clearOauth();
					Helper.CacheJson("token.json", jsonstr);
					return 0;
				} else {
					// The same body is re-read as an error; the result is 1 even if that parse
					// also fails.
					try {
						mErrorEntity = new Gson().fromJson(jsonstr,
								ErrorEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 1;
				}
			} catch (JsonSyntaxException e) {
				try {
					mErrorEntity = new Gson().fromJson(jsonstr,
							ErrorEntity.class);
				} catch (Exception e1) {
					e.printStackTrace();
				}
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	private class MyOnClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			if (v.equals(titleReturn)) { // 退出
				onBackPressed();
			} else if (v.equals(mCommitBtn)) { // 提交
				// The loading dialog is shown before validation; every rejecting branch dismisses
				// it, and the task path leaves it for onPostExecute.
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				mEmailStr = mEmail_edit.getText().toString().trim();
				mPswStr = mPsw_edit.getText().toString().trim();
				// Order of checks: a non-email that looks like a phone number gets a dialog, any
				// other non-email a toast; a valid email with a full-width or Chinese password
				// gets a toast; only then is the task started.
				if (!StringUtils.emailCheck(mEmailStr)) {
					// 判断邮箱是否匹配
					if (StringUtils.phoneCheck(mEmailStr)) { // 判断是不是电话号码
						mLoadingDialog.dismiss();
						mLoadingDialog.cancel();
						String content = "导入失败，不支持手机账号和手机账号合并";
						mMergeDialog = new YinyuetaiDialog(
								AccountMergeActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								0,
								content, new android.view.View.OnClickListener() {
									public void onClick(View v) {
										mMergeDialog.dismiss();
										mMergeDialog.cancel();
										mMergeDialog = null;
									}
								}, R.drawable.dialog_input_commit_selector,
								new android.view.View.OnClickListener() {
									public void onClick(View v) {
										mMergeDialog.dismiss();
										mMergeDialog.cancel();
										mMergeDialog = null;
									}
								}, R.drawable.dialog_cancel_selector,
								View.GONE);
						if (!mMergeDialog.isShowing()) {
							mMergeDialog.show();
						}
					} else {
						Helper.DisplayToastAgain(
								getResources()
										.getString(R.string.register_email_error),
								0, 1);
						mLoadingDialog.dismiss();
						mLoadingDialog.cancel();
					}
				} else if (StringUtils.checkFull(mPswStr)
						|| StringUtils.checkChinese(mPswStr)) {
					Helper.DisplayToastAgain(
							getResources()
									.getString(R.string.account_password_error),
							0, 1);
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
				} else {
					// Starting the task here is what gives mEmailStr and mPswStr their values
					// before getJsonResult runs.
					new EmailMergeTask().start();
				}
			} else if (v.equals(mDelEmail)) { // 清掉邮箱号
				mEmail_edit.setText("");
			} else if (v.equals(mDelPsw)) { // 清掉密码
				mPsw_edit.setText("");
			}
		}
	}

	/**
	 * Runs on the background thread; returns the response body, or the sentinel "ERROR_CON" on any
	 * exception, which doInBackground retries.
	 */
	private String getJsonResult() {
		StringBuilder jsonstr = new StringBuilder();
		InputStream is = null;
		BufferedReader reader = null;
		TokenEntity tokenEntity = DataManager.getInstance().getTokenEntity();
		String yytToken = "";
		// Without a stored token entity the request is sent with an empty token.
		if (tokenEntity != null) {
			yytToken = tokenEntity.getAccess_token();
		}
		String urlPath = UrlHelper.getUrl(
				"/account/bind_email.json?", yytToken, mEmailStr,
				mPswStr, Config.getProductId());
		try {
			HttpClient httpclient = CustomHttpClient.getHttpClient();
			// =================设置代理=====================================
			String currentNetType = DeviceInfoUtils.getAs();
			// The system default proxy is applied only on network types other than wifi and none,
			// and only if its host is non-empty.
			if (!(currentNetType.equals(Constants.NETWORK_TYPE_WIFI) || currentNetType
					.equals(Constants.NETWORK_TYPE_NONE))) {
				String proxy = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (!StringUtils.isEmpty(proxy)) {
					HttpHost proxyhost = new HttpHost(proxy, port);
					httpclient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxyhost);
				}
			}
			// ================设置代理END==================================
			HttpParams params = httpclient.getParams();
			// 设置连接超时时间
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			// 设置读取超时时间
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpPost httppost = new HttpPost(urlPath);
			// gzip is requested, but the stream is only decompressed when the response's
			// Content-Encoding actually contains gzip.
			httppost.addHeader("Accept-Encoding", "gzip");
			httppost.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			if (entity.getContentEncoding() != null
					&& entity.getContentEncoding().getValue().contains("gzip")) {
				is = new GZIPInputStream(is);
			}
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 16); // 缓冲区大小16个字符
			String line = null;
			while ((line = reader.readLine()) != null) { // 读到末尾为止
				// readLine drops line terminators, so each line is re-joined with "\n"; the JSON
				// parser ignores that whitespace.
				jsonstr.append(line + "\n");
			}
		} catch (Exception e) {
			// Timeouts (10 s connect, 10 s read), HTTP failures and stream errors all map to the
			// same sentinel.
			return "ERROR_CON";// 出错
		} finally {
			// Both streams are closed here whether reading succeeded or not, before either return
			// value leaves the method.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonstr.toString();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen starts and Helper.isNetChange reports false, Helper.showFreeDialog
		// is shown.
		if (!Helper.isNetChange(AccountMergeActivity.this)) {
			Helper.showFreeDialog( AccountMergeActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Analytics calls are paired across onResume/onPause; exceptions are swallowed so
			// analytics can never crash the screen.
			MobclickAgent.onResume(this); // 用于第三方进行统计每天活跃用户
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
		// The shared free-flow status dialog is closed when this screen leaves the foreground.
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
		// Drawables under the root view are unbound on destroy.
		Helper.unbindDrawables(findViewById(R.id.accountmerge_activity_view));
		System.gc();
	}

	@Override
	public void onBackPressed() {// 返回
		// The default onBackPressed already finishes the activity; the extra finish is harmless,
		// and the transition override gives the slide-out animation.
		super.onBackPressed();
		AccountMergeActivity.this.finish();
		AccountMergeActivity.this.overridePendingTransition(0,
				R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled; auto-repeats while held return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 返回键
			onBackPressed();
			return true;
		}
		// HOME and MENU are consumed so they do nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return false;
	}
}
