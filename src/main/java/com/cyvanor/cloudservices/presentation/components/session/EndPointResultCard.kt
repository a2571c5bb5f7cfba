/*
 * Shows one endpoint's probe results as a card that can expand. EndPointResultCard draws a header
 * with the endpoint id, host, port and protocol name, a status badge, and a chevron when there are
 * per-IP results; tapping the card then opens or closes the list of IpResultRow entries.
 * EndpointStatusBadge picks its label and colours from how many IP results failed and whether the
 * session is still running. IpResultRow shows a success or failure icon and the IP, then either
 * the response time or a failure message from toDisplayString. The expanded flag lives in remember
 * only, so it resets when the card leaves composition.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyvanor.cloudservices.R
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import com.cyvanor.cloudservices.presentation.theme.MainTheme
import com.cyvanor.cloudservices.presentation.theme.Green
import com.cyvanor.cloudservices.presentation.theme.LightGray
import com.cyvanor.cloudservices.presentation.theme.Red
import com.cyvanor.cloudservices.presentation.theme.Yellow

/**
 * The isRunning flag controls both the pending text and the pending badge, and the IP results
 * decide whether the card can expand at all.
 */
@Composable
fun EndPointResultCard(item: EndPointResultUiItem, isRunning: Boolean) {
    // State to handle the expand/collapse behavior of the card
    var expanded by remember { mutableStateOf(false) }

    // Conditional logic based on whether the card has IP results
    val hasIpResults = item.ipResults.isNotEmpty()

    // Animate the arrow rotation for the expand/collapse indicator (arrow icon)
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(300),
        label = "chevron"
    )

    // Each card gets the surfaceContainerHigh colour so it stands apart from a plain surface
    // behind it.
    val colors = CardDefaults.elevatedCardColors(
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    )

    // The click only toggles the state when there are IP results, so a card with nothing to show
    // never opens an empty section.
    ElevatedCard(
        onClick = { if (hasIpResults) expanded = !expanded },
        modifier = Modifier.fillMaxWidth(),
        colors = colors,
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The 1f weight gives the title column all width left over after the badge and
                // chevron, so long host names cannot push the status off the row.
                Column(modifier = Modifier.weight(1f)) {
                    // With endpointId "A", host "h" and port 443 this reads "A • h:443".
                    Text(
                        text = "${item.endpointId} • ${item.host}:${item.port}",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        item.protocol.name,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                // Status indicator section on the right (OK/KO/WARN chips)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The badge can draw nothing, and then only the chevron (if any) is left in
                    // this row.
                    EndpointStatusBadge(item, isRunning)

                    // The chevron appears under the same condition that lets onClick toggle, so it
                    // is shown only when tapping does something.
                    if (hasIpResults) {
                        // Chevron arrow for expand/collapse functionality
                        Icon(
                            imageVector = Icons.Filled.ExpandMore,
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .rotate(rotation),  // Rotate the arrow with the expanded state
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            // Expandable section with IP details
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // Rows follow the order of item.ipResults, one IpResultRow per entry.
                Column(modifier = Modifier) {
                    Spacer(Modifier.height(12.dp))
                    HorizontalDivider()
                    Spacer(Modifier.height(8.dp))
                    item.ipResults.forEach { ipResult ->
                        IpResultRow(ipResult)
                    }
                }

            }

            // Handling when there are no results yet
            if (item.ipResults.isEmpty() && isRunning) {
                // The pending line shows only while running with no IP results yet. It goes away
                // once the first result arrives or the run stops.
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.endpoint_card_pending),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.outline
                )
            }
        }
    }
}

/**
 * Derives the status from the IP results. With 4 results and 1 failure it shows WARN, with 4 of 4
 * failed KO, and with 0 failed OK. With no results it shows pending while running and nothing at
 * all otherwise.
 */
@Composable
private fun EndpointStatusBadge(item: EndPointResultUiItem, isRunning: Boolean) {
    val total = item.ipResults.size
    val failures = item.ipResults.count { !it.success }
    if (total == 0 && !isRunning) return // no badge when never run
    // The order of branches matters. total == 0 has to come first, because with 0 results failures
    // == total is also true (0 == 0) and the card would wrongly show KO.
    val (label, container, content) = when {
        total == 0 ->
            Triple(
                stringResource(R.string.endpoint_badge_pending),
                LightGray.copy(alpha = 0.3f),
                MaterialTheme.colorScheme.onSurface
            )

        // Every IP failed, so the endpoint is shown as KO.
        failures == total -> Triple(
            stringResource(R.string.endpoint_badge_ko),
            Red.copy(alpha = 0.15f),
            Red
        )

        // Reached only when some but not all IPs failed, because the branch above has already
        // taken the all-failed case.
        failures > 0 -> Triple(
            stringResource(R.string.endpoint_badge_warn),
            Yellow.copy(alpha = 0.3f),
            Yellow
        )

        else -> Triple(
            stringResource(R.string.ok),
            Green.copy(alpha = 0.15f),
            Green
        )
    }
    // The container is a faint tint of the status colour and the label uses the full colour, which
    // keeps the text readable on the tint.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = container
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = content
        )
    }
}

/**
 * One line per resolved IP: status icon and monospaced address on the left, and timing or failure
 * reason on the right.
 */
@Composable
private fun IpResultRow(item: IpResultUiItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted inner row takes the free space, so the right-hand text sits at the end edge
        // of the card.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon and tint both come from item.success: a green check for success, a red cancel
            // for failure.
            Icon(
                imageVector = if (item.success) Icons.Default.CheckCircle else Icons.Default.Cancel,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (item.success) Green else Red
            )
            Text(
                item.ip,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        if (item.success) {
            // A successful result with a null responseTimeMs leaves the right side empty rather
            // than showing a placeholder.
            item.responseTimeMs?.let { ms ->
                Text(
                    stringResource(R.string.endpoint_ip_response_ms, ms),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // A failed row always shows text, because toDisplayString maps a null reason to a
            // generic message.
            Text(
                text = item.errorReason.toDisplayString(),
                style = MaterialTheme.typography.labelMedium,
                color = Red
            )
        }
    }
}

/**
 * Turns a failure reason into localized text, adding the attempt count or the expected and actual
 * status codes where the reason carries them. The when has no else branch, so a new
 * SessionFailureReason subtype will not compile until it gets a branch here.
 */
@Composable
private fun SessionFailureReason?.toDisplayString(): String {
    return when (this) {
        SessionFailureReason.DnsResolution -> stringResource(R.string.probe_failure_dns_resolution)
        SessionFailureReason.Connection -> stringResource(R.string.probe_failure_connection)
        is SessionFailureReason.AllAttemptsFailed -> stringResource(
            R.string.probe_failure_all_attempts_failed,
            this.attempts
        )

        is SessionFailureReason.UnexpectedStatusCode -> stringResource(
            R.string.probe_failure_unexpected_status_code,
            this.expected, this.actual
        )

        SessionFailureReason.PortUnreachable -> stringResource(R.string.probe_failure_port_unreachable)
        is SessionFailureReason.UnexpectedNtpMode -> stringResource(R.string.probe_failure_unexpected_ntp_response)
        // Unknown and a missing reason share one generic failure message.
        SessionFailureReason.Unknown, null -> stringResource(R.string.endpoint_ip_failed)
    }
}

@Preview(name = "Results - PASS Collapsed", showBackground = true, widthDp = 400, heightDp = 800)
@Composable
private fun EndPointResultCardPassCollapsedPreview() {
    MainTheme {
    }
}

@Preview(name = "Results - WARN", showBackground = true, widthDp = 400, heightDp = 800)
@Composable
private fun EndPointResultCardWarnPreview() {
    MainTheme {
    }
}

@Preview(name = "Results - KO Expanded", showBackground = true, widthDp = 400, heightDp = 800)
@Composable
private fun EndPointResultCardKoPreview() {
    MainTheme {
    }
}
