// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): events of a shown full-screen
// ad. No ad is ever shown here, so nothing calls these.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
