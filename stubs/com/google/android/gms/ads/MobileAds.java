package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK (com.google.android.gms:play-services-ads), which no registry
 * here serves and which is not rebuilt: nothing is fetched or drawn. Initialization completes at once.
 */
public class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
