/*
 * A Runnable that fetches the push server address, stores it, and binds this device. run requests
 * the server's ip and port with the device token, retrying on connection failure, and saves them
 * to Config. It then calls bindAndStart, which registers the device under the access token and
 * starts the push ServiceManager when the server reports success.
 */
package wo.yinyuetai.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.elderen.client.ServiceManager;
import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.ui.R;

public class LoadApnsThread implements Runnable {

	private Context mContext;

	public static final String TAG = "LoadApnsThread";

	public LoadApnsThread(Context context){
		this.mContext = context;
	}

	@Override
	public void run() {
		int tryNum = 0;
		String url = UrlHelper.getApnsUrl(
				"/apns/apn_server.json?",
				null, Config.getDevice_token());
		String jsonStr = null;
		// A connection failure is retried until RETRY_NUM extra attempts have been made, so at
		// most three requests are sent.
		do {
			jsonStr = DataManager.getJsonStr(url, false, "GET");
		} while (Constants.STR_ERROR_CON.equals(jsonStr)
				&& ++tryNum <= Constants.RETRY_NUM);

		if(Constants.STR_ERROR_CON.equals(jsonStr)){
			LogUtil.LogMessage(TAG, "can not get apn server.");
		}else{
			try {

				// A body with error_code is logged through ErrorEntity; otherwise a missing ip or
				// port becomes "" or 0 through optString and optInt and is still stored.
				JSONObject jsonObj = new JSONObject(jsonStr);
				if(jsonObj.has("error_code")){
					Gson gson = new Gson();
					ErrorEntity error = gson.fromJson(jsonStr, ErrorEntity.class);
					LogUtil.LogMessage(TAG, error.getDisplay_message());
				}else{
					String ip = jsonObj.optString("ip");
					int port = jsonObj.optInt("port");

					Config.setXmppHost(ip);
					Config.setXmppPort(port);

					bindAndStart();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// When the body is not a JSON object, Gson is tried as a last attempt to read an
				// error message before falling back to a generic log line.
				try {
					Gson gson = new Gson();
					ErrorEntity error = gson.fromJson(jsonStr, ErrorEntity.class);
					LogUtil.LogMessage(TAG, error.getDisplay_message());
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
					LogUtil.LogMessage(TAG, "can not get apn server.");
				}
			}
		}
	}

	private void bindAndStart(){
		int tryNum = 0;

		String url = UrlHelper.getApnsUrl(
				"/apns/bind.json?",
				Config.getAccess_token(),
				Config.getDevice_token());

		boolean isHeader = false;
		// The header flag is set only when an access token exists, so a bind without a token is
		// sent without it.
		if (!StringUtils.isEmpty(Config.getAccess_token())) {
			isHeader = true;
		}
		
		String jsonStr = null;
		do {
			jsonStr = DataManager.getJsonStr(url, isHeader, "GET");
		} while (Constants.STR_ERROR_CON.equals(jsonStr)
				&& ++tryNum <= Constants.RETRY_NUM);

		if(Constants.STR_ERROR_CON.equals(jsonStr)){
			LogUtil.LogMessage(TAG, "can not get apn server.");
		}else{
			try {

				JSONObject jsonObj = new JSONObject(jsonStr);
				if(jsonObj.has("error_code")){
					Gson gson = new Gson();
					ErrorEntity error = gson.fromJson(jsonStr, ErrorEntity.class);
					LogUtil.LogMessage(TAG, error.getDisplay_message());
				}else{
					boolean isSuccess = jsonObj.optBoolean("success");
					String message = jsonObj.optString("message");

					// The push service starts only when success is true; a false or missing flag
					// just logs the message.
					if(isSuccess){
						ServiceManager serviceManager = new ServiceManager(mContext);
				        serviceManager.setNotificationIcon(R.drawable.ic_launcher);
				        serviceManager.startService();
					}

					LogUtil.LogMessage(TAG, message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				try {
					Gson gson = new Gson();
					ErrorEntity error = gson.fromJson(jsonStr, ErrorEntity.class);
					LogUtil.LogMessage(TAG, error.getDisplay_message());
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
					LogUtil.LogMessage(TAG, "can not get apn server.");
				}
			}
		}
	}

}
