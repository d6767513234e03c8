// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the status handed to the
// initialization listener (no adapters here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
