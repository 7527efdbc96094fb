// Plain stand-in for the ad service's set-up: there is no ad service to reach.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, where the real MobileAds.initialize starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
