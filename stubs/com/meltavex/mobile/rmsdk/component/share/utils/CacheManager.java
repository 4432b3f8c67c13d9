/*
 * Stand-in for the share component's cache: byte values kept as files under the app's cache
 * folder, friend lists written as JSON.
 */
package com.meltavex.mobile.rmsdk.component.share.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import android.content.Context;

import com.google.gson.Gson;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse;

public class CacheManager {
	private static CacheManager instance;
	private final File dir;

	private CacheManager(Context context) {
		dir = new File(context.getCacheDir(), "share");
		dir.mkdirs();
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	public void saveCache(String key, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getCache(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public void removeCache(String key) {
		new File(dir, key).delete();
	}

	public String serializeFriends(GetFriendsResponse.FriendItem[] friends) {
		return new Gson().toJson(friends);
	}

	public GetFriendsResponse.FriendItem[] deserializeFriends(String json) {
		return new Gson().fromJson(json, GetFriendsResponse.FriendItem[].class);
	}
}
