// Stand-in for the ad service's listener (the ad service cannot be had here): every callback is
// empty until the app overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Closed. */
    public void a() {
    }

    /** Opened. */
    public void c() {
    }

    /** Loaded. */
    public void d() {
    }

    /** Clicked, leaving the app. */
    public void k() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
