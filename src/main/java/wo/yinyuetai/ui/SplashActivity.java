/*
 * Decides which screen the app opens on: it records screen size and network type, starts the
 * background service, then runs a chain of steps through mHandler. Worker threads and AsyncTasks
 * do the network work and post message codes back, and the handler turns them into dialogs or
 * screen launches. The usual path is checkNet, then InitIpThread fetching resources and the
 * free-traffic IP, then checkIntent and CheckStatusThread picking the home, init, reopen or
 * related screen. getJsonResult is the shared GET helper and reports any failure as ERROR_CON. The
 * update path checks the version, downloads the package, verifies its signature and opens the
 * installer.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.UpdateEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.ApnSettingsUtils;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;
import wo.yinyuetai.widget.YinyuetaiNoServiceDialog;

public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";

	/**
	 * Message codes for mHandler; each is sent from a background thread, an AsyncTask or a dialog
	 * button and acted on in handleMessage on the main thread.
	 */
	public final static int MSG_INTENT_HOME = 0;

	public final static int MSG_INTENT_INIT = 1;

	public final static int MSG_INIT_FREEIP = 2;

	public final static int MSG_NETWORK_REMIND = 3;

	public final static int MSG_CHECK_UPDATE = 4;

	public final static int MSG_INTENT_REOPEN = 5;

	public final static int MSG_INTENT_CHECK = 6;

	public final static int MSG_ERROR_DISPLAY = 7;
	
	public final static int MSG_INTENT_RELATED = 8;

	/**
	 * Connect and read timeouts for getJsonResult apply to each attempt, so the retry loops in
	 * CheckUpdateTask and InitIpThread multiply the worst-case wait by their number of tries.
	 */
	private static int CONNECTION_TIMEOUT = 3 * 1000;
	private static int SO_TIMEOUT = 3 * 1000;

	private ProgressDialog mLoadingDialog;
	private YinyuetaiDialog mUpdateDialog;
	private YinyuetaiNoServiceDialog mNoServiceDialog;
	private YinyuetaiDialog mErrorDialog;
	/**
	 * Error body parsed from a failed reply by CheckUpdateTask or InitIpThread; written on
	 * background threads and read by MSG_ERROR_DISPLAY only when DataManager holds no error of its
	 * own.
	 */
	private ErrorEntity mErrorEntity;

	private AlertDialog alert;
	private DoUpdateTask mDoUpdateTask;
	/**
	 * Network type captured by checkNet; InitIpThread reads it later to decide whether the
	 * free-traffic check applies.
	 */
	private String networkType;

	/**
	 * Created on the main thread, so messages sent from worker threads and AsyncTasks are handled
	 * on the UI thread, where showing dialogs and starting activities is allowed.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INTENT_HOME:
				enterHome();
				break;
			case MSG_INTENT_INIT:
				enterInit();
				break;
			case MSG_INIT_FREEIP:
				new Thread(new InitIpThread()).start();
				break;
			case MSG_NETWORK_REMIND:
				showDialog();
				break;
			case MSG_CHECK_UPDATE:
				LogUtil.LogMessage(TAG, "start........MSG_CHECK_UPDATE");

				// The dialog stays up until CheckUpdateTask.onPostExecute dismisses it; back can
				// close it early, but the task keeps running and still routes the flow when it
				// finishes.
				mLoadingDialog = ProgressDialog.show(SplashActivity.this, "",
						getResources().getString(R.string.data_loading), true);
				mLoadingDialog.setCancelable(true);
				mLoadingDialog.setCanceledOnTouchOutside(false);

				LogUtil.LogMessage(TAG, "start........new CheckUpdateTask()");
				new CheckUpdateTask().execute(0);
				break;
			case MSG_INTENT_REOPEN:
				enterReopen();
				break;
			case MSG_INTENT_CHECK:
				checkIntent();
				break;
			case MSG_ERROR_DISPLAY:
				// Prefers the error DataManager recorded, for example during CheckStatusThread's
				// status call, and falls back to the one parsed in this activity; with neither,
				// start-up goes straight to InitActivity.
				ErrorEntity mErrorEntity = DataManager.getInstance()
						.getErrorEntity();
				if (mErrorEntity == null) {
					mErrorEntity = SplashActivity.this.mErrorEntity;
				}
				if (mErrorEntity != null) {
					String mErrorString = mErrorEntity.getDisplay_message();
					mErrorDialog = new YinyuetaiDialog(
							SplashActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title),
							0,
							mErrorString,
							new View.OnClickListener() {

								// Both buttons behave the same: the error is shown only as
								// information and the flow always continues to InitActivity.
								@Override
								public void onClick(View v) {
									enterInit();
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
									mErrorDialog = null;
								}
							},
							R.drawable.dialog_input_commit_selector,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									enterInit();
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
									mErrorDialog = null;
								}
							}, R.drawable.dialog_cancel_selector,
							8);
					if (!mErrorDialog.isShowing()) {
						mErrorDialog.show();
					}
				} else {
					enterInit();
				}
				break;
			case MSG_INTENT_RELATED:
				enterRelated();
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics calls are wrapped so that a failure there never stops start-up.
		try {
			MobclickAgent.onError(this);
		} catch (Exception e) {

		}
		setContentView(R.layout.splash);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Resolution string such as 720*1280 (width first), handed to DeviceInfoUtils.
		String rn = dm.widthPixels + "*" + dm.heightPixels;
		DeviceInfoUtils.getDeviceInfo(rn);

		LogUtil.LogMessage(TAG, "intent YinyuetaiService  start");
		Intent mIntent = new Intent();
		mIntent.setClass(SplashActivity.this, YinyuetaiService.class);
		startService(mIntent);
		LogUtil.LogMessage(TAG, "intent YinyuetaiService  success");
		// checkNet starts the whole message chain, so it runs last, after the service has been
		// started and the device info recorded.
		checkNet();
		LogUtil.LogMessage(TAG, "oncreate   checkNet over");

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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0, which is Activity.RESULT_CANCELED, from a launched activity triggers
		// another resources and IP fetch; other codes do nothing.
		switch (resultCode) {
		case 0:
			mHandler.sendEmptyMessage(MSG_INIT_FREEIP);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the quit confirmation and Home and Menu are swallowed; returning true tells
		// the framework the key was handled, so none of these keys leave the splash directly.
		boolean bback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			bback = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			bback = true;
		}
		return bback;
	}

	/**
	 * The button listeners dismiss through the alert field as well as the dialog passed in, so
	 * alert must be assigned before the dialog is shown, as it is below.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_quit));
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.point));
		builder.setPositiveButton(
				getResources().getString(R.string.commit),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						// Confirming exits the whole application through CustomApplication, not
						// just this activity.
						CustomApplication.getMyApplication().exit();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						dialog.cancel();
					}
				});
		alert = builder.create();
		if (!alert.isShowing()) {
			alert.show();
		}
	}

	/**
	 * Accepts the downloaded package only if it parses, carries at least one signature, has the
	 * running app's package name and its signature array equals the installed one element by
	 * element; every other case, including a failed package lookup, gives false.
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system package installer and closes the splash, so the update
	 * continues outside this app.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	private void showUpdateDialog(final UpdateEntity updateEntity) {

		// An ENFORCE strategy makes the update mandatory and cancelling the dialog closes the
		// splash; any other strategy lets the user skip or cancel, and start-up resumes at
		// MSG_INTENT_CHECK.
		if ("ENFORCE".equals(updateEntity.getUpdateStrategy())) {

			mUpdateDialog = new YinyuetaiDialog(
					SplashActivity.this,
					R.style.InputDialogStyle,
					getResources().getString(R.string.update_point),
					8,
					updateEntity.getMessage(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A new DoUpdateTask per click; its constructor shows the download
							// dialog, and the field is kept so that dialog's cancel listener can
							// stop this task.
							mDoUpdateTask = new DoUpdateTask(updateEntity);
							mDoUpdateTask.execute(0);
							mUpdateDialog.dismiss();
						}
					}, R.drawable.dialog_update_selector,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mUpdateDialog.dismiss();
						}
					}, R.drawable.dialog_ignore_selector,
					8);
			mUpdateDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					SplashActivity.this.finish();
				}
			});
			if (!mUpdateDialog.isShowing()) {
				mUpdateDialog.show();
			}
		} else {
			mUpdateDialog = new YinyuetaiDialog(
					SplashActivity.this,
					R.style.InputDialogStyle,
					getResources().getString(R.string.update_point),
					8,
					updateEntity.getMessage(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDoUpdateTask = new DoUpdateTask(updateEntity);
							mDoUpdateTask.execute(0);
							mUpdateDialog.dismiss();
						}
					}, R.drawable.dialog_update_selector,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mUpdateDialog.dismiss();
							// Skipping an optional update continues normal start-up with the
							// access-token check.
							mHandler.sendEmptyMessage(MSG_INTENT_CHECK);
						}
					}, R.drawable.dialog_ignore_selector, 0);
			mUpdateDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mHandler.sendEmptyMessage(MSG_INTENT_CHECK);
				}
			});
			if (!mUpdateDialog.isShowing()) {
				mUpdateDialog.show();
			}
		}

	}

	private void checkNet() {
		LogUtil.LogMessage(TAG, "start checkNet....................");
		// The raw type is kept in networkType for InitIpThread, while for CDMA the value saved as
		// the past type is replaced by the current APN name.
		networkType = DeviceInfoUtils.getAs();
		String preAs = networkType;

		if (preAs.equals(Constants.NETWORK_TYPE_CDMA)) {
			preAs = ApnSettingsUtils.currentAPN(this);
		}
		Config.setPastAs(preAs);
		LogUtil.LogMessage(TAG, "start checkNet.........as=" + networkType);
		// With no connection every network step is skipped and the user lands on InitActivity;
		// otherwise the resources request runs first to learn the free-traffic IP.
		if (Constants.NETWORK_TYPE_NONE.equals(networkType)) {
			// 无网络状态
			LogUtil.LogMessage(TAG, "checkNet....................NETWORK_TYPE_NONE");
			mHandler.sendEmptyMessage(MSG_INTENT_INIT);
		} else {
			// 先跑接口，获取ip
			mHandler.sendEmptyMessage(MSG_INIT_FREEIP);
		}
	}

	/**
	 * Shown on a mobile network without free traffic: the first button opens a download page in
	 * the browser, the second closes only the splash, and cancelling with back exits the whole
	 * application.
	 */
	private void showDialog() {
		LogUtil.LogMessage(TAG, "showDialog  mNetRemindDialog");
		mNoServiceDialog = new YinyuetaiNoServiceDialog(SplashActivity.this,
				R.style.InputDialogStyle, getResources().getString(
						R.string.net_remind_info), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mNoServiceDialog.dismiss();
						mNoServiceDialog = null;
						Uri uri = Uri.parse("http://mapi.example/downloads/android?v=wo");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}, R.drawable.dialog_noservice_down_btn_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mNoServiceDialog.dismiss();
						mNoServiceDialog = null;
						finish();
					}
				}, R.drawable.dialog_cancel_selector, 0,
				R.drawable.dialog_noservice_msg_icon, "");
		mNoServiceDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				CustomApplication.getMyApplication().exit();
			}
		});
		if (!mNoServiceDialog.isShowing()) {
			mNoServiceDialog.show();
		}
	}

	/**
	 * Each enter method starts its target screen and then finishes the splash, so back from the
	 * target never returns here.
	 */
	private void enterHome() {
		Intent mIntent = new Intent();
		mIntent.setClass(SplashActivity.this, HomeActivity.class);
		startActivity(mIntent);
		SplashActivity.this.finish();
	}

	private void checkIntent() {
		// Without a stored access token there is no account to check, so the user goes to
		// InitActivity; otherwise the status call runs on a worker thread behind a loading dialog.
		if (StringUtils.isEmpty(Config.getAccess_token())) {
			enterInit();
		} else {
			mLoadingDialog = ProgressDialog.show(SplashActivity.this, "",
					getResources().getString(R.string.data_loading), true);
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			new Thread(new CheckStatusThread(Config.getAccess_token())).start();
		}

	}

	private void enterReopen() {
		Intent mIntent = new Intent();
		mIntent.setClass(SplashActivity.this, FreeFlowRestartActivity.class);
		SplashActivity.this.startActivity(mIntent);
		SplashActivity.this.finish();
	}

	private void enterInit() {
		Intent mIntent = new Intent();
		mIntent.setClass(SplashActivity.this, InitActivity.class);
		startActivity(mIntent);
		SplashActivity.this.finish();
	}
	
	private void enterRelated() {
		Intent mIntent = new Intent();
		mIntent.setClass(SplashActivity.this, FreeFlowRelatedActivity.class);
		startActivity(mIntent);
		SplashActivity.this.finish();
	}

	/**
	 * 获取json数据
	 * 
	 * @param url
	 *            远程url地址
	 * @return json字符串，连接失败时为 ERROR_CON
	 */
	private String getJsonResult(String url) {
		LogUtil.LogMessage(TAG, "start     getJsonResult    ");
		HttpClient client = null;
		StringBuilder mStringBuilder = new StringBuilder();
		String ls;
		InputStream inStream = null;
		BufferedReader mBufferedReader = null;
		LogUtil.LogMessage(TAG, "start     getJsonResult   url= " + url);
		client = CustomHttpClient.getHttpClient();
		// On a mobile connection the system default proxy, when one is set, becomes the shared
		// client's default route; on Wi-Fi or with no network the client params are not touched
		// here.
		String networkType = DeviceInfoUtils.getAs();
		if (!networkType.equals(Constants.NETWORK_TYPE_WIFI)
				&& !networkType.equals(Constants.NETWORK_TYPE_NONE)) {
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if(!StringUtils.isEmpty(host)){
				HttpHost h_host = new HttpHost(host, port);
				client.getParams().setParameter("http.route.default-proxy",
						h_host);
			}
		}
		try {
			// HttpGet
			HttpGet get = new HttpGet(url);
			LogUtil.LogMessage(TAG, "start     getJsonResult   get ");
			get.addHeader("Connection", "Keep-Alive");
			get.addHeader("Accept-Encoding", "gzip");
			// Timeouts are set on this request's own params rather than on the shared client.
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			get.setParams(params);

			// 发送请求，得到响应
			LogUtil.LogMessage(TAG,
					"start     getJsonResult   connection   begin");
			HttpResponse response = client.execute(get);
			LogUtil.LogMessage(TAG,
					"start     getJsonResult   connection   over");
			int statusCode = response.getStatusLine().getStatusCode();
			LogUtil.LogMessage(TAG,
					"start     getJsonResult   connection   statusCode="
							+ statusCode);
			// 得到消息体
			HttpEntity httpEntity = response.getEntity();
			LogUtil.LogMessage(TAG,
					"start     getJsonResult   connection   httpEntity"
							+ httpEntity.toString());
			inStream = httpEntity.getContent();

			// The body is unzipped only when the server marks its encoding as gzip, which the
			// request offered above.
			if (httpEntity.getContentEncoding() != null
					&& httpEntity.getContentEncoding().getValue()
							.contains("gzip")) {
				LogUtil.LogMessage(TAG,
						"start     getJsonResult   connection   gzip");
				inStream = new GZIPInputStream(inStream);
			}

			mBufferedReader = new BufferedReader(new InputStreamReader(inStream,
					"UTF-8"), 16);
			// readLine drops line breaks, so a multi-line body is joined into a single line before
			// it is returned; JSON parsing is unaffected.
			while ((ls = mBufferedReader.readLine()) != null) {
				mStringBuilder.append(ls);
			}
			return mStringBuilder.toString();
		} catch (Exception e) {
			LogUtil.LogMessage(TAG, "start     getJsonResult  error="
					+ e.toString());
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a loading dialog from outliving the window of the destroyed
		// activity.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
			mLoadingDialog = null;
		}
		// Releases drawables under the splash layout before the explicit garbage-collection
		// request.
		Helper.unbindDrawables(findViewById(R.id.splash_activity_view));
		System.gc();
	}

	/**
	 * Version check whose result drives onPostExecute: 0 means carry on normally (same version or
	 * server unreachable), 1 means a different version is stored in updateEntity, -1 means the
	 * reply could not be read as a version and mErrorEntity may hold an error.
	 */
	private class CheckUpdateTask extends AsyncTask<Integer, Integer, Integer> {

		private UpdateEntity updateEntity;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The loading dialog from MSG_CHECK_UPDATE is closed whatever the outcome, before
			// routing.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
			}
			switch (result) {
			case 0:
				LogUtil.LogMessage(TAG, "CheckUpdateTask    start onPostExecute   ");
				mHandler.sendEmptyMessage(MSG_INTENT_CHECK);
				LogUtil.LogMessage(TAG,"CheckUpdateTask    MSG_INTENT_HOME");
				break;
			case 1:
				showUpdateDialog(updateEntity);
				LogUtil.LogMessage(TAG,"CheckUpdateTask    updateEntity="
								+ updateEntity.toString());
				break;
			case -1:
				mHandler.sendEmptyMessage(MSG_ERROR_DISPLAY);
				break;
			default:
				LogUtil.LogMessage(TAG, "CheckUpdateTask    default");
				mHandler.sendEmptyMessage(MSG_INTENT_CHECK);
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Requests the operator network data through DataManager before the version check; its
			// return value is not used here.
			DataManager.getInstance().getIntenetData(new ParamModel("/operators/network.json?"));
			String jsonStr = "";
			Gson gson = new Gson();
			try {
				LogUtil.LogMessage(TAG,"CheckUpdateTask    start doInBackground   ");
				int reTryNum = 0;
				String url = UrlHelper.getUrl(new ParamModel(
						"/common/app_version.json?"));
				Log.e("test", "update   url = " + url);
				// At most two attempts: after the first ERROR_CON reTryNum is 1 and the loop
				// repeats; after the second it is 2, which is greater than 1, and the loop stops.
				do {
					jsonStr = getJsonResult(url);
					Log.e("test", "update     jsonStr=" + jsonStr);
					LogUtil.LogMessage(TAG, "CheckUpdateTask    jsonStr="
							+ jsonStr);
					if (!"ERROR_CON".equals(jsonStr)) {
						break;
					}
					LogUtil.LogMessage(TAG,
							"CheckUpdateTask    jsonStr=error");

					reTryNum++;
					if (reTryNum > 1) {
						LogUtil.LogMessage(TAG,
								"CheckUpdateTask  reTryNum > 1   reTryNum="
										+ reTryNum);
						break;
					}

				} while (true);

				// An unreachable version server does not block start-up; it is treated the same as
				// having no update.
				if ("ERROR_CON".equals(jsonStr)) {
					LogUtil.LogMessage(TAG, "CheckUpdateTask  jsonStr="
							+ jsonStr);
					return 0;
				}

				UpdateEntity update = gson
						.fromJson(jsonStr, UpdateEntity.class);
				LogUtil.LogMessage(TAG, "UpdateEntity=" + update.toString());
				// Any difference between the current and new version strings is offered as an
				// update, not only a higher number; a null current version throws and ends in the
				// -1 path below.
				if (update.getCurrentVersion()
						.equals(update.getNewVersion())) {
					LogUtil.LogMessage(TAG,
							"update.getCurrentVersion()="
									+ update.getCurrentVersion());
					return 0;
				} else {
					this.updateEntity = update;
					LogUtil.LogMessage(TAG,
							"update.getCurrentVersion()="
									+ update.getCurrentVersion());
					return 1;
				}
			} catch (JsonSyntaxException e) {
				try {
					mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
				} catch (Exception e1) {
					mErrorEntity = null;
					LogUtil.e(jsonStr);
					e.printStackTrace();
				}
				return -1;
			} catch (Exception e) {
				try {
					mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
				} catch (Exception e1) {
					mErrorEntity = null;
					LogUtil.e(jsonStr);
					e.printStackTrace();
				}
				return -1;
			}
		}
	}

	/**
	 * Download dialog with a bar and a done/total text in K or M units; setDMax must be called
	 * before setDProgress so both values are divided by the same unit held in middle.
	 */
	private class LoadingProgressDailog extends Dialog {

		private double dMax;
		private double dProgress;

		private final DecimalFormat df = new DecimalFormat("#.##");
		/**
		 * Unit divisor chosen by setDMax: K (1024) for sizes up to 1,048,576 bytes, M (1,048,576)
		 * for anything larger.
		 */
		private int middle = K;
		public static final int K = 1024;
		public static final int M = K * K;
		/**
		 * Last whole percent drawn; the view is redrawn only when the integer percent changes,
		 * which caps redraws at about one per percent.
		 */
		private int prev = 0;

		private Handler mViewUpdateHandler;
		private ProgressBar mProgress;
		private TextView mProportion;

		public LoadingProgressDailog(Context context, int theme) {
			super(context, theme);
		}

		public LoadingProgressDailog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_apk_loading);
			// Built in onCreate, which runs when the dialog is first shown, so progress may only
			// be reported after show; DoUpdateTask shows it in its constructor.
			mViewUpdateHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Example: a 3,145,728-byte file gives middle = M and dMax = 3.0; after
					// 524,288 bytes dProgress = 0.5, percent = 0.1666, the bar is set to 16 and
					// the text reads 0.5M/3M.
					double percent = dProgress / dMax;
					if (prev != (int) (percent * 100)) {
						mProgress.setProgress((int) (percent * 100));
						mProportion.setText((df.format(dProgress) + (middle == K ? "K"
								: "M")) + "/"
								+ (df.format(dMax) + (middle == K ? "K" : "M")));
						prev = (int) (percent * 100);
					}
				}
			};
			initView();
		}

		public void setDMax(double max) {
			if (max > M) {
				middle = M;
			} else {
				middle = K;
			}
			// Sizes are stored in the chosen unit, not in bytes.
			dMax = max / middle;
		}

		private void initView() {
			mProportion = (TextView) findViewById(R.id.loading_proportion);
			mProgress = (ProgressBar) findViewById(R.id.apk_load_progress);
		}

		private void onProgressChanged() {
			mViewUpdateHandler.sendEmptyMessage(0);
		}

		public void setDProgress(double progress) {
			dProgress = progress / middle;
			onProgressChanged();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}
	}

	/**
	 * Downloads and verifies the new package off the UI thread; publishProgress(0) reports the
	 * total size once and publishProgress(1) reports each written chunk, and onProgressUpdate
	 * passes them to the dialog on the UI thread.
	 */
	private class DoUpdateTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Byte counts written on the worker thread and read in onProgressUpdate.
		 */
		private int fileSize = 0;
		private int curPos = 0;
		private LoadingProgressDailog progressDialog;
		private UpdateEntity update;
		private File apk;
		private boolean mIsLoading;

		public DoUpdateTask(final UpdateEntity update) {
			progressDialog = new LoadingProgressDailog(SplashActivity.this,
					R.style.InputDialogStyle);
			// Cancelling the download dialog stops the task; for a mandatory update the splash
			// then closes, otherwise start-up continues with the token check.
			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (!"ENFORCE".equals(update
							.getUpdateStrategy())) {
						mDoUpdateTask.stop();
						mHandler.sendEmptyMessage(MSG_INTENT_CHECK);
					} else {
						mDoUpdateTask.stop();
						SplashActivity.this.finish();
					}
				}
			});
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

			this.update = update;
			mIsLoading = true;
		}

		/**
		 * Clears mIsLoading so loadApk stops writing, then cancels the task; after cancel(true)
		 * AsyncTask calls onCancelled instead of onPostExecute, so no install is started.
		 */
		public void stop() {
			mIsLoading = false;
			cancel(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			switch (values[0]) {
			case 0:
				progressDialog.setDMax(fileSize);
				break;
			case 1:
				progressDialog.setDProgress(curPos);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			// 0 means a verified file is ready for the installer; -1 means the download or the
			// signature check failed and start-up continues without updating.
			case 0:
				progressDialog.dismiss();
				installApk(apk);
				SplashActivity.this.finish();
				break;
			case -1:
				mHandler.sendEmptyMessage(MSG_INTENT_CHECK);
				break;
			default:
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			File file = loadApk(update.getNewAppUrl());
			// A package whose signature does not match the installed app is deleted and reported
			// as a failure.
			if (file != null && !hasSameSignature(file)) {
				file.delete();
				file = null;
			}
			this.apk = file;
			return apk == null ? -1 : 0;
		}

		private File loadApk(String urlStr) {
			InputStream inputstream = null;
			FileOutputStream fileOutputStream = null;
			BufferedInputStream bufferedInputStream = null;
			HttpURLConnection urlconn = null;
			URL url = null;
			try {
				File dir = new File(Config.APK_LOAD_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A null or blank URL fails before any connection is opened.
				if (urlStr == null || urlStr.trim().equals("")) {
					return null;
				}
				// The local name is the last path segment of the URL, so a link ending in /v2.apk
				// is saved as v2.apk under APK_LOAD_PATH; any earlier file of that name is removed
				// first.
				String[] strs = urlStr.split("/");
				String fileName = strs[strs.length - 1];
				File oldFile = new File(Config.APK_LOAD_PATH + fileName);
				if (oldFile.exists()) {
					oldFile.delete();
				}
				File newFile = new File(Config.APK_LOAD_PATH + fileName);
				url = new URL(urlStr);
				// Same proxy rule as getJsonResult: on a mobile network the system default proxy
				// is used when one is set, otherwise a direct connection.
				String networkType = DeviceInfoUtils.getAs();
				if (!networkType.equals(Constants.NETWORK_TYPE_WIFI)
						&& !networkType.equals(Constants.NETWORK_TYPE_NONE)) {
					String host = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort();
					if(!StringUtils.isEmpty(host)){
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
								new InetSocketAddress(host, port));
						urlconn = (HttpURLConnection) url.openConnection(proxy);
					}else{
						urlconn = (HttpURLConnection) url.openConnection();
					}
					
				} else {
					urlconn = (HttpURLConnection) url.openConnection();
				}
				urlconn.setConnectTimeout(10000);
				urlconn.setRequestMethod("GET");
				urlconn.setReadTimeout(10000);
				urlconn.setInstanceFollowRedirects(true);
				urlconn.connect();
				// Only 200 and 206 count as success; any other code returns null, and DoUpdateTask
				// then reports -1.
				if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK
						|| urlconn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					fileSize = urlconn.getContentLength();
					// The total is published before the first chunk so the dialog picks its unit
					// before any progress arrives.
					publishProgress(0);
					inputstream = urlconn.getInputStream();
					fileOutputStream = new FileOutputStream(newFile);
					bufferedInputStream = new BufferedInputStream(inputstream);
					byte[] buffer = new byte[Constants.PEER_SIZE];
					int len;
					// 停止后仍读完数据流，只是不再写入文件
					while ((len = bufferedInputStream.read(buffer)) != -1) {
						// curPos counts only bytes actually written, so the bar stops moving once
						// the task has been stopped.
						if (mIsLoading) {
							fileOutputStream.write(buffer, 0, len);
							curPos += len;
							publishProgress(1);
						}
					}
					// The streams are also closed in finally, so an exception part-way through
					// still releases them.
					fileOutputStream.flush();
					fileOutputStream.close();
					bufferedInputStream.close();
					inputstream.close();
					return newFile;
				} else {
					return null;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (ProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlconn != null) {
					urlconn.disconnect();
				}
			}
		}
	}

	/**
	 * Fetches the shared resources configuration to learn the free-traffic IP, then routes to the
	 * token check, the network reminder or InitActivity.
	 */
	private class InitIpThread implements Runnable {

		@Override
		public void run() {
			String ip = null;
			// Obtained up front for the final routing; the early exits send fresh empty messages
			// instead.
			Message msg = Message.obtain(mHandler);
			String url = UrlHelper.getUrl(new ParamModel(
					"/common/resources.json?"));
			int reTryNum = 0;
			String jsonStr;
			// Up to three attempts: the loop stops once reTryNum passes 2.
			do {
				jsonStr = getJsonResult(url);
				LogUtil.LogMessage(TAG, "InitIpThread    jsonStr="
						+ jsonStr);
				if (!"ERROR_CON".equals(jsonStr)) {
					break;
				}
				LogUtil.LogMessage(TAG, "InitIpThread    jsonStr=error");
				reTryNum++;
				if (reTryNum > 2) {
					LogUtil.LogMessage(TAG,
							"InitIpThread  reTryNum > 1   reTryNum=" + reTryNum);
					break;
				}
			} while (true);

			// If the server cannot be reached, the built-in URL_FREE_IP is used and start-up goes
			// on.
			if ("ERROR_CON".equals(jsonStr)) {
				LogUtil.LogMessage(TAG, "InitIpThread  jsonStr=" + jsonStr);
				ip = UrlHelper.URL_FREE_IP;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// A reply with a custom object is a valid configuration, so its IP and image
					// URL pattern are stored and the full JSON cached. Without it the reply is
					// read as an error and the user goes to InitActivity before Config.setIp is
					// reached.
					if (jsonObj.has("custom")) {
						JSONObject custom = jsonObj.optJSONObject("custom");
						ip = custom.optString("UNICOM_FREE_TRAFFIC_IP");
						String imageHead = custom
								.optString("GET_REAL_IMGURL_BY_UNICOM_REGEX");
						Config.setShareImageUrl(imageHead);
						Helper.CacheJson("resources.json", jsonStr);
					} else {
						ip = UrlHelper.URL_FREE_IP;
						try {
							Gson gson = new Gson();
							mErrorEntity = gson.fromJson(jsonStr,
									ErrorEntity.class);
							LogUtil.LogMessage(TAG,
									mErrorEntity.getDisplay_message());
							mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_INIT);
							return;
						} catch (Exception e) {
							mErrorEntity = null;
							e.printStackTrace();
							mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_INIT);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_INIT);
					return;
				}
			}

			Config.setIp(ip);
			try {
				// Without a network status from DataManager, or if asking for it throws, the
				// free-traffic decision cannot be made, so the user goes to InitActivity.
				if (DataManager.getInstance().getNetStatusEntity() == null) {
					mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_INIT);
					return;
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_INIT);
				return;
			}

			// Uses the networkType stored by checkNet: on Wi-Fi the token check follows directly;
			// on mobile it follows only when DataManager reports free traffic, otherwise the
			// reminder dialog appears.
			if (!Constants.NETWORK_TYPE_WIFI.equals(networkType)) {
				if (DataManager.getInstance().isFreeTraffic()) {
					msg.what = SplashActivity.MSG_INTENT_CHECK;
					msg.sendToTarget();
				} else {
					msg.what = SplashActivity.MSG_NETWORK_REMIND;
					msg.sendToTarget();
				}
			} else {
				msg.what = SplashActivity.MSG_INTENT_CHECK;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Asks DataManager for the account status with the stored token on a worker thread and posts
	 * the resulting route to mHandler.
	 */
	private class CheckStatusThread implements Runnable {

		private String access_token;

		public CheckStatusThread(final String access_token) {
			this.access_token = access_token;
		}

		@Override
		public void run() {
			ProStatusEntity mProStatusEntity = DataManager.getInstance().getStatus(access_token);
			// No status: a recorded error is shown unless a guide is still needed; in that case,
			// as when there is no error, the user goes to InitActivity.
			if (mProStatusEntity == null) {
				if (DataManager.getInstance().getErrorEntity() != null) {
					if(!Config.isNeedGuide()){
						mHandler.sendEmptyMessage(MSG_ERROR_DISPLAY);
					} else {
						mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_INIT);
					}
				} else {
					mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_INIT);
				}
			} else {
				// Product status 3 with no spare time left sends an activated device to the reopen
				// screen; any other status goes home when the device is activated and to the
				// related screen when it is not.
				if (mProStatusEntity.getProductStatus() == 3
						&& mProStatusEntity.getSpareTime() <= 0) {
					if (mProStatusEntity.isDeviceActivated()) {
						mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_REOPEN);
					}
				} else {
					if (mProStatusEntity.isDeviceActivated()) {
						mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_HOME);
					} else {
						mHandler.sendEmptyMessage(SplashActivity.MSG_INTENT_RELATED);
					}
				}
			}
		}
	}
}
