package com.google.android.gms.ads;

import android.os.Bundle;

/** Part of the Mobile Ads stand-in (see MobileAds): a request carries nothing. */
public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
