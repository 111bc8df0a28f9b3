/* Stand-in for Google Analytics for Android v2, which no registry serves: nothing is sent. */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void dispatch() {
	}
}
