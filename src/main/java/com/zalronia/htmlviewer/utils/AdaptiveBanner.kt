/*
 * Builds a banner view in code, sizes it from the screen width in dp for the current orientation,
 * adds it to the given container and only then requests an ad.
 */
package com.zalronia.htmlviewer.utils

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalronia.htmlviewer.R

object AdaptiveBanner {
    /** Puts an anchored adaptive banner, as wide as the screen, into the container and loads it. */
    fun show(activity: Activity, container: FrameLayout) {
        val metrics = activity.resources.displayMetrics
        val adView = AdView(activity)
        adView.adUnitId = activity.getString(R.string.banner_ad)
        // The size call takes dp, so pixels are divided by density: 1080 px at density 2.625 gives
        // 411 dp after truncation.
        adView.setAdSize(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, (metrics.widthPixels / metrics.density).toInt()
            )
        )
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
