// Stand-in for the Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which is
// not served: a banner view that serves no ads, so every load reports a load error.
package com.google.android.libraries.ads.mobile.sdk.banner

import android.content.Context
import android.widget.FrameLayout
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

/**
 * A banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * A banner as wide as width whose height grows with it: a sixth of it, kept between 50
         * and 90 dp.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width / 6).coerceIn(50, 90))
    }
}

class BannerAdRequest private constructor(val adUnitId: String, val adSize: AdSize) {
    class Builder(private val adUnitId: String, private val adSize: AdSize) {
        fun build() = BannerAdRequest(adUnitId, adSize)
    }
}

/**
 * A loaded banner. None is ever made here, as no ads are served.
 */
class BannerAd

class AdView(context: Context) : FrameLayout(context) {
    fun loadAd(request: BannerAdRequest, callback: AdLoadCallback<BannerAd>) {
        callback.onAdFailedToLoad(LoadAdError("No ad for ${request.adUnitId}"))
    }

    /**
     * Nothing was loaded, so nothing is released.
     */
    fun destroy() {}
}
