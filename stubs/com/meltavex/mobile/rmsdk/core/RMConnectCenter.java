/*
 * Stand-in for the social-network SDK's connection centre: sign-in and the friend list are a
 * service that is not rebuilt here. Signing in succeeds at once as the user a test names with
 * signInAs (none: "用户"); the friend list holds the friends a test adds. Resources are fetched
 * over HTTP for real.
 */
package com.meltavex.mobile.rmsdk.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.friends.GetFriendsRequest;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse;

public class RMConnectCenter {
	private static RMConnectCenter instance;
	private static String signInName = "用户";
	private static final List<GetFriendsResponse.FriendItem> FRIENDS = new ArrayList<GetFriendsResponse.FriendItem>();
	private String username;
	private LoginListener loginListener;

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	public static synchronized RMConnectCenter getInstance(Context context) {
		if (instance == null) {
			instance = new RMConnectCenter();
		}
		return instance;
	}

	/** A test's own call: the name the next sign-in gets. */
	public static void signInAs(String name) {
		signInName = name;
	}

	/** A test's own call: a friend of the signed-in user. */
	public static void addFriend(long uid, String name, String headUrl) {
		FRIENDS.add(new GetFriendsResponse.FriendItem(uid, name, headUrl));
	}

	public boolean hasLogin() {
		return username != null;
	}

	public String getUsername() {
		return username;
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	public void login(Activity activity, boolean force) {
		username = signInName;
		if (loginListener != null) {
			loginListener.onLoginSuccess();
		}
	}

	public void logout() {
		username = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public GetFriendsResponse request(GetFriendsRequest request) throws RRException {
		if (!hasLogin()) {
			throw new RRException("not signed in");
		}
		int from = Math.min(FRIENDS.size(), (request.getPage() - 1) * request.getPageSize());
		int to = Math.min(FRIENDS.size(), from + request.getPageSize());
		return new GetFriendsResponse(FRIENDS.subList(from, to).toArray(new GetFriendsResponse.FriendItem[0]));
	}

	@SuppressWarnings("unchecked")
	public <T> T getResource(Class<T> type, String url, String method, Bundle params) throws RRException {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return (T) out.toByteArray();
		} catch (Exception e) {
			throw new RRException(e.toString());
		}
	}
}
