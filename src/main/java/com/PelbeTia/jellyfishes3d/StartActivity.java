package com.PelbeTia.jellyfishes3d;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.PelbeTia.jellyfishes3d.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's screen and the wallpaper's settings: palette, sky colour, number of jellyfish and
 * double tap, with a smart banner below them. The running wallpaper hears every change.
 */
public class StartActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		addPreferencesFromResource(R.xml.settings);

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.setAdListener(new SmartBannerAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());

		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	void logEvent(String event, String value) {
		AppUtils.log(event + " " + value);
	}
}
