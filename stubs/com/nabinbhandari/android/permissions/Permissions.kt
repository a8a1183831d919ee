// Stand-in for com.nabinbhandari.android:permissions, which no registry here serves: a small working
// replacement that asks the system for the missing permissions through the activity's result registry.
package com.nabinbhandari.android.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

abstract class PermissionHandler {
    abstract fun onGranted()
}

object Permissions {
    /** Calls onGranted() once every permission is granted; on denial nothing happens. */
    fun check(context: Context, permissions: Array<String>, rationale: String?, options: Any?, handler: PermissionHandler) {
        // rationale and options go unused in this stub, while the real library can show the
        // rationale in a dialog before asking.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            handler.onGranted()
            return
        }
        (context as ComponentActivity).activityResultRegistry
            .register("permissions", ActivityResultContracts.RequestMultiplePermissions()) { results ->
                if (results.values.all { it }) handler.onGranted()
            }
            .launch(missing.toTypedArray())
    }
}
