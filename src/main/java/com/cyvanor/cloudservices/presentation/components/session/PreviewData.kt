package com.cyvanor.cloudservices.presentation.components.session

import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.SessionFailureReason

/**
 * Sample data for the previews.
 */
fun fakeSessionInfoList(): List<SessionInfoUiItem> = listOf(
    SessionInfoUiItem(startedAt = 1_000_000L, endedAt = 1_065_000L),
    SessionInfoUiItem(startedAt = 900_000L, endedAt = 930_000L),
)

/** A session that never ended. */
fun fakeSessionInfoAborted(): SessionInfoUiItem = SessionInfoUiItem(startedAt = 1_000_000L, endedAt = null)

/** Endpoints whose every IP passed; [ts] seeds the response times. */
fun fakeEndPointResultList(ts: Long): List<EndPointResultUiItem> = listOf(
    EndPointResultUiItem("api", "api.example", 443, Protocol.HTTPS,
        listOf(IpResultUiItem("203.0.113.1", true, ts % 100, null))),
    EndPointResultUiItem("ntp", "ntp.example", 123, Protocol.NTP,
        listOf(IpResultUiItem("203.0.113.2", true, ts % 50, null))),
)

/** One endpoint passing on one IP and failing on the other. */
fun fakeEndPointResultWithErrors(ts: Long): List<EndPointResultUiItem> = fakeEndPointResultList(ts) + EndPointResultUiItem(
    "vpn", "vpn.example", 443, Protocol.TCP_TLS,
    listOf(
        IpResultUiItem("203.0.113.3", true, ts % 80, null),
        IpResultUiItem("203.0.113.4", false, null, SessionFailureReason.AllAttemptsFailed(3)),
    )
)

fun sampleEndPointResults(): List<EndPointResultUiItem> = fakeEndPointResultWithErrors(1_000_000L)

/** A finished session showing [results]. */
fun buildSessionUiState(results: List<EndPointResultUiItem>): SessionUiState = SessionUiState(
    sessionInfo = if (results.isEmpty()) null else fakeSessionInfoList()[0],
    endPointResults = results,
    nextScheduledAt = if (results.isEmpty()) null else 1_065_000L + 86_400_000L,
)
