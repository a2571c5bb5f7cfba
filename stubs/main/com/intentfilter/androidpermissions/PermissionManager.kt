// Stand-in for com.intentfilter:android-permissions, which no registry here serves: only what
// PermissionHelper calls. It asks nothing of the user; it reports the permissions' real grant
// state to the listener.
package com.intentfilter.androidpermissions

import android.content.Context
import android.content.pm.PackageManager

class PermissionManager private constructor(private val context: Context) {

    interface PermissionRequestListener {
        fun onPermissionGranted()

        fun onPermissionDenied(deniedPermissions: List<String>)
    }

    fun checkPermissions(permissions: Collection<String>, listener: PermissionRequestListener) {
        val denied = permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) listener.onPermissionGranted() else listener.onPermissionDenied(denied)
    }

    companion object {
        fun getInstance(context: Context): PermissionManager = PermissionManager(context.applicationContext)
    }
}
