package com.cyvanor.cloudservices.data.database.entities

import com.cyvanor.cloudservices.domain.models.Session

/**
 * This is a field-for-field copy, so the entity and the domain Session round-trip unchanged.
 */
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
