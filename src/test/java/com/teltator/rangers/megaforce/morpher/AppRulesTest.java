/*
 * Robolectric tests of AppUtils against the application's shared preferences: reads that fall back
 * to a default until a value is saved, date formatting and day counting, the ad switches, and the
 * counters that allow a start, rotate or interstitial ad. Each counter allows on every third
 * increase, and a reset or a new day starts it from zero again.
 */
package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference, date and ad-counter rules of AppUtils that the screens and BaseAdActivity rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepWhatIsSavedUnderItsKey() {
        // Nothing is saved yet, so each read returns the default passed in.
        assertEquals("none", AppUtils.getStringPreference(ctx, "k", "none"));
        assertEquals(5, AppUtils.getInt(ctx, "direct_position", 5));
        AppUtils.saveStringPreference(ctx, "k", "v");
        AppUtils.saveIntPreference(ctx, "direct_position", 0);
        AppUtils.saveBooleanPreference(ctx, "show_progress", true);
        assertEquals("v", AppUtils.getStringPreference(ctx, "k", "none"));
        assertEquals(0, AppUtils.getInt(ctx, "direct_position", 5));
        assertTrue(AppUtils.getBoolean(ctx, "show_progress", false));
    }

    @Test
    public void datesFormatConvertAndCountDays() {
        long millis = new java.util.GregorianCalendar(2016, 0, 31, 12, 0).getTimeInMillis();
        assertEquals("31-01-2016", AppUtils.formatDate(millis, "dd-MM-yyyy"));
        assertEquals("2016-01-31", AppUtils.convertDateFormat("31-01-2016", "dd-MM-yyyy", "yyyy-MM-dd"));
        // Input that does not parse in the source pattern is returned unchanged.
        assertEquals("junk", AppUtils.convertDateFormat("junk", "dd-MM-yyyy", "yyyy-MM-dd"));
        // Splash's cache clearing: from the default 01-01-2016 across a leap February.
        assertEquals(60, AppUtils.daysBetween("2016-01-01", "2016-03-01"));
        // The count is signed, so an end before the start gives a negative result.
        assertEquals(-1, AppUtils.daysBetween("2016-01-02", "2016-01-01"));
        // An empty start date gives 0 rather than failing.
        assertEquals(0, AppUtils.daysBetween("", "2016-01-01"));
    }

    @Test
    public void adSwitchesFollowTheServerPreferencesAndNeverGoAdFree() {
        // Defaults with nothing saved: ads enabled, not suppressed, shown, provider 1.
        assertTrue(AppUtils.isAdsEnabled(ctx));
        assertFalse(AppUtils.isAdSuppressed(ctx));
        assertTrue(AppUtils.shouldShowAds(ctx));
        assertEquals(1, AppUtils.getAdProvider(ctx));
        AppUtils.saveBooleanPreference(ctx, Constants.PREF_MODE_NO_SERVICE, true);
        assertTrue(AppUtils.isAdSuppressed(ctx));
        assertFalse(AppUtils.shouldShowAds(ctx));
        AppUtils.saveBooleanPreference(ctx, Constants.PREF_MODE_NO_SERVICE, false);
        AppUtils.saveBooleanPreference(ctx, Constants.PREF_ENABLE_ADS, false);
        assertFalse(AppUtils.isAdsEnabled(ctx));
        assertFalse(AppUtils.shouldShowAds(ctx));
        // Disabling ads does not make the app ad-free.
        assertFalse(AppUtils.isAdFree(ctx));
    }

    @Test
    public void startRotationAndInterstitialOnEveryThirdCall() {
        StringBuilder calls = new StringBuilder();
        // Each round increases every counter once and records which ad kinds are allowed
        // afterward.
        for (int i = 0; i < 6; i++) {
            AppUtils.increaseStartCount(ctx);
            AppUtils.increaseRotateCount(ctx);
            AppUtils.updateInterstitialSession(ctx);
            AppUtils.increaseInterstitialCount(ctx);
            calls.append(AppUtils.canShowStartAd(ctx) ? 's' : '-')
                    .append(AppUtils.canShowRotateAd(ctx) ? 'r' : '-')
                    .append(AppUtils.canShowInterstitial(ctx) ? 'i' : '-').append(' ');
        }
        // Each counter allows its ad on the third and sixth rounds only.
        assertEquals("--- --- sri --- --- sri ", calls.toString());
        // A shown start ad starts the count again.
        AppUtils.increaseStartCount(ctx);
        AppUtils.increaseStartCount(ctx);
        // After the reset a single increase is not enough to allow the start ad.
        AppUtils.resetStartCount(ctx);
        AppUtils.increaseStartCount(ctx);
        assertFalse(AppUtils.canShowStartAd(ctx));
    }

    @Test
    public void newDayStartsANewInterstitialCount() {
        AppUtils.updateInterstitialSession(ctx);
        AppUtils.increaseInterstitialCount(ctx);
        AppUtils.increaseInterstitialCount(ctx);
        // Saving an earlier day as the session makes the next updateInterstitialSession start a
        // new count: the two earlier increases are dropped, so one increase is not enough.
        AppUtils.saveStringPreference(ctx, "interstitial_session", "01-01-2016");
        AppUtils.updateInterstitialSession(ctx);
        AppUtils.increaseInterstitialCount(ctx);
        assertFalse(AppUtils.canShowInterstitial(ctx));
        AppUtils.updateInterstitialSession(ctx);
        AppUtils.increaseInterstitialCount(ctx);
        AppUtils.updateInterstitialSession(ctx);
        AppUtils.increaseInterstitialCount(ctx);
        // Two more increases in the same session bring the count to three, which allows the
        // interstitial.
        assertTrue(AppUtils.canShowInterstitial(ctx));
    }
}
