/*
 * Downloads one recommendation poster into a fixed cache directory on a background thread,
 * resuming a partial file with an HTTP Range request, then records the outcome on the matching
 * entry of the DataManager recommend list. doInBackground derives the cache file name, calls
 * loadPoster, then finished. finished either queues the same poster for another try or stores the
 * local path and its byte length and notifies the service, then queues the next entry's poster.
 * onPostExecute starts a fresh task for whatever was queued, so posters load one after another
 * down the list, and bytes read are added to the Config statistics.
 */
package wo.yinyuetai.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import wo.yinyuetai.data.RecommendEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.StringUtils;

public class PosterLoadTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String POSTER_CACHE_PATH = "/data/data/wo.yinyuetai.ui/Yinyuetai/PosterCache/";
	private String fileName;
	private static final String TAG = "PosterLoadTask";
	private YinyuetaiService mContext;
	private String mPosterPic;
	/**
	 * Stays empty unless finished queues a poster, and an empty value ends the chain in
	 * onPostExecute.
	 */
	private String loadNext = "";
	/**
	 * Running count of bytes read in this task, passed to Config.addStatistics on both success and
	 * failure.
	 */
	private long mStatistics = 0;
	
	public void start(Context context, String posterPic) {
		mContext = (YinyuetaiService)context;
		mPosterPic = posterPic;
		// An AsyncTask instance can be executed only once, so each poster needs its own instance
		// and start is called once per instance.
		execute(0);
	}		
	
	@Override
	protected Integer doInBackground(Integer... params) {
		fileName = StringUtils.getImageName(mPosterPic);
		String posterLocal = loadPoster(mPosterPic);
		finished(mPosterPic, posterLocal);
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(!StringUtils.isEmpty(loadNext)){
			// A new instance is needed because this one has already run, and this runs on the UI
			// thread after doInBackground returns.
			new PosterLoadTask().start(mContext, loadNext);
	       }
	}

	private synchronized void finished(String posterPic, String posterLocal) {
		int size = DataManager.getInstance().getRecommendList().size();
		for(int i=0; i<size; i++){
			RecommendEntity entity = DataManager.getInstance().getRecommendList().get(i);
			int loadCount = entity.getLoadCount();
		   // Only the first entry whose poster URL matches is handled, because the loop breaks
		   // right after it.
		   if(entity != null && entity.getPosterPic().equals(posterPic)){
			   // A failed load is retried while the count is at most 2, so counts 0, 1 and 2 each
			   // trigger a retry and the fourth failure, at count 3, falls through and records the
			   // poster as done.
			   if(StringUtils.isEmpty(posterLocal) && loadCount <= 2){
				loadNext = posterPic;
				entity.setLoadCount(loadCount+1);
			   }else{
				   File file = new File(POSTER_CACHE_PATH + fileName);
				   SharedPreferences.Editor editor = Config.getPosterSp().edit();
				   // The stored length is what loadPoster compares against the cached file to skip
				   // the download, and storing 0 after a failure makes the next load fetch it
				   // again.
				   editor.putInt(StringUtils.getImageName(entity.getPosterPic()), StringUtils.isEmpty(posterLocal) ? 0 : (int)file.length());
				   editor.commit();
				   entity.setPosterPicLocal(posterLocal);
					Message m = Message.obtain();
					m.what = 5;
					m.arg2 = 1;
					try {
						mContext.getMessenger().send(m);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				// For the last entry nothing is queued, so the chain stops there.
				if(i < size - 1){
					RecommendEntity next = DataManager.getInstance().getRecommendList().get(i+1);
					loadNext = next.getPosterPic();
				}
			   }
			break;
		   }
		}
	}
	
	private String loadPoster(String posterUrl) {
		String posterLocal = null;
		try {
			File parentDir = new File(POSTER_CACHE_PATH);
			if(!parentDir.exists()){
				parentDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cache hit needs a nonzero stored length equal to the file's current length, for
		// example 52000 and 52000; a 30000-byte file against 52000 is downloaded again from byte
		// 30000.
		int fileSize = Config.getPosterSp().getInt(StringUtils.getImageName(posterUrl), 0);
		File file = new File(POSTER_CACHE_PATH + fileName);
		if(fileSize > 0 && file.length() == fileSize){
			   posterLocal = POSTER_CACHE_PATH + fileName;
		}else{
			HttpGet get = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				HttpClient client = CustomHttpClient.getHttpClient();
				String netType = DeviceInfoUtils.getAs();
				// The system default proxy is applied only on a network that is neither wifi nor
				// none, and only when a proxy host is set.
				if(!netType.equals(Constants.NETWORK_TYPE_WIFI) && !netType.equals(Constants.NETWORK_TYPE_NONE)){
					String host = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort();
					if(!StringUtils.isEmpty(host)){
						HttpHost proxy = new HttpHost(host,port);
						client.getParams().setParameter("http.route.default-proxy", proxy);
					}
				}
				// Connect and read timeouts of 10000 ms, so a stalled request fails into the catch
				// below.
				client.getParams().setParameter("http.connection.timeout", 10000);
				client.getParams().setParameter("http.socket.timeout",10000);  
				get = new HttpGet(posterUrl);
				get.addHeader("Accept-Encoding", "gzip");
				get.addHeader("Accept-Ranges", "bytes");
				// With no cached bytes the range is 0 and the request asks for the whole file.
				int range = 0;
				if(file.length() > 0){
					range = (int)file.length();
				}
				// resume from the bytes already cached
				get.addHeader("Range","bytes=" + range+ "-");
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// 416 means the requested start is past the end, which is taken to mean the file
				// is already complete.
				if(statusCode == 416){
					posterLocal = POSTER_CACHE_PATH + fileName;
				}else{
					if((statusCode == 200) || (statusCode == 206)){
						HttpEntity entity = response.getEntity();
						in = entity.getContent();
						if (entity.getContentEncoding() != null && entity.getContentEncoding().getValue().contains("gzip")) {
							in = new GZIPInputStream(in);
						}
						// Content length is -1 when unknown, so the total is then read after the
						// slash of Content-Range, such as 52000 from "bytes 30000-51999/52000"; a
						// non-numeric total throws and ends in the catch with a null result.
						int mFileSize = (int)response.getEntity().getContentLength();
						if(mFileSize <= 0){
							Header[] headers = response.getHeaders("Content-Range");
							if(headers.length > 0){
								String rangeString = headers[0].getValue();
								if(rangeString.contains("/")){
									String[] rangeArray = rangeString.split("/");
									String contentRange = rangeArray[rangeArray.length - 1];
									mFileSize = Integer.valueOf(contentRange);
									Log.d(TAG, "--> mFileSize: " + mFileSize);
								}
							}
						}
						// If no size can be found, nothing is written and the result stays null,
						// which finished treats as a failed load.
						if(mFileSize > 0){
							if(!file.exists()){
								try {
									 file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Appends only for a 206 reply, which adds to the partial file written earlier.
							out = new FileOutputStream(file,statusCode == 206);
							byte[] buffer = new byte[Constants.PEER_SIZE];
							int temp = 0;
							while ((temp = in.read(buffer)) != -1) {
								out.write(buffer, 0, temp);
								out.flush();
								mStatistics += temp;
								if(file == null){
									if(in != null){
										in.close();
									}
									if(out != null){
										out.close();
									}
								}
							}
							posterLocal = POSTER_CACHE_PATH + fileName;
							// save StatisticsData
							Config.addStatistics(mStatistics);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes finished retry the poster or record it with length 0.
				posterLocal = null;
				// save StatisticsData
				Config.addStatistics(mStatistics);
			} finally{
				if(get != null){
					// Aborting the request releases its connection whether the body was read fully
					// or not.
					get.abort();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return posterLocal;
	}
}
