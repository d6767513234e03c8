// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): told when initialize is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
