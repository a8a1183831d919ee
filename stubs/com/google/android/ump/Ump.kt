// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform),
// a consent service that no registry here serves. It answers as for a user who has still to
// consent: the update succeeds, a form is available, and the status is REQUIRED until a form has
// been shown and dismissed (a plain dialog here), then OBTAINED, kept in the app's preferences.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

private fun post(action: () -> Unit) = Handler(Looper.getMainLooper()).post(action)

private fun preferences(context: Context) = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

class FormError

class ConsentRequestParameters private constructor() {
    class Builder {
        /**
         * The flag is dropped in this stub, while the real builder sends it with the consent
         * request.
         */
        fun setTagForUnderAgeOfConsent(underAgeOfConsent: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor(private val preferences: SharedPreferences) {
    enum class ConsentStatus { UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED }

    val isConsentFormAvailable = true

    val consentStatus: ConsentStatus
        get() = if (preferences.getBoolean("obtained", false)) ConsentStatus.OBTAINED else ConsentStatus.REQUIRED

    fun requestConsentInfoUpdate(
        activity: Activity, params: ConsentRequestParameters, onSuccess: () -> Unit, onFailure: (FormError) -> Unit
    ) {
        // params are ignored and onFailure is never called here, while the real update can fail.
        post(onSuccess)
    }
}

class ConsentForm internal constructor() {
    fun show(activity: Activity, onDismissed: (FormError?) -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage("Consent")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                preferences(activity).edit().putBoolean("obtained", true).apply()
                onDismissed(null)
            }
            .show()
    }
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation(preferences(context))

    fun loadConsentForm(context: Context, onLoaded: (ConsentForm) -> Unit, onFailed: (FormError) -> Unit) {
        post { onLoaded(ConsentForm()) }
    }
}
