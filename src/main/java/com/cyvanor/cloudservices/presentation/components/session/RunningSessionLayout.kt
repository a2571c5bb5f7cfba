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

import com.cyvanor.cloudservices.presentation.theme.MainTheme

/**
 * Shows a running session's progress: a header with completed/total counts, a radar animation, and
 * the card of the endpoint still being checked.
 */
@Composable
fun RunningSessionLayout(uiState: SessionUiState) {

    //get current endpoint set from endpoint list
    val firstRunning = uiState.endPointResults.firstOrNull { it.ipResults.isEmpty() }
    // An endpoint counts as completed once it has any IP result, and as running while it has none.
    // With the preview data, 2 of 3 are completed and cloud-services.example is the running one.
    val completedSize =  uiState.endPointResults.count { it.ipResults.isNotEmpty() }
    val totalSize =  uiState.endPointResults.size


    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.CenterHorizontally
    ) {
        RunningSessionHeader(session = uiState.sessionInfo,
            completed = completedSize,
            total = totalSize)

        // Both spacers have equal weight, so they split the leftover height and keep the radar
        // centred between the header and the card.
        Spacer(Modifier.weight(1f))

        RadarAnimation(
            modifier = Modifier.size(220.dp)
        )

        Spacer(Modifier.weight(1f))

        // No card is shown when every endpoint has results or the list is empty.
        if (firstRunning != null) {
            RunningEndpointCard(endpoint = firstRunning)
        }
    }
}


@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun RunningSessionLayoutPreview() {

    // Latency is set only for OK results, and the error text only for KO ones.
    fun ip(name: String, proto: IpProtocol, status: IpPingStatus) = IPPingResult(
        endpoint     = name,
        protocol     = proto,
        pingStatus   = status,
        latencyMs    = if (status == IpPingStatus.OK) 42 else null,
        errorMessage = if (status == IpPingStatus.KO) "Unreachable" else null,
        timeoutMs    = 10_000,
        timestamp    = System.currentTimeMillis()
    )

    val mockState = SessionUiState(
        isSessionActive = true,
        isPreviewActive = false,
        curScreenMode   = null,
        sessionInfo     = SessionInfoUiItem(startedAt = System.currentTimeMillis(), endedAt = null),
        connectionInfo  = com.cyvanor.cloudservices.data.model.ConnectionInfo(
            isConnected = true, type = ConnectionType.WIFI, ssid = "HomeNetwork", isOpen = false, lastUpdated = 0L),
        endpointCount   = 3,
        endPointResults = listOf(
            EndPointResultUiItem(
                endpoint      = "vpn.example",
                isPingSuccess = PingStatus.SUCCESS,
                ipResults     = listOf(
                    ip("203.0.113.10",  IpProtocol.IPV4, IpPingStatus.OK),
                    ip("gw.example",    IpProtocol.IPV4, IpPingStatus.OK),
                    ip("goo.example",   IpProtocol.IPV4, IpPingStatus.OK),
                )
            ),
            EndPointResultUiItem(
                endpoint      = "vpn2.example",
                isPingSuccess = PingStatus.SUCCESS,
                ipResults     = listOf(
                    ip("203.0.113.20",      IpProtocol.IPV4, IpPingStatus.OK),
                    ip("demo-vpn.example",  IpProtocol.IPV4, IpPingStatus.KO),
                    ip("goo2.example",      IpProtocol.IPV4, IpPingStatus.KO),
                )
            ),
            EndPointResultUiItem(
                endpoint      = "cloud-services.example",
                isPingSuccess = PingStatus.PENDING,
                ipResults     = emptyList()
            ),
        )
    )

    MainTheme {
        RunningSessionLayout(
            uiState = mockState
        )
    }
}
