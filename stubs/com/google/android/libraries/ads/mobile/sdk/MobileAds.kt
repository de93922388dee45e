// Stand-in for the Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which is
// not served: initialization completes at once and no ads are loaded.
package com.google.android.libraries.ads.mobile.sdk

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig

object MobileAds {
    /**
     * There is nothing to start here, so initialization completes and calls listener on the
     * caller's thread.
     */
    fun initialize(context: Context, config: InitializationConfig, listener: () -> Unit) {
        listener()
    }

    /**
     * No ad plays sound here, so there is nothing to mute.
     */
    fun setUserMutedApp(muted: Boolean) {}
}
