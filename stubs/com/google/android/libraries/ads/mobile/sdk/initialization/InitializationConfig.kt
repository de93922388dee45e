// Stand-in for the Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which is
// not served: the settings that MobileAds.initialize takes.
package com.google.android.libraries.ads.mobile.sdk.initialization

class InitializationConfig private constructor(val applicationId: String) {
    class Builder(private val applicationId: String) {
        fun build() = InitializationConfig(applicationId)
    }
}
