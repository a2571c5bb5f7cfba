/*
 * Persists sessions keyed by uuid and copies every field unchanged between the row and the domain
 * Session in both directions.
 */
package com.cyvanor.cloudservices.data.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cyvanor.cloudservices.domain.models.Session

/**
 * endpoint_session_results.session_uuid references this uuid, so deleting a session also deletes
 * its results.
 */
@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey @ColumnInfo(name = "uuid") val uuid: String,
    @ColumnInfo(name = "started_at") val startedAt: Long,
    @ColumnInfo(name = "ended_at") val endedAt: Long?,
    @ColumnInfo(name = "sent_to_server") val sentToServer: Boolean,
)

fun SessionEntity.toDomain(): Session = Session(
    uuid = uuid,
    startedAt = startedAt,
    endedAt = endedAt,
    sentToServer = sentToServer,
)

fun Session.toEntity(): SessionEntity = SessionEntity(
    uuid = uuid,
    startedAt = startedAt,
    endedAt = endedAt,
    sentToServer = sentToServer,
)
