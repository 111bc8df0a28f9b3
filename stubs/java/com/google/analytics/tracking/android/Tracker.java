/* Stand-in for Google Analytics for Android v2, which no registry serves: nothing is sent. */
package com.google.analytics.tracking.android;

public class Tracker {
	public void trackView(String screen) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}
}
