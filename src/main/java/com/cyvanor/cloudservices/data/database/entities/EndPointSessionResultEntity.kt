/*
 * Stores one probe result per row, tied to its session, and converts rows to and from the domain
 * result. On write, a failure reason is flattened into a type string plus two nullable integer
 * arguments, and on read it is rebuilt, with unrecognised or incomplete values becoming Unknown.
 * Protocol is stored as the enum name and read back with valueOf, which throws if the stored name
 * is not a current Protocol constant.
 */
package com.cyvanor.cloudservices.data.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Deleting a session row cascades to its results here; the session_uuid index serves that lookup,
 * while the composite index lets queries filtering on endpoint_id, optionally with timestamp, use
 * an index.
 */
@Entity(
    tableName = "endpoint_session_results",
    foreignKeys = [
        ForeignKey(
            entity = SessionEntity::class,
            parentColumns = ["uuid"],
            childColumns = ["session_uuid"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index("session_uuid"),
        Index(value = ["endpoint_id", "timestamp"]),
    ]
)
/**
 * A null responseTimeMs or error reason column means the value was absent in the domain model, and
 * the reason columns default to null so they can be omitted when building a row.
 */
data class EndPointSessionResultEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "session_uuid") val sessionUuid: String,
    @ColumnInfo(name = "endpoint_id") val endpointId: String,
    val host: String,
    val ip: String,
    val protocol: String,
    val port: Int,
    val success: Boolean,
    @ColumnInfo(name = "response_time_ms") val responseTimeMs: Long?,
    @ColumnInfo(name = "http_status_code") val httpStatusCode: Int?,
    @ColumnInfo(name = "error_message") val errorMessage: String?,
    @ColumnInfo(name = "error_reason_type") val errorReasonType: String? = null,
    @ColumnInfo(name = "error_reason_arg1") val errorReasonArg1: Int? = null,
    @ColumnInfo(name = "error_reason_arg2") val errorReasonArg2: Int? = null,
    val timestamp: Long,
)

// ── Failure-reason (de)serialization ──────────────────────────────────────────
private const val REASON_DNS_RESOLUTION = "DNS_RESOLUTION"
/**
 * These strings are written to the database, so renaming one makes rows already stored with the
 * old value decode as Unknown.
 */
private const val REASON_CONNECTION = "CONNECTION"
private const val REASON_UNEXPECTED_STATUS_CODE = "UNEXPECTED_STATUS_CODE"
private const val REASON_UNEXPECTED_NTP_MODE = "UNEXPECTED_NTP_MODE"
private const val REASON_PORT_UNREACHABLE = "PORT_UNREACHABLE"
private const val REASON_ALL_ATTEMPTS_FAILED = "ALL_ATTEMPTS_FAILED"
private const val REASON_UNKNOWN = "UNKNOWN"

/**
 * Serializes a [SessionFailureReason] to a `(type, arg1, arg2)` triple suitable for
 * storing in the three nullable error-reason columns of [EndPointSessionResultEntity].
 */
private fun SessionFailureReason.toEntityFields(): Triple<String?, Int?, Int?> = when (this) {
    // Reasons without parameters store both argument columns as null.
    SessionFailureReason.DnsResolution -> Triple(REASON_DNS_RESOLUTION, null, null)
    SessionFailureReason.Connection -> Triple(REASON_CONNECTION, null, null)
    is SessionFailureReason.UnexpectedStatusCode -> Triple(REASON_UNEXPECTED_STATUS_CODE, expected, actual)
    is SessionFailureReason.UnexpectedNtpMode -> Triple(REASON_UNEXPECTED_NTP_MODE, mode, null)
    // For the reasons with parameters, the first value always goes into arg1 and the second, if
    // any, into arg2.
    SessionFailureReason.PortUnreachable -> Triple(REASON_PORT_UNREACHABLE, null, null)
    is SessionFailureReason.AllAttemptsFailed -> Triple(REASON_ALL_ATTEMPTS_FAILED, attempts, null)
    // Unknown is stored explicitly, so it round-trips to Unknown through its own branch rather
    // than the fallback.
    SessionFailureReason.Unknown -> Triple(REASON_UNKNOWN, null, null)
}

/**
 * Deserializes the three nullable error-reason columns back into a [SessionFailureReason],
 * or null when no reason is recorded.
 */
private fun toProbeFailureReason(
    type: String?,
    arg1: Int?,
    arg2: Int?,
): SessionFailureReason? = when (type) {
    // A null type is what toEntity writes when the domain result has no error reason, so the
    // reason reads back as null.
    null -> null
    REASON_DNS_RESOLUTION -> SessionFailureReason.DnsResolution
    REASON_CONNECTION -> SessionFailureReason.Connection
    // Expected 200 with actual 503 is stored as arg1=200, arg2=503 and rebuilt as
    // UnexpectedStatusCode(200, 503); if either column is null the result is Unknown rather than
    // an exception.
    REASON_UNEXPECTED_STATUS_CODE ->
        if (arg1 != null && arg2 != null) SessionFailureReason.UnexpectedStatusCode(arg1, arg2)
        else SessionFailureReason.Unknown
    // Only arg1 carries the mode; arg2 is ignored for this type.
    REASON_UNEXPECTED_NTP_MODE ->
        if (arg1 != null) SessionFailureReason.UnexpectedNtpMode(arg1)
        else SessionFailureReason.Unknown
    REASON_PORT_UNREACHABLE -> SessionFailureReason.PortUnreachable
    // arg1 holds the attempt count, so a stored 3 becomes AllAttemptsFailed(3), and a missing
    // count becomes Unknown.
    REASON_ALL_ATTEMPTS_FAILED ->
        if (arg1 != null) SessionFailureReason.AllAttemptsFailed(arg1)
        else SessionFailureReason.Unknown
    else -> SessionFailureReason.Unknown
}

// ── Domain mapping ────────────────────────────────────────────────────────────

/**
 * Maps this persisted entity to its domain model.
 */
fun EndPointSessionResultEntity.toDomain(): EndPointSessionResult =
    EndPointSessionResult(
        sessionUuid = sessionUuid,
        endpointId = endpointId,
        host = host,
        ip = ip,
        protocol = Protocol.valueOf(protocol),
        port = port,
        success = success,
        responseTime = responseTimeMs?.toDuration(DurationUnit.MILLISECONDS),
        httpStatusCode = httpStatusCode,
        errorMessage = errorMessage,
        errorReason = toProbeFailureReason(errorReasonType, errorReasonArg1, errorReasonArg2),
        timestamp = timestamp,
    )

/**
 * Maps this domain result to its persisted entity form. The auto-generated primary
 * key is left as 0 so the database assigns it on insert.
 */
fun EndPointSessionResult.toEntity(): EndPointSessionResultEntity {
    // A null errorReason yields three nulls, which decode back to a null reason.
    val (errorReasonType, errorReasonArg1, errorReasonArg2) =
        errorReason?.toEntityFields() ?: Triple(null, null, null)
    // inWholeMilliseconds truncates, so a 1.9 ms response is stored as 1 and reads back as exactly
    // 1 ms.
    return EndPointSessionResultEntity(
        sessionUuid = sessionUuid,
        endpointId = endpointId,
        host = host,
        ip = ip,
        protocol = protocol.name,
        port = port,
        success = success,
        responseTimeMs = responseTime?.inWholeMilliseconds,
        httpStatusCode = httpStatusCode,
        errorMessage = errorMessage,
        errorReasonType = errorReasonType,
        errorReasonArg1 = errorReasonArg1,
        errorReasonArg2 = errorReasonArg2,
        timestamp = timestamp,
    )
}
