// Stand-in for the Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which is
// not served: the result of an ad load.
package com.google.android.libraries.ads.mobile.sdk.common

interface AdLoadCallback<T> {
    fun onAdLoaded(ad: T) {}

    fun onAdFailedToLoad(adError: LoadAdError)
}

class LoadAdError(val message: String)
