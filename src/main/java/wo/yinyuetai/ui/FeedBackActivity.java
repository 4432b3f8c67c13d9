/*
 * Collects a feedback text with an optional QQ number and email, keeps the commit button enabled
 * only while those inputs pass simple length checks, and posts them to the server off the UI
 * thread. A commit click shows the reused loading dialog and starts PostFeedBackTask. Its
 * doInBackground calls getJsonResult up to three times while it returns the "ERROR_CON" marker,
 * then turns the JSON reply into a message string. onPostExecute hides the dialog, toasts that
 * message and closes the screen when the result is 0 and the message is not the marker. The text
 * watchers, the delete icons and the submit path all read the same three EditText fields.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONObject;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class FeedBackActivity extends Activity {

	private static final String TAG = "FeedBackActivity";

	private ImageView titleIV;

	private ImageButton titleReturn;

	private EditText mDescribe;

	private EditText mQQ;

	private EditText mEmail;

	private ImageView mDelqqBtn, mDelemailBtn;// 删除qq弹出框

	private Button mCommitBtn;

	/**
	 * Vertical offset passed to every toast, set in initView to half the display height.
	 */
	private int yToastLocation = 0;

	private YinyuetaiDialog mFreeFlowStatusDialog;

	/**
	 * Created once in initView and reused for every submit, so repeated submits never stack
	 * dialogs.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();

	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_feedback);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		mDelqqBtn = (ImageView) findViewById(R.id.feedback_delete_qq_imageView3);
		mDelqqBtn.setOnClickListener(new MyOnClickListener());
		mDelqqBtn.setVisibility(View.GONE);
		mDelemailBtn = (ImageView) findViewById(R.id.feedback_delete_email_imageView3);
		mDelemailBtn.setOnClickListener(new MyOnClickListener());
		mDelemailBtn.setVisibility(View.GONE);
		mDescribe = (EditText) findViewById(R.id.describe_input);
		mDescribe.addTextChangedListener(new MyTextWatcher());

		mQQ = (EditText) findViewById(R.id.feedback_qq_et);
		mQQ.setBackgroundColor(0x00000000);
		mQQ.addTextChangedListener(new MyTextWatcher());

		mEmail = (EditText) findViewById(R.id.feedback_email_et);
		mEmail.setBackgroundColor(0x00000000);
		mEmail.addTextChangedListener(new MyTextWatcher());

		mCommitBtn = (Button) findViewById(R.id.feedback_commit_btn);

		Display display = getWindowManager().getDefaultDisplay();
		// For example, a display 800 pixels tall puts toasts at offset 400.
		yToastLocation = display.getHeight() / 2;

		// The button starts disabled; a text watcher enables it once a field gets non-blank text.
		mCommitBtn.setEnabled(false);
		mCommitBtn.setClickable(false);

		// ProgressDialog.show creates and displays the dialog at once, so it is dismissed right
		// away and only kept to be shown again on submit.
		mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();

		mCommitBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// The button can be enabled while this check still fails: a trimmed description of
				// 5 or fewer characters only gets a toast, so "hello" (5) is refused and "hello!"
				// (6) is sent.
				if (mDescribe.getText().toString().trim().length() <= 5) {
					Helper.DisplayToastAgain(getResources().getString(R.string.feedback_commit_fail),
							yToastLocation, 0);
				} else {// 提交信息，调用服务器接口

					if (!mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}
					// The argument 0 is never read by doInBackground.
					new PostFeedBackTask().execute(0);
				}
			}
		});
	}

	/**
	 * Passing 0 for both animations switches off the transition; MyOnClickListener calls this
	 * after every click.
	 */
	public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics failures are swallowed so they cannot break the lifecycle callback.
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
		// Hides the Helper dialog when the screen leaves the foreground.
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
		// Unbinds drawables from the root view so the destroyed screen's images can be collected.
		Helper.unbindDrawables(findViewById(R.id.feedback_activity_view));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isShow = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 点击返回键
			if (event.getRepeatCount() == 0) {
				finish();
				isShow = true;
			}
			break;
		case KeyEvent.KEYCODE_HOME: // 点击HOME键
			isShow = true;
			break;
		case KeyEvent.KEYCODE_MENU: // 点击MENU键
			isShow = true;
		}
		return isShow;
	}

	/**
	 * One instance is attached to each of the three fields. The first check reads s, the text of
	 * the field being edited, not always the description, so the result depends on which field
	 * changed last.
	 */
	private class MyTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().trim().length() == 0) {
				mCommitBtn.setEnabled(false);
				mCommitBtn.setClickable(false);
				mCommitBtn.setBackgroundResource(R.drawable.feedback_submit_disable);
			} else {
				mCommitBtn.setEnabled(true);
				mCommitBtn.setClickable(true);
				mCommitBtn.setBackgroundResource(R.drawable.feedback_commit_selector);
			}

			int qqLength = mQQ.getText().toString().trim().length();
			int emailLength = mEmail.getText().toString().trim().length();

			// A non-empty QQ of under 5 characters overrides the first check: "1234" disables the
			// button and "12345" enables it. Email has no length rule and only toggles its delete
			// icon.
			if (qqLength > 0) {
				mDelqqBtn.setVisibility(View.VISIBLE);
				if (qqLength < 5) {
					mCommitBtn.setEnabled(false);
					mCommitBtn.setClickable(false);
					mCommitBtn.setBackgroundResource(R.drawable.feedback_submit_disable);
				} else {
					mCommitBtn.setEnabled(true);
					mCommitBtn.setClickable(true);
					mCommitBtn.setBackgroundResource(R.drawable.feedback_commit_selector);
				}
			} else {
				mDelqqBtn.setVisibility(View.GONE);
			}

			if (emailLength > 0) {
				mDelemailBtn.setVisibility(View.VISIBLE);
			} else {
				mDelemailBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shared by the return button and both delete icons; the clicked view is told apart by equals
	 * against the fields.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(mDelqqBtn)) {
				// Clearing the field fires its text watcher. The lines below then set the button
				// state again from the description alone.
				mQQ.setText("");
				if (mDescribe.getText().toString().trim().length() == 0) {
					mCommitBtn.setEnabled(false);
					mCommitBtn.setClickable(false);
					mCommitBtn.setBackgroundResource(R.drawable.feedback_submit_disable);
				} else {
					mCommitBtn.setEnabled(true);
					mCommitBtn.setClickable(true);
					mCommitBtn.setBackgroundResource(R.drawable.feedback_commit_selector);
				}
			} else if (v.equals(mDelemailBtn)) {
				mEmail.setText("");
				if (mDescribe.getText().toString().trim().length() == 0) {
					mCommitBtn.setEnabled(false);
					mCommitBtn.setClickable(false);
					mCommitBtn.setBackgroundResource(R.drawable.feedback_submit_disable);
				} else {
					mCommitBtn.setEnabled(true);
					mCommitBtn.setClickable(true);
					mCommitBtn.setBackgroundResource(R.drawable.feedback_commit_selector);
				}
			}
			activityStartAndEnd();
		}
	}

	/**
	 * A result of 0 means toast massage, or the no-connection string when it holds the marker; -1
	 * means toast the server's display message.
	 */
	private class PostFeedBackTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread.
		 */
		private String massage;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
			switch (result) {
			case 0:
				// The marker reaching this point means every attempt failed or parsing broke, so
				// the screen stays open for another try.
				if (!"ERROR_CON".equals(massage)) {
					Helper.DisplayToastNew(massage, yToastLocation, 0);
					finish();
				} else {
					Helper.DisplayToastAgain(getResources().getString(R.string.net_no_connection), yToastLocation, 0);
				}
				break;
			case -1:
				Helper.DisplayToastAgain(massage, yToastLocation, 0);
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// 调用服务器接口
			String jsonStr = "";
			int reTryNum = 0;
			try {
				// reTryNum reaches 3 on the third failed call and the loop stops, so the request
				// runs at most three times.
				while (true) {
					jsonStr = getJsonResult();
					if ("ERROR_CON".equals(jsonStr)) {
						reTryNum++;
						if (reTryNum > 2) {
							break;
						}
					} else {
						break;
					}
				}
				if ("ERROR_CON".equals(jsonStr)) {
					massage = jsonStr;
					return 0;
				}
				Gson gson = new Gson();
				JSONObject mJsonObject = new JSONObject(jsonStr);
				// optBoolean gives false when "success" is missing or not a boolean, so such
				// replies take the error branch.
				boolean hasContent = mJsonObject.optBoolean("success");// 判断hasContent是否为非true内容
				if (!hasContent) {// error
					ErrorEntity mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
					massage = mErrorEntity.getDisplay_message();
					return -1;
				} else {
					MsgEntity mMsgEntity = gson.fromJson(jsonStr, MsgEntity.class);
					massage = mMsgEntity.getMessage();
					return 0;
				}
			} catch (JsonSyntaxException e) {
				try {
					Gson gson = new Gson();
					ErrorEntity mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
					massage = mErrorEntity.getError();
				} catch (Exception e1) {
					massage = "ERROR_CON";
					e1.printStackTrace();
				}
				return 0;
			} catch (Exception e2) {
				massage = "ERROR_CON";
				e2.printStackTrace();
				return 0;
			}
		}

	}

	/**
	 * Builds the request URL from the trimmed field values, POSTs to it and returns the body with
	 * each line followed by "\n". Any exception returns "ERROR_CON" instead, and the finally block
	 * still closes both streams. It runs on the task's background thread and reads the EditTexts
	 * from there.
	 */
	private String getJsonResult() {
		StringBuilder mStringBuilder = new StringBuilder("");
		InputStream inStream = null;
		BufferedReader mBufferedReader = null;
		String url = UrlHelper.getFeedUrl(mDescribe.getText().toString().trim(), mQQ.getText().toString().trim(), mEmail
				.getText().toString().trim());
		try {
			HttpClient client = CustomHttpClient.getHttpClient();
			String as = DeviceInfoUtils.getAs(); // 获得当前的网络类型
			// On network types other than wifi and none, the system default proxy is set on the
			// client, but only when its host name is non-empty.
			if (!as.equals(Constants.NETWORK_TYPE_WIFI) && !as.equals(Constants.NETWORK_TYPE_NONE)) {
				String host = Proxy.getDefaultHost();// 获取默认代理服务器主机名
				int port = Proxy.getDefaultPort(); // 获取默认代理服务器端口
				if (!StringUtils.isEmpty(host)) {
					HttpHost proxy = new HttpHost(host, port);
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			HttpPost post = new HttpPost(url);
			HttpResponse httpResponse = client.execute(post);
			inStream = httpResponse.getEntity().getContent();
			// The reader buffer is 16 characters.
			mBufferedReader = new BufferedReader(new InputStreamReader(inStream), 16);
			String line = "";
			while ((line = mBufferedReader.readLine()) != null) {
				mStringBuilder.append(line + "\n");
			}

		} catch (Exception ex) {
			return "ERROR_CON";
		} finally {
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
		return mStringBuilder.toString();
	}
}
