// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): the SDK is not
// served here. Only the sizes the app names; the stand-in banner is empty whatever its size.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
