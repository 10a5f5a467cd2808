/*
 * Robolectric tests of the settings screen. Each preference change has to reach a running engine's
 * renderer, and the ad listeners have to log load failures by error code. The WallpaperTest and
 * TouchTest helpers start the wallpaper and drive touches, and ShadowLog reads Logcat.
 */
package com.PelbeTia.jellyfishes3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Messages logged under the app's tag, in order, since the last ShadowLog.clear.
	 */
	static List<String> logged() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PelbeTia")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void settingsReachTheRunningWallpaper() throws Exception {
		PelbeTiaWallpaperService.PelbeTiaEngine engine = WallpaperTest.startWallpaper();
		JellyfishRenderer renderer = WallpaperTest.startGlThread(engine);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The four preferences are palette, sky colour, jellyfish count and double tap.
		assertEquals(4, activity.getPreferenceScreen().getPreferenceCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

		((ListPreference) activity.findPreference("palette")).setValue("3");
		// setValue stores the value, which fires the engine's preference listener at once. Palette
		// 3 gives primaryColor (0, 72/255, 1).
		assertEquals(0f, renderer.primaryColor.x, 0f);
		assertEquals(72f / 255f, renderer.primaryColor.y, 1e-6f);
		assertEquals(1f, renderer.primaryColor.z, 0f);

		((ListPreference) activity.findPreference("sky_color")).setValue("6");
		// Sky colour 6 clears paletteApplied and 2 sets it again.
		assertFalse(renderer.paletteApplied);
		((ListPreference) activity.findPreference("sky_color")).setValue("2");
		assertTrue(renderer.paletteApplied);

		((ListPreference) activity.findPreference("jellyfish_count")).setValue("4");
		// A count setting of 4 gives jellyfish2 a particleCount of 8.
		assertEquals(8, WallpaperTest.field(renderer.jellyfish2, "particleCount"));

		((CheckBoxPreference) activity.findPreference("double_tap")).setChecked(false);
		// With double tap off, the same gesture must start no activity.
		TouchTest.doubleTap(engine);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void adsLoadOnTheStartScreenAndTheirFailuresAreLogged() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		// Under Robolectric both ads fail to load with no fill, and each listener logs that
		// failure.
		assertTrue(logged().contains("SMART_BANNER_LOAD failed_No_fill"));
		assertTrue(logged().contains("interstitialAD_LOAD false"));
	}

	@Test
	public void adListenersLogEachKnownErrorCodeAndIgnoreOthers() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowLog.clear();
		SmartBannerAdListener banner = new SmartBannerAdListener(activity);
		// AdMob codes 0 to 3 are internal error, invalid request, network error and no fill; 4 is
		// unknown.
		for (int code = 0; code <= 4; code++) {
			banner.onAdFailedToLoad(code);
		}
		// The banner writes two lines per known code, in code order; code 4 adds nothing.
		assertEquals(List.of("SMART BANNER failed to load: Internal error", "SMART_BANNER_LOAD failed_Internal_error",
				"SMART BANNER failed to load: Invalid request", "SMART_BANNER_LOAD failed_Invalid_request",
				"SMART BANNER failed to load: Network error", "SMART_BANNER_LOAD failed_Network_error",
				"SMART BANNER failed to load: No fill", "SMART_BANNER_LOAD failed_No_fill"), logged());

		ShadowLog.clear();
		InterstitialAdListener interstitial = new InterstitialAdListener(activity);
		// The interstitial writes the same line for each code it logs, without the reason.
		for (int code = 0; code <= 4; code++) {
			interstitial.onAdFailedToLoad(code);
		}
		// 1, invalid request, and unknown codes are not logged
		assertEquals(List.of("interstitialAD_LOAD false", "interstitialAD_LOAD false", "interstitialAD_LOAD false"),
				logged());
	}
}
