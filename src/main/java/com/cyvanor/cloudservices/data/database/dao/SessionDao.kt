package com.cyvanor.cloudservices.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvanor.cloudservices.data.database.entities.SessionEntity
import kotlinx.coroutines.flow.Flow

/**
 * Sessions de connexion. Chaque `insert` écrase une éventuelle session
 * de même clé via [OnConflictStrategy.REPLACE].
 *
 * Le champ `sentToServer` est passé à `true` via [markSentToServer] après
 * envoi réussi. Les anciennes sessions déjà envoyées peuvent être purgées
 * (cf. [deleteSentExceptLast]).
 */
@Dao
interface SessionDao {

    /**
     * REPLACE deletes the conflicting row and inserts the new one. Any value not carried by
     * `session`, such as `sentToServer`, takes the new entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(session: SessionEntity)

    /**
     * Has no effect if no session has this id.
     */
    @Query("UPDATE sessions SET sent_to_server = 1 WHERE uuid = :uuid")
    suspend fun markSentToServer(uuid: String)

    @Query("SELECT * FROM sessions WHERE uuid = :uuid")
    suspend fun getByUuid(uuid: String): SessionEntity?

    @Query("SELECT * FROM sessions WHERE sent_to_server = 0 ORDER BY started_at ASC")
    suspend fun getPendingSend(): List<SessionEntity>

    /**
     * Returns null when the table is empty. If two sessions share the latest `startedAt`, which
     * one is returned is not defined.
     */
    @Query("SELECT * FROM sessions ORDER BY started_at DESC LIMIT 1")
    suspend fun getLast(): SessionEntity?

    @Query("SELECT * FROM sessions ORDER BY started_at DESC LIMIT 1")
    fun observeLast(): Flow<SessionEntity?>

    /**
     * Only `endedAt` changes. An unknown uuid updates nothing.
     */
    @Query("UPDATE sessions SET ended_at = :endedAt WHERE uuid = :uuid")
    suspend fun finalize(uuid: String, endedAt: Long)

    @Query("DELETE FROM sessions WHERE uuid = :uuid")
    suspend fun delete(uuid: String)

    /**
     * Keeps the most recently started sent session and every unsent one. For example, with sent
     * A(startedAt 1), B(2), C(3) and unsent D, A and B are removed.
     */
    @Query("""
      DELETE FROM sessions
      WHERE sent_to_server = 1
        AND uuid NOT IN (
          SELECT uuid FROM sessions
          WHERE sent_to_server = 1
          ORDER BY started_at DESC
          LIMIT 1
        )
    """)
    /**
     * Returns the number of rows deleted, or 0 when at most one session has been sent.
     */
    suspend fun deleteSentExceptLast(): Int
}
