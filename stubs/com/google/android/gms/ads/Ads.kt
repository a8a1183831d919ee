// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that no
// registry here serves: no ad network is reached and no ad is drawn. Only what the app calls.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** An anchored banner is 50 dp high here, whatever the width. */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

/** Takes the banner's height and stays empty. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""

    fun setAdSize(adSize: AdSize) {
        minimumHeight = (adSize.height * resources.displayMetrics.density).toInt()
    }

    /**
     * Does nothing in this stub, while the real AdView.loadAd fetches an ad with the request and
     * draws it.
     */
    fun loadAd(adRequest: AdRequest) {}
}
