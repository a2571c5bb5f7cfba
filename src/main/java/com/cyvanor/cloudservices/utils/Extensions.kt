/*
 * Formats millisecond Long values for display: epoch times as day/month and time of day in the
 * default locale, durations as seconds or minutes plus seconds.
 */
package com.cyvanor.cloudservices.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.toFormattedTimestamp(): String {
    val sdf = SimpleDateFormat("dd/MM HH:mm:ss", Locale.getDefault())
    return sdf.format(Date(this))
}

fun Long.toFormattedDuration(): String {
    var remainingSecs = this / 1000
    return if (remainingSecs < 60) {
        "${remainingSecs}s"
    } else {
        // Example: 90500 ms truncates to 90 s, giving "1m 30s".
        val minutes = (remainingSecs / 60)
        remainingSecs %= 60
        "${minutes}m ${remainingSecs}s"
    }
}
