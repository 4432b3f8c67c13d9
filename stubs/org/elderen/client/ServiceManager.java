/*
 * Stand-in for the push client (org.elderen.client): its server commands devices and is not
 * rebuilt here. It keeps what the app hands it and starts nothing.
 */
package org.elderen.client;

import android.content.Context;

public class ServiceManager {
	private final Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	public void startService() {
	}
}
