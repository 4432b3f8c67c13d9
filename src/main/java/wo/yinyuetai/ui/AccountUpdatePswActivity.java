/*
 * Changes the signed-in account's password. Both fields are trimmed and must be at least 4
 * characters each before the commit button is enabled. A commit click copies the trimmed values
 * into mOldPsw and mNewPsw, then starts UpdatePswTask. The task calls getJsonResult on a
 * background thread and reduces the reply to a code: -1 for a connection or parse failure, 0 for
 * success and 1 for a server-reported error. onPostExecute reads that code and mErrorEntity on the
 * UI thread to close the loading dialog and show a toast or dialog.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 修改密码 UI
 */
public class AccountUpdatePswActivity extends Activity {

	private ImageView titleIV;
	private ImageButton titleReturn;
	private EditText mOldpsw_edit, mNewpsw_edit;
	private ImageView mDelOldpsw, mDelNewpsw;
	private ImageButton mCommitBtn;
	private ProgressDialog mLoadingDialog;
	/**
	 * Snapshots of the trimmed field text taken at click time; getJsonResult reads them off the UI
	 * thread, so they are set before the task starts.
	 */
	private String mOldPsw;
	private String mNewPsw;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	private YinyuetaiDialog mUpdatePswDialog;
	/**
	 * Written by doInBackground only when the reply is a failure or Gson cannot parse it; read by
	 * onPostExecute for result 1.
	 */
	private ErrorEntity mErrorEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_update_psw);
		initView();
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_updatepsw);

		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mOldpsw_edit = (EditText) findViewById(R.id.accountupdate_oldpsw_editText1);
		mOldpsw_edit.addTextChangedListener(new MyTextWatcher());
		mNewpsw_edit = (EditText) findViewById(R.id.accountupdate_newpsw_editText1);
		mNewpsw_edit.addTextChangedListener(new MyTextWatcher());

		mDelOldpsw = (ImageView) findViewById(R.id.accountupdate_delete_oldpsw_imageView3);
		mDelOldpsw.setOnClickListener(new MyOnClickListener());
		mDelOldpsw.setVisibility(View.GONE);
		mDelNewpsw = (ImageView) findViewById(R.id.accountupdate_delete_newpsw_imageView3);
		mDelNewpsw.setOnClickListener(new MyOnClickListener());
		mDelNewpsw.setVisibility(View.GONE);

		mCommitBtn = (ImageButton) findViewById(R.id.updatepsw_commit_btn);
		mCommitBtn.setOnClickListener(new MyOnClickListener());
		// Starts disabled because both fields start empty; MyTextWatcher enables it once both
		// trimmed lengths reach 4.
		mCommitBtn.setEnabled(false);
		mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);

		// The progress dialog is created once, then shown and closed at once, so later clicks only
		// need show() and each task result can close it.
		mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When Helper.isNetChange reports false, Helper's free-flow dialog is shown; onPause
		// closes that same dialog.
		if (!Helper.isNetChange(AccountUpdatePswActivity.this)) {
			Helper.showFreeDialog(AccountUpdatePswActivity.this);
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
		Helper.unbindDrawables(findViewById(R.id.accountuppsw_activity_view));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event (repeat count 0) leaves the screen, and Home and Menu are
		// consumed. Every other key, including repeated back events, returns false so default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();

		} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Sets result code 1, the same code the success path sets, so the caller gets 1 whether
		// the user leaves or the change succeeds.
		super.onBackPressed();
		setResult(1);
		finish();
		overridePendingTransition(0, R.anim.push_left_out);
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				onBackPressed();
			} else if (v.equals(mCommitBtn)) {
				// The loading dialog stays up until onPostExecute, whose three result cases each
				// close it.
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				mOldPsw = mOldpsw_edit.getText().toString().trim();
				mNewPsw = mNewpsw_edit.getText().toString().trim();
				// An AsyncTask can run only once, so each click builds a new task.
				new UpdatePswTask().start();
			} else if (v.equals(mDelOldpsw)) {
				mOldpsw_edit.setText("");

			} else if (v.equals(mDelNewpsw)) {
				mNewpsw_edit.setText("");

			}
		}
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both lengths are re-read from the fields rather than from s, because one watcher
			// class is attached to both fields. Example: old " ab c " trims to 4 characters and
			// new "123" has 3, so the button stays disabled.
			int length1 = mOldpsw_edit.getText().toString().trim().length();
			int length2 = mNewpsw_edit.getText().toString().trim().length();

			if (length1 < 4 || length2 < 4) {
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
			} else {
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
			}

			// A field holding only spaces trims to length 0, so its clear icon stays hidden.
			if (length1 > 0) {
				mDelOldpsw.setVisibility(View.VISIBLE);
			} else {
				mDelOldpsw.setVisibility(View.GONE);
			}
			if (length2 > 0) {
				mDelNewpsw.setVisibility(View.VISIBLE);
			} else {
				mDelNewpsw.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 提交修改密码，进行网络交互
	 */
	private class UpdatePswTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * The argument 0 is ignored; doInBackground does not read params.
		 */
		public void start() {
			execute(0);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The cases match the only codes doInBackground returns: -1, 0 and 1.
			switch (result) {
			case -1:
				Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), Toast.LENGTH_SHORT,
						1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 0:// success
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				Helper.DisplayToastNew(getResources().getString(R.string.account_updatepsw_success),
						Toast.LENGTH_SHORT, 1);
				setResult(1);
				finish();
				break;
			case 1:// error
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				if (mErrorEntity != null) {
					String display_info = mErrorEntity.getDisplay_message();
					// Error code "20008" clears the activation status and opens a dialog that
					// cannot be dismissed, so one of its two buttons must be chosen. The first
					// button finishes this screen, opens FreeFlowRelatedActivity and pauses
					// downloads. The second calls Helper.enterInit.
					if (mErrorEntity.getError_code().equals("20008")) {
						Config.setActivateStatus(false);
						mUpdatePswDialog = new YinyuetaiDialog(AccountUpdatePswActivity.this, R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title), RadioGroup.HORIZONTAL,
								getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent();
										intent.setClass(AccountUpdatePswActivity.this, FreeFlowRelatedActivity.class);
										AccountUpdatePswActivity.this.startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mUpdatePswDialog.dismiss();
										mUpdatePswDialog.cancel();
										mUpdatePswDialog = null;
									}
								}, R.drawable.accountset_activate_btn_selector,
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mUpdatePswDialog.dismiss();
										mUpdatePswDialog.cancel();
										mUpdatePswDialog = null;
										Helper.enterInit(AccountUpdatePswActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector, 0);
						mUpdatePswDialog.setCancelable(false);
						// The reply can arrive after the user has left, so the dialog is shown
						// only while the activity is not finishing.
						if (!isFinishing() && !mUpdatePswDialog.isShowing()) {
							mUpdatePswDialog.show();
						}
					} else {
						// Messages longer than 13 characters go to a dialog whose two handlers
						// both just close it. Shorter ones are shown as a toast; for example, a
						// 10-character message becomes a toast.
						if (display_info.length() > 13) {
							mUpdatePswDialog = new YinyuetaiDialog(AccountUpdatePswActivity.this,
									R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title),
									RadioGroup.HORIZONTAL, display_info, new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mUpdatePswDialog.dismiss();
											mUpdatePswDialog.cancel();
											mUpdatePswDialog = null;
										}
									}, R.drawable.dialog_input_commit_selector, new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mUpdatePswDialog.dismiss();
											mUpdatePswDialog.cancel();
											mUpdatePswDialog = null;
										}
									}, R.drawable.dialog_cancel_selector, View.GONE);
							if (!isFinishing() && !mUpdatePswDialog.isShowing()) {
								mUpdatePswDialog.show();
							}
						} else {
							Helper.DisplayToastAgain(display_info, Toast.LENGTH_SHORT, 1);
						}
					}
				}
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String jsonStr = "";
			// Retries while getJsonResult returns "ERROR_CON": count reaches 1, then 2, and after
			// the third attempt count is 3, so the loop stops after at most three requests.
			int count = 0;
			Integer result = 0;
			try {
				do {
					jsonStr = getJsonResult();
					count++;
					if (!jsonStr.equals("ERROR_CON") || count > 2)
						break;
				} while (true);

				// The reply is still the connection sentinel after every retry, so this reports a
				// network failure.
				if (jsonStr.equals("ERROR_CON")) {
					return -1;
				} else {
					Gson gson = new Gson();
					JSONObject jsonobj = new JSONObject(jsonStr);
					// optBoolean yields false when "success" is absent, so any reply without
					// success set to true is parsed as an ErrorEntity.
					boolean isSuccess = jsonobj.optBoolean("success");
					if (isSuccess) {
						result = 0;
					} else {
						mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
						result = 1; // error
					}
				}
			} catch (JsonSyntaxException e) {
				try {
					mErrorEntity = new Gson().fromJson(jsonStr, ErrorEntity.class);
				} catch (Exception e2) {
					e.printStackTrace();
				}
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return result;
		}
	}

	/**
	 * 返回json串的内容
	 */
	private String getJsonResult() {
		InputStream inputStream = null;
		BufferedReader mBufferedReader = null;
		String url = null;
		StringBuilder mStringBuilder = new StringBuilder("");

		// The access token and both password snapshots are handed to UrlHelper to build the
		// request URL.
		url = UrlHelper.getUrl("/account/change/password.json?", Config.getAccess_token(),
				mOldPsw, mNewPsw);
		try {
			// 得到HttpClient的实例
			HttpClient httpClient = CustomHttpClient.getHttpClient();
			String network_type = DeviceInfoUtils.getAs();
			// 非wifi且有网络时设置代理
			if (!network_type.equals(Constants.NETWORK_TYPE_WIFI)
					&& !network_type.equals(Constants.NETWORK_TYPE_NONE)) {
				String host = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if(!StringUtils.isEmpty(host)) {
					HttpHost proxy = new HttpHost(host, port);
					httpClient.getParams().setParameter("http.route.default-proxy", proxy);
				}
			}
			// Connect and read timeouts of 10 seconds are set on the client's parameters before
			// each request.
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Accept-Encoding", "gzip");
			httpPost.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);
			// 执行该post，并将取到的HttpResponse存放在mhttpResp中
			HttpResponse mhttpResp = httpClient.execute(httpPost);
			HttpEntity entity = mhttpResp.getEntity();

			// 接受输入流
			inputStream = entity.getContent();
			Header header = entity.getContentEncoding();
			// The request asks for gzip, but the stream is unwrapped only when the response's
			// content encoding says gzip.
			if (header != null && header.getValue().contains("gzip")) {
				inputStream = new GZIPInputStream(inputStream);
			}
			// 转码
			mBufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 16);
			String line;
			while (true) {
				line = mBufferedReader.readLine();
				if (line == null)
					break;
				// Each line gets a newline appended, so the text ends with one; JSONObject skips
				// the trailing whitespace.
				mStringBuilder.append(line + "\n");

			}
		} catch (Exception e) {
			// Any failure while connecting or reading returns the "ERROR_CON" sentinel that drives
			// the retry loop; the finally block still closes the streams first.
			return "ERROR_CON";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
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
		return mStringBuilder.toString();
	}
}
