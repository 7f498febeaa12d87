// Stand-in for Facebook Audience Network's AdSize (com.facebook.ads.AdSize): the SDK is not served
// here. Only the size the app names; the stand-in banner is empty whatever its size.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
