package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes and preference keys shared by the screens.
 */
public class Constants {

    /** Preference: ads are on (server "adsStatus"); read by AppUtils.isAdsEnabled. */
    public static final String PREF_ENABLE_ADS = "enable_ads";
    /** Preference: the server reported no service; ads are suppressed while it is set. */
    public static final String PREF_MODE_NO_SERVICE = "mode_no_service";

    /** Storage permission requests whose result no screen tells apart. */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 100;

    // SplashActivity: permission requests (and the My Works result) that resume the action asking.
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 102;
    public static final int REQUEST_MY_WORKS = 103;
    public static final int REQUEST_IDEAS = 104;
}
