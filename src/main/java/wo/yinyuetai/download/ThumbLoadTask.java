/*
 * Downloads one thumbnail into the image cache directory on a background thread and records the
 * outcome on the DataManager thumb map entry for its URL. A file already in the cache is returned
 * without a request; otherwise the body is written to a ".part" file and renamed into place only
 * when its length matches the response's content length. On success the local path is stored and
 * the service's messenger is told, with the client id as arg2; on failure the entry is marked not
 * loading and its load count raised. onPostExecute always calls the service's loadThumbs with the
 * same client id.
 */
package wo.yinyuetai.download;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import wo.yinyuetai.data.LoadModel;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.StringUtils;

public class ThumbLoadTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String IMAGECACHE_PATH = "/data/data/wo.yinyuetai.ui/Yinyuetai/ImageCache/";
	private String mLoad;
	private static final String TAG = "ThumbLoadTask";
	private YinyuetaiService mContext;
	/**
	 * Client id sent back to the service, both in the notification message and in the loadThumbs
	 * call.
	 */
	private int mClient;
	private long mStatistics = 0;
	
	public synchronized void start(Context context, String url, int client) {
		mLoad = url;
		mContext = (YinyuetaiService)context;
		mClient = client;
		execute(0);
	}	

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// After cancellation onPostExecute does not run, so loadThumbs is not called for this
		// task.
		mContext = null;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		String thumb = loadThumb(mLoad);
		finished(mLoad, thumb);
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		mContext.loadThumbs(1,mClient);
	}

	private synchronized void finished(String url, String thumb) {
		// With no entry for the URL, nothing is recorded and no message is sent.
		LoadModel model = DataManager.getInstance().getThumbPicMap().get(url);
		if(model != null){
		   // Empty covers both a null result and the empty string loadThumb returns when the
		   // status is not 200 or 206 or an exception occurs.
		   if(StringUtils.isEmpty(thumb)){
			   model.setLoading(false);
			   model.setLoadCount(model.getLoadCount() + 1);
		   }else{
			   model.setUrlLocal(thumb);
			   	Message m = Message.obtain();
				m.what = 5;
				m.arg2 = mClient;
				try {
					mContext.getMessenger().send(m);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		   }
		}
	}

	private String loadThumb(String thumbUrl) {
		String fileName = StringUtils.getImageName(thumbUrl);
		String thumbLocal = "";
		HttpClient client = CustomHttpClient.getHttpClient();
		String netType = DeviceInfoUtils.getAs();
		if(!netType.equals(Constants.NETWORK_TYPE_WIFI) && !netType.equals(Constants.NETWORK_TYPE_NONE)){
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if(!StringUtils.isEmpty(host)){
				HttpHost proxy = new HttpHost(host,port);
				client.getParams().setParameter("http.route.default-proxy", proxy);
			}
		}
		try {
			File parentDir = new File(IMAGECACHE_PATH);
			if(!parentDir.exists()){
				parentDir.mkdirs();
			}
			File file = new File(IMAGECACHE_PATH + fileName);
			// Any existing file counts as cached: a download is written beside it and takes its
			// name only when whole, so another task never reads a file still being written.
			if(file.exists()){
				thumbLocal = IMAGECACHE_PATH + fileName;
				return thumbLocal;
			}
			HttpGet get = new HttpGet(thumbUrl);
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if((statusCode == 200) || (statusCode == 206)){
				byte[] buffer = new byte[Constants.BUFFER_SIZE];
				InputStream in = response.getEntity().getContent();
				File part = new File(file.getPath() + ".part");
				// Opening without append discards any leftover part file from an earlier attempt.
				FileOutputStream out = new FileOutputStream(part,false);
				try {
					int len = -1;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						out.flush();
						mStatistics += len;
					}
				} catch (Exception e) {
				} finally{
					try {
						if(in != null){
							in.close();
						}
						if(out != null){
							out.close();
						}
						// an incomplete download is discarded
						if(part.length() != response.getEntity().getContentLength() || !part.renameTo(file)){
							part.delete();
							thumbLocal = null;
						}else{
							thumbLocal = IMAGECACHE_PATH + fileName;
						}
					} catch (Exception e2) {
					}
				}
			}
		} catch (Exception e) {
		}
		// save StatisticsData
		Config.addStatistics(mStatistics);
		// Returns the cache path on success or when already cached, null when the part file was
		// discarded, and empty otherwise.
		return thumbLocal;
	}
}
