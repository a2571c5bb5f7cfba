/*
 * Shows the live view of a running session by splitting the endpoint results into finished and
 * pending, based on whether each has any IP results yet. The completed and total counts feed the
 * header, a radar animation sits in the middle, and the first pending endpoint is shown as a
 * running card at the bottom. The preview builds a three-endpoint state that exercises this split.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import com.cyvanor.cloudservices.presentation.theme.MainTheme

@Composable
fun RunningSessionLayout(uiState: SessionUiState) {

    //get current endpoint set from endpoint list
    val firstRunning = uiState.endPointResults.firstOrNull { it.ipResults.isEmpty() }
    // Completed and pending together always add up to totalSize, because each endpoint falls on
    // exactly one side of the isEmpty test.
    val completedSize =  uiState.endPointResults.count { it.ipResults.isNotEmpty() }
    val totalSize =  uiState.endPointResults.size


    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.CenterHorizontally
    ) {
        RunningSessionHeader(sessionInfo = uiState.sessionInfo,
            completedCount = completedSize,
            totalCount = totalSize)

        // This spacer and the one after the radar have equal weight, so they share the leftover
        // height and keep the radar centred between the header and the card.
        Spacer(Modifier.weight(1f))

        RadarAnimation(
            modifier = Modifier.size(220.dp)
        )

        Spacer(Modifier.weight(1f))

        // The card appears only while some endpoint is still pending, so it disappears once every
        // endpoint has results.
        if (firstRunning != null) {
            EndPointResultCard(item = firstRunning, isRunning = true)
        }
    }
}


@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun RunningSessionLayoutPreview() {

    // Latency is set only for passing results, and a reason only for failing ones.
    fun ip(address: String, success: Boolean) = IpResultUiItem(
        ip             = address,
        success        = success,
        responseTimeMs = if (success) 42 else null,
        errorReason    = if (success) null else SessionFailureReason.Connection
    )

    // Two endpoints have IP results and the third has none, so the header gets completedCount 2
    // and totalCount 3, and the card shows the third endpoint.
    val mockState = SessionUiState(
        isRunning       = true,
        sessionInfo     = SessionInfoUiItem(startedAt = System.currentTimeMillis(), endedAt = null),
        endPointResults = listOf(
            EndPointResultUiItem(
                endpointId = "vpn",
                host       = "vpn.example",
                port       = 443,
                protocol   = Protocol.HTTPS,
                ipResults  = listOf(ip("203.0.113.10", true), ip("203.0.113.11", true))
            ),
            EndPointResultUiItem(
                endpointId = "vpn2",
                host       = "vpn2.example",
                port       = 443,
                protocol   = Protocol.HTTPS,
                ipResults  = listOf(ip("203.0.113.20", true), ip("203.0.113.21", false))
            ),
            EndPointResultUiItem(
                endpointId = "cloud-services",
                host       = "cloud-services.example",
                port       = 443,
                protocol   = Protocol.HTTPS,
                ipResults  = emptyList()
            ),
        )
    )

    // MainTheme supplies the colours and typography that the layout's children read from
    // MaterialTheme.
    MainTheme {
        RunningSessionLayout(
            uiState = mockState
        )
    }
}
