/*
 * Checks and requests runtime permissions against the application context. checkPermission gives
 * an immediate granted-or-not answer, while requestPermissions passes the list to
 * PermissionManager, which reports back through the listener.
 */
package com.cyvanor.cloudservices.data.helpers

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.intentfilter.androidpermissions.PermissionManager

class PermissionHelper(private val applicationContext: Context) {
    fun requestPermissions(
        permissions: List<String>,
        listener: PermissionManager.PermissionRequestListener
    ) {
        PermissionManager.getInstance(applicationContext)
            .checkPermissions(permissions, listener)
    }

    fun checkPermission(permission: String): Boolean {
        // Anything other than PERMISSION_GRANTED, including denied, counts as false.
        return ContextCompat.checkSelfPermission(
            applicationContext,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }
}
