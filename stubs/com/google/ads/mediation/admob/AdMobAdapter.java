package com.google.ads.mediation.admob;

/** Part of the Mobile Ads stand-in (see com.google.android.gms.ads.MobileAds): named as a class only. */
public class AdMobAdapter {
}
