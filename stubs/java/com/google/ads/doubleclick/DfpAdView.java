/* Stand-in for the Google AdMob/DFP ads SDK, which no registry serves: no ad is ever served. */
package com.google.ads.doubleclick;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.AppEventListener;

public class DfpAdView extends AdView {

	public DfpAdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public DfpAdView(Activity activity, AdSize[] adSizes, String adUnitId) {
		super(activity);
	}

	public void setAppEventListener(AppEventListener listener) {
	}
}
