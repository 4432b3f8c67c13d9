/*
 * Second step of a phone-based password reset: it takes the phone number and auth code from the
 * launching intent, lets the user type a new password, and posts all three to the reset endpoint
 * on a background task. A text watcher enables the submit button and shows the clear icon based on
 * the field's trimmed length. Clicking submit shows the shared loading dialog, copies the password
 * into mPswStr and starts ResetPswTask. doInBackground fetches and parses the reply, storing any
 * error in mErrorEntity. onPostExecute then reads that field on the UI thread and opens the
 * account screen, shows a toast or dialog, or offers the free-flow screen.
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

public class ResetPswSecondActivity extends Activity{

	/**
	 * Written by doInBackground just before it returns 1, and read by onPostExecute after that.
	 */
	private ErrorEntity mErrorEntity;
	private ImageView titleIV;// 标题
	private ImageButton titleReturn;// 左侧功能
	private EditText mPsw_edit;
	private ImageView mDelPsw;
	private ImageButton mLoginBtn;
	/**
	 * Both come from intent extras and are passed unchanged into the request URL.
	 */
	private String mAuthCode;
	/**
	 * Captured on the UI thread at click time, so the worker thread reads a fixed value rather
	 * than the live EditText.
	 */
	private String mPswStr;
	private String mPhoneStr;

	private ProgressDialog mLoadingDialog;
	/**
	 * Holds whichever dialog onPostExecute built last; every button handler dismisses it and sets
	 * it to null.
	 */
	private YinyuetaiDialog mResetPswDialog;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpsw_second);
		initView();
		Intent intent = getIntent();
		mAuthCode = intent.getStringExtra("authcode");
		mPhoneStr = intent.getStringExtra("phone");
	}

	private void initView(){
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_findpsw_byphone);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		mPsw_edit = (EditText) findViewById(R.id.resetpsw_second_psw_editText1);
		mPsw_edit.addTextChangedListener(new MyTextWatcher());
		mDelPsw = (ImageView) findViewById(R.id.resetpsw_second_delete_edit_imageView3);
		mDelPsw.setOnClickListener(new MyOnClickListener());
		mDelPsw.setVisibility(View.GONE);
		mLoginBtn = (ImageButton) findViewById(R.id.resetpsw_login_btn);
		mLoginBtn.setOnClickListener(new MyOnClickListener());
		mLoginBtn.setEnabled(false);
		mLoginBtn.setBackgroundResource(R.drawable.resetpsw_second_login_btn_false);

		// ProgressDialog.show creates and displays the dialog, which is closed at once so that
		// later code can simply call show and isShowing on the same instance.
		mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}
	private class MyTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole field and trims it, so input made only of spaces counts as empty;
			// for example "  ab  " gives 2, which disables the button but shows the clear icon.
			int pswLength = mPsw_edit.getText().toString().trim().length();
			if(pswLength>=4){
				mLoginBtn.setEnabled(true);
				mLoginBtn.setBackgroundResource(R.drawable.resetpsw_second_login_btn_selector);
			}else{
				mLoginBtn.setEnabled(false);
				mLoginBtn.setBackgroundResource(R.drawable.resetpsw_second_login_btn_false);
			}
			if(pswLength>0){
				mDelPsw.setVisibility(View.VISIBLE);
			}else{
				mDelPsw.setVisibility(View.GONE);
			}
		}
	}

	private class MyOnClickListener implements android.view.View.OnClickListener{

		public void onClick(View v) {
			if(v.equals(titleReturn)){
				onBackPressed();
			}else if(v.equals(mLoginBtn)){
				// The loading dialog is shown only if it is not already visible. A new task is
				// built on each click because an AsyncTask instance can be executed only once.
				if(!mLoadingDialog.isShowing()){
					mLoadingDialog.show();
				}
				mPswStr = mPsw_edit.getText().toString().trim();
				ResetPswTask mResetPswTask = new ResetPswTask();
				mResetPswTask.start();
			}else if(v.equals(mDelPsw)){
				// Clearing the text fires the watcher, which disables the button and hides this
				// icon again.
				mPsw_edit.setText("");
			}
		}

	}
	/**
	 * Runs on the worker thread and returns the reply body decoded as UTF-8, with "\n" after each
	 * line, or the marker "ERROR_CON" on any exception.
	 */
	private String getJsonResult(){
		StringBuilder mStringBuilder = new StringBuilder();
		InputStream inputStream = null;
		BufferedReader reader = null;
		String url = UrlHelper.getUrl("/account/reset/password.json?", mPhoneStr, mPswStr, mAuthCode);
		try{
			HttpClient httpClient = CustomHttpClient.getHttpClient();
			String netType = DeviceInfoUtils.getAs();
			// On a mobile connection (neither wifi nor none), the system default proxy is set on
			// the client, but only if a proxy host exists.
			if(!netType.equals(Constants.NETWORK_TYPE_WIFI)&&!netType.equals(Constants.NETWORK_TYPE_NONE)){
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				if(!StringUtils.isEmpty(proxyHost)){
					HttpHost proxy = new HttpHost(proxyHost, proxyPort);
					httpClient.getParams().setParameter(
							"http.route.default-proxy",
							proxy);
				}
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Accept-Encoding", "gzip"); 
			httpPost.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);  
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The body is read for any status code; success or failure is decided later from its
			// JSON.
			httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			inputStream = entity.getContent();
			// The body is unzipped only when the Content-Encoding header contains "gzip", which
			// matches the gzip request header.
			if(entity.getContentEncoding() != null&&entity.getContentEncoding().getValue().contains("gzip")){
                GZIPInputStream gzin = new GZIPInputStream(inputStream);
                inputStream = gzin;
            }
			//BufferedReader构造函数的第二个参数是缓冲区的长度
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 16);
            String line = null;
            
            while((line = reader.readLine()) != null){
            	
            	mStringBuilder.append(line + "\n");
            }
		}catch(Exception e){
			return "ERROR_CON";
		}finally{
			// The finally block also runs after the "ERROR_CON" return, so the streams are closed
			// on both paths.
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mStringBuilder.toString();
	}
	/**
	 * Result codes: 0 means the server reported success, 1 means it reported an error (see
	 * mErrorEntity), and -1 means the request failed or the reply could not be parsed.
	 */
	private class ResetPswTask extends AsyncTask<Integer, Integer, Integer>{

		/**
		 * The 0 argument is ignored by doInBackground.
		 */
		public void start(){
			execute(0);
		}
		protected void onCancelled() {
			super.onCancelled();
		}
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch(result){
			case -1:
				Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), 0, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 1:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				if(mErrorEntity!=null){
					String msg = mErrorEntity.getDisplay_message();
					// Error code "20008" clears the activation status and shows a dialog that
					// cannot be cancelled. Its first button closes this screen, opens
					// FreeFlowRelatedActivity and pauses downloads. Its second button calls
					// Helper.enterInit.
					if(mErrorEntity.getError_code().equals("20008")){
						Config.setActivateStatus(false);
						mResetPswDialog = new YinyuetaiDialog(ResetPswSecondActivity.this, R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 0, getResources().getString(R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener(){
							public void onClick(View v) {
								finish();
								Intent intent = new Intent();
								intent.setClass(ResetPswSecondActivity.this, FreeFlowRelatedActivity.class);
								startActivity(intent);
								DataManager.getInstance().pauseDownload();
								mResetPswDialog.dismiss();
								mResetPswDialog.cancel();
								mResetPswDialog = null;
							}
						}, R.drawable.accountset_activate_btn_selector, new View.OnClickListener(){

							public void onClick(View v) {
								mResetPswDialog.dismiss();
								mResetPswDialog.cancel();
								mResetPswDialog = null;
								Helper.enterInit(ResetPswSecondActivity.this);
							}
						}, R.drawable.dialog_commit_gray_selector, View.VISIBLE);
						mResetPswDialog.setCancelable(false);
						// The dialog is skipped if the activity is finishing, because a dialog
						// cannot be shown for a window that is going away.
						if(!isFinishing() && !mResetPswDialog.isShowing()){
							mResetPswDialog.show();
						}
					}else{
						if(msg!=null){
							// Messages of up to 13 characters appear as a toast. A longer one, say
							// 20 characters, appears in a dialog where both buttons only close it.
							if(msg.length()<=13){
								Helper.DisplayToastAgain(msg, 0, 1);
							}else{
								mResetPswDialog = new YinyuetaiDialog(ResetPswSecondActivity.this, R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 0, msg,
										new View.OnClickListener(){
									public void onClick(View v) {
										mResetPswDialog.dismiss();
										mResetPswDialog.cancel();
										mResetPswDialog = null;
									}
								}, R.drawable.dialog_input_commit_selector, new View.OnClickListener(){

									public void onClick(View v) {
										mResetPswDialog.dismiss();
										mResetPswDialog.cancel();
										mResetPswDialog = null;
									}
								}, R.drawable.dialog_cancel_selector, View.GONE);
								if(!isFinishing() && !mResetPswDialog.isShowing()){
									mResetPswDialog.show();
								}
							}
						}
					}
				}
				break;
			// On success the activity finishes after starting AccountActivity, so Back does not
			// return to this form.
			case 0:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				Helper.DisplayToastNew(getResources().getString(R.string.account_updatepsw_success), 0, 1);
				Intent intent = new Intent();
				intent.setClass(ResetPswSecondActivity.this, AccountActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}

		protected Integer doInBackground(Integer... params) {
			String jsonStr = "";
			int reTryNum = 0;
			try{
				do{
					// The request is tried up to three times: reTryNum goes 1, then 2, and the
					// loop stops once ++reTryNum reaches 3, which fails the <= 2 test.
					jsonStr = getJsonResult();
				}while ("ERROR_CON".equals(jsonStr) && ++reTryNum <= 2);
				
				if("ERROR_CON".equals(jsonStr)){
					return -1;
				}
				Gson gson = new Gson();
				// optBoolean returns false when "success" is missing, so such a reply takes the
				// error branch.
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.optBoolean("success")){
					return 0;
				}else{
					mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
					return 1;
				}
			}catch (JsonSyntaxException e) {
				try {
					mErrorEntity = new Gson().fromJson(jsonStr, ErrorEntity.class);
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
	@Override
	protected void onStart() {
		super.onStart();
		// When Helper.isNetChange returns false, Helper's free-flow dialog is shown each time the
		// activity becomes visible.
		if(!Helper.isNetChange(this)){
			Helper.showFreeDialog(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			com.umeng.analytics.MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			com.umeng.analytics.MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
		// Closes Helper's shared free-flow dialog so it does not stay open over a paused screen.
		if(Helper.getFreeFlowStatusDialog()!=null){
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
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
		// Uses push_left_out as the exit animation, with no enter animation.
		overridePendingTransition(0, R.anim.push_left_out);
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the first Back press is handled; held-key repeats fall through and return false.
		// HOME and MENU are consumed. All other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			onBackPressed(); 
			return true; 
		}else if(keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}
		return false;
	}
}
