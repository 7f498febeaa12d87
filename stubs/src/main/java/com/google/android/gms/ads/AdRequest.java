// Stand-in for Google Mobile Ads' AdRequest and AdRequest.Builder
// (com.google.android.gms.ads.AdRequest): the SDK is not served here. There is no network, so a
// request carries nothing; test devices are accepted and not used.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
