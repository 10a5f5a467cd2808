package com.PelbeTia.jellyfishes3d;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
	final StartActivity activity;
	int failCount = 0;

	InterstitialAdListener(StartActivity activity) {
		this.activity = activity;
	}

	/**
	 * Logs a load failure only for error codes 0, 2 and 3. Other codes are not logged.
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {

		if (3 == errorCode) {
			activity.logEvent("interstitialAD_LOAD", "false");
		}
		if (2 == errorCode) {
			activity.logEvent("interstitialAD_LOAD", "false");
		}
		if (0 == errorCode) {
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

		// The counter is reset only after a successful load.
		failCount = 0;
	}
}
