/*
 * Gives one place to test whether the device runs Android 10 (API 29) or later.
 */
package com.zalronia.htmlviewer.utils

import android.os.Build

object VersionChecker {
    /** Read on every call, so it always follows Build.VERSION.SDK_INT. */
    val isAndroidQOrAbove: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
