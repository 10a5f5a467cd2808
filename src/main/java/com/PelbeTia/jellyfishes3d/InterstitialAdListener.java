/*
 * Reports interstitial ad load results and clicks as events on StartActivity.
 */
package com.PelbeTia.jellyfishes3d;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class InterstitialAdListener extends AdListener {
	final StartActivity activity;
	int failCount = 0;

	InterstitialAdListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {

		// Only no-fill, network and internal errors are logged, each with the same "false" value.
		// Any other code, such as an invalid request, produces no event.
		if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
			activity.logEvent("interstitialAD_LOAD", "false");
		}
		if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode) {
			activity.logEvent("interstitialAD_LOAD", "false");
		}
		if (AdRequest.ERROR_CODE_INTERNAL_ERROR == errorCode) {
			activity.logEvent("interstitialAD_LOAD", "false");
		}
	}

	@Override
	public void onAdLeftApplication() {
		activity
				.logEvent("interstitialAD", "click");
	}

	@Override
	public void onAdLoaded() {
		activity.logEvent("interstitialAD_LOAD", "true");

		// failCount is reset on each successful load.
		failCount = 0;
	}
}
