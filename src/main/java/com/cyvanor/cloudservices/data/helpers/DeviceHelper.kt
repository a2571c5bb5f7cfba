/*
 * Returns the device's Cyvanor ID as a Result rather than throwing. It first asks PermissionHelper
 * for READ_PHONE_STATE, then reads the ID from the build through CyvanorUtils. A missing
 * permission yields MissingPermissionFailure, and the device category code comes straight from
 * Build.DEVICE.
 */
package com.cyvanor.cloudservices.data.helpers

import android.Manifest
import android.os.Build
import com.cyvanor.cloudservices.utils.DeviceNotCyvanorFailure
import com.cyvanor.cloudservices.utils.MissingPermissionFailure
import com.cyvanor.fxinternalutilslibrary.CyvanorUtils
import timber.log.Timber

class DeviceHelper(private val permissionHelper: PermissionHelper) {
    fun getCyvanorId(): Result<String> {
        // Checked before the read so CyvanorUtils is never called without the permission.
        if (!permissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            Timber.w("missing permission READ_PHONE_STATE")
            return Result.failure(MissingPermissionFailure())
        }

        // Any exception here is reported as DeviceNotCyvanorFailure, not rethrown.
        val serial = try {
            CyvanorUtils.getCyvanorIDFromBuild()
        } catch (e: Exception) {
            Timber.w(e.stackTraceToString())
            return Result.failure(DeviceNotCyvanorFailure())
        }

        // An empty ID gets the same failure as a thrown exception, so callers see one outcome for
        // a non-Cyvanor device.
        if (serial.isEmpty()) {
            Timber.w("device is not a Cyvanor device")
            return Result.failure(DeviceNotCyvanorFailure())
        }

        return Result.success(serial)
    }

    // read the device category code
    fun getDeviceCategoryCode(): String {
        return Build.DEVICE
    }
}
