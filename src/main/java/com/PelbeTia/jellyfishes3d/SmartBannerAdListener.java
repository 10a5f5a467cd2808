/*
 * Logs smart banner load failures to the app log, and reports failures, loads and clicks as events
 * on StartActivity.
 */
package com.PelbeTia.jellyfishes3d;

import com.PelbeTia.jellyfishes3d.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class SmartBannerAdListener extends AdListener {
	final StartActivity activity;
	int failCount = 0;

	SmartBannerAdListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {

		// Four error codes are reported, each with its own value; any other code is dropped
		// without a log or event.
		if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
			AppUtils.log("SMART BANNER failed to load: No fill");
			activity.logEvent(
					"SMART_BANNER_LOAD", "failed_No_fill");
		}
		if (AdRequest.ERROR_CODE_INVALID_REQUEST == errorCode) {
			AppUtils
					.log("SMART BANNER failed to load: Invalid request");
			activity.logEvent(
					"SMART_BANNER_LOAD",
					"failed_Invalid_request");
		}
		if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode) {
			AppUtils
					.log("SMART BANNER failed to load: Network error");
			activity.logEvent(
					"SMART_BANNER_LOAD",
							"failed_Network_error");
		}
		if (AdRequest.ERROR_CODE_INTERNAL_ERROR == errorCode) {
			AppUtils
					.log("SMART BANNER failed to load: Internal error");
			activity.logEvent(
					"SMART_BANNER_LOAD",
							"failed_Internal_error");
		}
	}

	@Override
	public void onAdLeftApplication() {

		// Leaving the application through the banner is recorded as a click.
		activity.logEvent("SMART_BANNER",
				"click");
	}

	@Override
	public void onAdLoaded() {

		activity.logEvent("SMART_BANNER_LOAD",
				"true");

		// failCount is reset on each successful load.
		failCount = 0;
	}
}
