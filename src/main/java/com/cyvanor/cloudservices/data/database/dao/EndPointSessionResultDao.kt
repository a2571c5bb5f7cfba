/*
 * Stores and reads the endpoint check results of a session; both queries return one session's rows
 * ordered from oldest timestamp to newest, either once or as a Flow that Room re-runs after the
 * table changes.
 */
package com.cyvanor.cloudservices.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.cyvanor.cloudservices.data.database.entities.EndPointSessionResultEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface EndPointSessionResultDao {
    /**
     * Uses Room's default ABORT conflict strategy, so a row that collides with an existing key
     * makes the insert fail.
     */
    @Insert
    suspend fun insert(result: EndPointSessionResultEntity)

    @Query("SELECT * FROM endpoint_session_results WHERE session_uuid = :sessionUuid ORDER BY timestamp ASC")
    fun observeBySessionUuid(sessionUuid: String): Flow<List<EndPointSessionResultEntity>>

    @Query("SELECT * FROM endpoint_session_results WHERE session_uuid = :sessionUuid ORDER BY timestamp ASC")
    suspend fun getBySessionUuid(sessionUuid: String): List<EndPointSessionResultEntity>
}
