/*
 * Reads device and fleet identity values from two sources: a content provider queried by name, and
 * system properties read by running the getprop executable. The get function filters on the name
 * column and returns the value column of the first matching row, or null. The organization, fleet
 * and ID getters call it through getSyncData with fixed keys. The property-based getters call
 * readProperty and parse its first output line, while the rest read android.os.Build fields
 * directly. No state is kept between calls.
 */
package com.cyvanor.fxinternalutilslibrary

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

/**
 * Generic utility class
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
object CyvanorUtils {

    /**
     * Projection asking only for the value column; the name column appears only in the selection.
     */
    private val FMS_COLUMNS: Array<String> = arrayOf("value")

    private const val FMS_COLUMN_NAME: String = "name"
    private const val FMS_COLUMN_VALUE: String = "value"

    private const val CYVANOR_SYNC_DATA_URL = "content://com.cyvanor.fms.dashboard.provider/syncdata"

    /**
     * Reads the value stored for a name from the given content provider
     */
    @SuppressLint("Recycle")
    fun get(context: Context, key: String, fromProvider: String): String? {
        val uri = Uri.parse(fromProvider)
        // Single quotes are doubled so the key cannot break out of the SQL literal
        val selection = String.format("%s = '%s'", FMS_COLUMN_NAME, key.replace("'", "''"))
        val contentResolver = context.applicationContext.contentResolver

        return try {
            // A null cursor gives null, and use closes the cursor on every path; only the first
            // matching row is read.
            contentResolver.query(uri, FMS_COLUMNS, selection, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider has no value column, and the
                    // catch below turns that into null.
                    cursor.getString(cursor.getColumnIndexOrThrow(FMS_COLUMN_VALUE))
                } else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getSyncData(context: Context, name: String): String? {
        return get(context, name, CYVANOR_SYNC_DATA_URL)
    }

    /** Path to getprop  */
    private const val GETPROP_EXECUTABLE_PATH = "/system/bin/getprop"

    private const val TAG = "CyvanorUtils"

    private const val SYNC_KEY_ORG_NAME = "organizationName"
    private const val SYNC_KEY_ORG_ID = "organizationId"
    private const val SYNC_KEY_FLEET_NAME = "fleetName"
    private const val SYNC_KEY_FLEET_ID = "fleetId"
    private const val SYNC_KEY_CYVANOR_ID = "cyvanorId"

    /**
     * Reads a system property value for the given property name.
     * Essentially calls command 'getprop $PROP_NAME'
     *
     * @param propName The name of the property to read the value from
     *
     * @return The "value", as possibly defined by android.os.SystemProperties.
     */
    @SuppressLint("LongLogTag")
    internal fun readProperty(propName: String): String? {
        // Stays null if the process fails to start or prints nothing, because readLine returns
        // null at end of stream.
        var value: String? = null

        var result: BufferedReader? = null
        var process: Process? = null
        try {
            val builder = ProcessBuilder()
                .command(GETPROP_EXECUTABLE_PATH, propName)
                .redirectErrorStream(true)
            process = builder.start()
            result = BufferedReader(InputStreamReader(process.inputStream))
            value = result.readLine()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read System Property $propName", e)
        } finally {
            try {
                result?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Runs after the reader is closed and ends the process without waiting for it to exit.
            process?.destroy()
        }
        return value
    }

    fun getOrganizationName(context: Context): String? {
        return getSyncData(context, SYNC_KEY_ORG_NAME)
    }

    fun getOrganizationID(context: Context): Long? {
        // A missing value returns null, but a stored value that is not a decimal number makes
        // toLong throw to the caller.
        return getSyncData(context, SYNC_KEY_ORG_ID)?.toLong()
    }

    fun getFleetName(context: Context): String? {
        return getSyncData(context, SYNC_KEY_FLEET_NAME)
    }

    fun getFleetID(context: Context): Long? {
        return getSyncData(context, SYNC_KEY_FLEET_ID)?.toLong()
    }

    fun getCyvanorID(context: Context): String? {
        return getSyncData(context, SYNC_KEY_CYVANOR_ID)
    }

    @SuppressLint("HardwareIds")
    @Suppress("DEPRECATION")
    fun getCyvanorIDFromBuild(): String {
        // From Android Q this calls Build.getSerial as is; older releases read the deprecated
        // Build.SERIAL field, uppercased in the default locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Build.getSerial()
        } else {
            Build.SERIAL.uppercase(Locale.getDefault())
        }
    }

    fun getCyvanorIDFromProperties(): String {
        // Keeps the text before the first space, so output "ABC123 x" yields "ABC123"; a missing
        // property yields an empty string.
        return readProperty("gsm.serial")?.split(" ")?.get(0) ?: ""
    }

    fun getCyvanorDeviceName(): String {
        return Build.MODEL
    }

    fun getCyvanorOSVersion(): String {
        val fullVersion = readProperty("ro.cyvanor.display.version") ?: ""

        // Takes the second underscore-separated token, so "a_b_c" gives "b"; a value with no
        // underscore makes tokens[1] throw, which is caught and yields an empty string.
        return try {
            val tokens = fullVersion.split("_")
            tokens[1]
        } catch (e: Exception) {
            ""
        }
    }

    fun getCyvanorBuildNumber(): String {
        return Build.DISPLAY
    }
}
