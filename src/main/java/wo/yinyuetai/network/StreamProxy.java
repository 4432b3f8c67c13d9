/*
 * Serves local HTTP requests of the form GET /?url=<encoded address> by fetching that address and
 * copying the remote status, headers and body back to the caller. init binds the loopback server
 * socket, and start runs the accept loop in run on a daemon thread. Each accepted client is
 * handled by serve on its own thread. stop clears mRunning and closes the socket, which ends the
 * loop. A Range header sent by the caller is passed on to the remote server.
 */
package wo.yinyuetai.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import android.util.Log;

/**
 * 本地视频流代理：在127.0.0.1上接收播放器的请求 GET /?url=视频地址，
 * 从网络取回视频（带上Range）原样转给播放器。
 */
public class StreamProxy implements Runnable {
	private static final String TAG = "StreamProxy";
	private ServerSocket mSocket;
	private Thread mThread;
	private volatile boolean mRunning;

	public void init() {
		try {
			// Port 0 lets the system pick a free port, which getPort reads back. If binding fails,
			// mSocket stays null, so getPort gives -1 and start does nothing.
			mSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			Log.e(TAG, "init", e);
		}
	}

	/** 代理所绑定的本地端口，地址为 http://127.0.0.1:端口/?url=视频地址；未绑定时为-1 */
	public int getPort() {
		return mSocket == null ? -1 : mSocket.getLocalPort();
	}

	public void start() {
		if (mSocket == null) {
			return;
		}
		mRunning = true;
		mThread = new Thread(this, TAG);
		mThread.setDaemon(true);
		mThread.start();
	}

	public void stop() {
		// Closing the socket makes the blocked accept throw, so run wakes, sees mRunning false and
		// ends.
		mRunning = false;
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		while (mRunning) {
			try {
				// Each client gets its own thread, so one long transfer does not hold up later
				// accepts.
				final Socket client = mSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}, TAG).start();
			} catch (IOException e) {
				// 关闭时accept抛出异常
			}
		}
	}

	private void serve(Socket client) {
		HttpURLConnection conn = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			String requestLine = reader.readLine();
			String range = null;
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			OutputStream out = client.getOutputStream();
			// For "GET /?url=x HTTP/1.1" the second space-separated token is "/?url=x".
			String target = requestLine == null ? null : requestLine.split(" ")[1];
			int index = target == null ? -1 : target.indexOf("url=");
			if (index < 0) {
				out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
				return;
			}
			conn = (HttpURLConnection) new URL(URLDecoder.decode(target.substring(index + 4), "UTF-8")).openConnection();
			if (range != null) {
				conn.setRequestProperty("Range", range);
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(conn.getResponseCode()).append(' ')
					.append(conn.getResponseMessage()).append("\r\n");
			// The null key holds the status line, which is already written above.
			// Transfer-Encoding is dropped because HttpURLConnection hands over the body already
			// de-chunked. Connection is replaced because the socket closes after this one
			// response.
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (header.getKey() != null && !header.getKey().equalsIgnoreCase("Connection")
						&& !header.getKey().equalsIgnoreCase("Transfer-Encoding")) {
					for (String value : header.getValue()) {
						head.append(header.getKey()).append(": ").append(value).append("\r\n");
					}
				}
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			// Responses of 400 and above carry their body in the error stream, which may be null.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
			}
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "serve", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}
}
