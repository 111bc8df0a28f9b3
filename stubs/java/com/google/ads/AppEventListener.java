/* Stand-in for the Google AdMob/DFP ads SDK, which no registry serves: no ad is ever served. */
package com.google.ads;

public interface AppEventListener {
	void onAppEvent(Ad ad, String name, String info);
}
