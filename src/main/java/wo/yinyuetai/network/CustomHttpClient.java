package wo.yinyuetai.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用一个线程安全的HttpClient
 */
public class CustomHttpClient {
	private static HttpClient mHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			mHttpClient = new DefaultHttpClient(manager, params);
		}
		return mHttpClient;
	}
}
