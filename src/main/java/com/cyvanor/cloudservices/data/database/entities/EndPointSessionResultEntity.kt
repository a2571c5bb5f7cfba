package com.cyvanor.cloudservices.data.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a session also deletes its result rows. session_uuid is indexed so that cascade and
 * per-session lookups avoid full scans. The composite index covers lookups by endpoint_id,
 * optionally narrowed by timestamp.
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
 * protocol holds the enum name. The three error_reason columns encode a failure reason, and all
 * null means none.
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
