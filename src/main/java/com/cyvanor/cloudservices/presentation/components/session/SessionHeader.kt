/*
 * Renders the home-screen card that summarizes the last connectivity session, the next scheduled
 * run and a run button, tinting the whole card by an overall status. That status comes from
 * computeSessionOverallStatus, which grades each endpoint by its share of successful IP results
 * and keeps the worst grade. SessionHeader reads only its parameters and holds no state, so the
 * status and colors are recomputed from the endpoint list on every recomposition. The previews
 * feed null, empty and fake data through the same entry point to show the visual states.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyvanor.cloudservices.R
import com.cyvanor.cloudservices.presentation.theme.MainTheme
import com.cyvanor.cloudservices.presentation.theme.Green
import com.cyvanor.cloudservices.presentation.theme.Red
import com.cyvanor.cloudservices.presentation.theme.Yellow
import com.cyvanor.cloudservices.utils.toFormattedDuration
import com.cyvanor.cloudservices.utils.toFormattedTimestamp

/**
 * Visual summary card of the last connectivity session.
 *
 * Layout:
 * - 48dp status icon centered vertically on the right side of the card
 *   (✓ = OK, ⚠ = Warn, ✗ = KO); card colors follow the session status.
 * - Left column: session label (grey variant), session timestamp
 *   (formatted date), and duration if the session is complete.
 * - A divider separates the last-session block from the next-run block,
 *   which shows only the scheduled date.
 * - A full-width button to run a session.
 *
 * The connectivity status is computed locally by iterating over [endPointResults],
 * counting per-IP successes vs total results per endpoint, and reducing to the
 * worst status across endpoints.
 */
@Composable
fun SessionHeader(
    sessionInfo: SessionInfoUiItem?,
    nextScheduledAt: Long?,
    endPointResults: List<EndPointResultUiItem>,
    onRunSession: () -> Unit,
    modifier: Modifier = Modifier,
    isRunEnabled: Boolean = true
) {
    // The status is computed straight from the list passed in, so the colors and icon always
    // follow the caller's current endpoint results.
    val sessionStatus = computeSessionOverallStatus(endPointResults)
    // The card background uses the status color at low alpha, while the full-strength color is
    // kept for the icon tint. Yellow gets 0.20 instead of 0.12.
    val (cardColor, contentColor, statusIcon) = when (sessionStatus) {
        SessionOverallStatus.OK -> Triple(Green.copy(alpha = 0.12f), Green, Icons.Filled.CheckCircle)
        SessionOverallStatus.WARN -> Triple(Yellow.copy(alpha = 0.20f), Yellow, Icons.Filled.Warning)
        SessionOverallStatus.KO -> Triple(Red.copy(alpha = 0.12f), Red, Icons.Filled.Cancel)
        // NONE falls back to neutral theme colors and a null icon, so the Row below renders only
        // the text column.
        SessionOverallStatus.NONE -> Triple(
            MaterialTheme.colorScheme.surfaceContainerLow,
            MaterialTheme.colorScheme.onSurfaceVariant,
            null
        )
    }

    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.elevatedCardColors(containerColor = cardColor)
    ) {
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column all the width left after the 48dp icon, which
                // keeps the icon pinned at the right edge even when the texts are long.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.session_header_label),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // With no session, a placeholder title replaces the timestamp and the duration
                    // line is skipped entirely.
                    if (sessionInfo == null) {
                        Text(
                            text = stringResource(R.string.session_header_no_session),
                            style = MaterialTheme.typography.titleLarge
                        )
                    } else {
                        Text(
                            text = sessionInfo.startedAt.toFormattedTimestamp(),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                        // A duration appears only once endedAt is set. For example, startedAt
                        // 1_000_000 and endedAt 1_090_000 give 90_000 ms, which is passed to
                        // toFormattedDuration.
                        if (sessionInfo.endedAt != null) {
                            val durationMs = sessionInfo.endedAt - sessionInfo.startedAt
                            Text(
                                text = stringResource(R.string.session_header_duration, durationMs.toFormattedDuration()),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
                // When the status is NONE the icon is absent, so no empty 48dp slot is reserved.
                if (statusIcon != null) {
                    Icon(
                        imageVector = statusIcon,
                        contentDescription = null,
                        tint = contentColor,
                        modifier = Modifier.size(48.dp)
                    )
                }
            }

            // The divider and next-run line appear together only when a run is scheduled.
            // Otherwise the divider before the button is the only separator.
            if (nextScheduledAt != null) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
                Text(
                    text = stringResource(R.string.session_header_next_run, nextScheduledAt.toFormattedTimestamp()),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            // Enablement comes solely from isRunEnabled and does not depend on the computed
            // status. A click calls onRunSession directly.
            Button(
                onClick = onRunSession,
                enabled = isRunEnabled,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = stringResource(R.string.home_run_session))
            }
        }
    }
}

/**
 * Reduces endpoint results to one status: each endpoint is graded KO, WARN or OK, and the worst
 * grade wins. NONE is returned when no endpoint has any IP result.
 */
internal fun computeSessionOverallStatus(endPointResults: List<EndPointResultUiItem>): SessionOverallStatus {
    // Endpoints without IP results are dropped first. Otherwise they would give ok == 0 with total
    // == 0 and be graded KO.
    val endpointStatuses = endPointResults
        .filter { it.ipResults.isNotEmpty() }
        .map { endpoint ->
            val ok = endpoint.ipResults.count { it.success }
            val total = endpoint.ipResults.size
            // Grading per endpoint: [false, false] gives ok 0, so KO; [true, false] gives 1 < 2,
            // so WARN; [true, true] gives 2 == 2, so OK.
            when {
                ok == 0 -> SessionOverallStatus.KO
                ok < total -> SessionOverallStatus.WARN
                else -> SessionOverallStatus.OK
            }
        }
    // KO outranks WARN, which outranks OK. For example, endpoints graded [OK, WARN] give WARN, and
    // [OK, WARN, KO] give KO.
    return when {
        endpointStatuses.isEmpty() -> SessionOverallStatus.NONE
        endpointStatuses.any { it == SessionOverallStatus.KO } -> SessionOverallStatus.KO
        endpointStatuses.any { it == SessionOverallStatus.WARN } -> SessionOverallStatus.WARN
        else -> SessionOverallStatus.OK
    }
}

/**
 * A null session and an empty list give the placeholder title, NONE colors, no icon and no
 * next-run block.
 */
@Preview(name = "SessionHeader - no session", showBackground = true, showSystemUi = true)
@Composable
private fun SessionHeaderNoSessionPreview() {
    MainTheme {
        SessionHeader(
            sessionInfo = null,
            nextScheduledAt = null,
            endPointResults = emptyList(),
            onRunSession = {}
        )
    }
}

@Preview(name = "SessionHeader - OK", showBackground = true, showSystemUi = true)
@Composable
private fun SessionHeaderOkPreview() {
    MainTheme {
        // nextScheduledAt is set 15 * 60 * 1000 = 900_000 ms after the current time, so the
        // next-run line is shown.
        SessionHeader(
            sessionInfo = fakeSessionInfoList()[0],
            nextScheduledAt = System.currentTimeMillis() + 15 * 60 * 1000L,
            endPointResults = fakeEndPointResultList(1_000_000L),
            onRunSession = {}
        )
    }
}

@Preview(name = "SessionHeader - WARN (session completed with failures)", showBackground = true, showSystemUi = true)
@Composable
private fun SessionHeaderWarnPreview() {
    // The same timestamp is passed to the fake endpoint data so the values in this preview stay
    // fixed.
    val ts = 1_000_000L
    MainTheme {
        SessionHeader(
            sessionInfo = fakeSessionInfoList()[0],
            nextScheduledAt = System.currentTimeMillis() + 15 * 60 * 1000L,
            endPointResults = fakeEndPointResultWithErrors(ts),
            onRunSession = {}
        )
    }
}

@Preview(name = "SessionHeader - KO (session aborted)", showBackground = true, showSystemUi = true)
@Composable
private fun SessionHeaderKoPreview() {
    MainTheme {
        SessionHeader(
            sessionInfo = fakeSessionInfoAborted(),
            nextScheduledAt = null,
            endPointResults = emptyList(),
            onRunSession = {}
        )
    }
}
