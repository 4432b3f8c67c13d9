/*
 * Hands out HTTP clients that all share one pooled connection manager, which is created on the
 * first call. Each call builds a new client with its own fresh parameter set, so settings changed
 * on one client stay on that client and only the pooled connections are shared.
 */
package wo.yinyuetai.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用一个线程安全的连接池；每次请求拿到自己的参数（代理、超时），
 * 所以移动网络时设的代理不会留给之后WIFI下的请求
 */
public class CustomHttpClient {
	private static PoolingClientConnectionManager mManager;

	public static synchronized HttpClient getHttpClient() {
		// Created lazily under the class lock, so concurrent first calls still make a single pool;
		// it allows 20 connections in total and 10 per route.
		if (mManager == null) {
			mManager = new PoolingClientConnectionManager();
			mManager.setMaxTotal(20);
			mManager.setDefaultMaxPerRoute(10);
		}
		HttpParams params = new BasicHttpParams();
		// Both timeouts are in milliseconds: 10 seconds to connect, and 10 seconds of silence
		// while reading before the request fails.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		return new DefaultHttpClient(mManager, params);
	}
}
