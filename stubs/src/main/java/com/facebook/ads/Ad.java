// Stand-in for Facebook Audience Network's Ad (com.facebook.ads.Ad): the SDK is not served here.
// The ad a listener is told about.
package com.facebook.ads;

public interface Ad {
}
