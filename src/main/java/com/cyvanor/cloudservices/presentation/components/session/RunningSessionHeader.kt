/*
 * Shows the header for a session in progress: a pulsing dot with a title, start-time and
 * elapsed-time chips, and a progress bar. The chips appear only when session info is given, and
 * the progress bar only when there are tasks. Elapsed seconds live in remembered state. A
 * coroutine keyed on the start timestamp rewrites that state every second, and each write
 * recomposes the elapsed chip. formatElapsedTime turns the seconds into the chip label. Two
 * previews render the header with and without a session.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyvanor.cloudservices.R
import com.cyvanor.cloudservices.presentation.theme.MainTheme
import com.cyvanor.cloudservices.utils.toFormattedTimestamp

import kotlinx.coroutines.delay

/**
 * A null sessionInfo shows only the title row, and a totalCount of zero hides the progress
 * section.
 */
@Composable
fun RunningSessionHeader(
    sessionInfo: SessionInfoUiItem?,
    completedCount: Int,
    totalCount: Int
) {
    // Elapsed time state for running composable
    val elapsedSeconds = remember { mutableLongStateOf(0L) }

    // Live timer - updates every second while session is running
    LaunchedEffect(sessionInfo?.startedAt) {
        // With no session there is nothing to count from, so the effect ends and the elapsed state
        // keeps its last value.
        if (sessionInfo == null) return@LaunchedEffect
        
        val startTimestamp = sessionInfo.startedAt
        // The loop runs until the effect leaves composition, or until a new startedAt cancels it
        // and starts a fresh one at delay.
        while (true) {
            // Each tick is measured from the start timestamp rather than added to the last value,
            // so delay jitter never builds up. Integer division truncates, so 125_900 ms becomes
            // 125.
            elapsedSeconds.longValue = (System.currentTimeMillis() - startTimestamp) / 1000
            delay(1000)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header: pulsing dot + title
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            PulsingDot()
            Text(
                text = stringResource(R.string.session_running_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
        }

        // Status chips: start time + elapsed timer
        sessionInfo?.let { info ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Start time chip
                SessionInfoChip(
                    icon = Icons.Filled.AccessTime,
                    label = info.startedAt.toFormattedTimestamp()
                )

                // Elapsed time chip
                SessionInfoChip(
                    icon = Icons.Filled.Timer,
                    label = formatElapsedTime(elapsedSeconds.longValue)
                )
            }
        }

        // Progress indicator (only when the session has tasks)
        if (totalCount > 0) {
            // The totalCount > 0 guard keeps the progress lambda from dividing by zero. For
            // example, 5 of 24 gives about 0.208.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Linear progress indicator
                LinearProgressIndicator(
                    progress = { completedCount.toFloat() / totalCount },
                    modifier = Modifier.fillMaxWidth()
                )

                // Progress text
                Text(
                    text = stringResource(
                        R.string.session_running_progress,
                        completedCount,
                        totalCount
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * The result has minutes only when at least 60 seconds have passed, and the minutes never roll
 * into hours. For example, 125 becomes "2m 05s", 59 becomes "59s", and 3700 becomes "61m 40s".
 */
private fun formatElapsedTime(seconds: Long): String {
    val minutes = seconds / 60
    val remainingSeconds = seconds % 60
    return if (minutes > 0) {
        "${minutes}m ${remainingSeconds.toString().padStart(2, '0')}s"
    } else {
        "${seconds}s"
    }
}

@Preview(showBackground = true)
@Composable
private fun RunningSessionHeaderPreview() {
    MainTheme {
        // A start 125 seconds back makes the first tick read "2m 05s" and then keep counting, with
        // the bar at 5 of 24.
        RunningSessionHeader(
            sessionInfo = SessionInfoUiItem(
                startedAt = System.currentTimeMillis() - 125_000, // 2m 05s ago
                endedAt = null
            ),
            completedCount = 5,
            totalCount = 24
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun RunningSessionHeaderNoSessionPreview() {
    MainTheme {
        // This preview renders only the title row: no chips for the null session and no progress
        // for zero tasks.
        RunningSessionHeader(
            sessionInfo = null,
            completedCount = 0,
            totalCount = 0
        )
    }
}
