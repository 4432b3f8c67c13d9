/*
 * Stand-in for the share component's publishing step: publishing to the social network is a
 * service that is not rebuilt here. A share is kept in a list a test can read, and reported
 * begun and complete on the main thread.
 */
package com.meltavex.mobile.rmsdk.component.share;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class ShareProcess {
	private static final List<String[]> PUBLISHED = new ArrayList<String[]>();
	protected final Context context;
	private ShareProgressListener listener;

	public interface ShareProgressListener {
		void onShareBegin();

		void onShareComplete();

		void onShareError(String errorMessage);
	}

	protected ShareProcess(Context context) {
		this.context = context;
	}

	/** What was published: the caption or comment first, then the link, title, picture and description. */
	public static List<String[]> getPublished() {
		return PUBLISHED;
	}

	public void setShareProgressListener(ShareProgressListener listener) {
		this.listener = listener;
	}

	public void share(File image, String caption) {
		publish(new String[] { caption, image == null ? null : image.getPath() });
	}

	public void share(String url, String title, String thumbUrl, String desc, String comment) {
		publish(new String[] { comment, url, title, thumbUrl, desc });
	}

	private void publish(final String[] share) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onShareBegin();
				}
				PUBLISHED.add(share);
				if (listener != null) {
					listener.onShareComplete();
				}
			}
		});
	}
}
