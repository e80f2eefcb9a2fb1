// Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not rebuilt here: an
// AdView reports a received ad to its listener on the main thread and shows a plain strip. Called
// members only.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
