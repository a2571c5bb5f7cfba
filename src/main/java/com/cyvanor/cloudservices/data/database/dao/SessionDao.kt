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
    @Query("UPDATE session SET sentToServer = 1 WHERE id = :uuid")
    suspend fun markSentToServer(uuid: String)

    @Query("SELECT * FROM session WHERE id = :uuid")
    suspend fun getByUuid(uuid: String): SessionEntity?

    @Query("SELECT * FROM session WHERE sentToServer = 0 ORDER BY startedAt ASC")
    suspend fun getPendingSend(): List<SessionEntity>

    /**
     * Returns null when the table is empty. If two sessions share the latest `startedAt`, which
     * one is returned is not defined.
     */
    @Query("SELECT * FROM session ORDER BY startedAt DESC LIMIT 1")
    suspend fun getLast(): SessionEntity?

    @Query("SELECT * FROM session ORDER BY startedAt DESC LIMIT 1")
    fun observeLast(): Flow<SessionEntity?>

    /**
     * Only `endedAt` changes. An unknown uuid updates nothing.
     */
    @Query("UPDATE session SET endedAt = :endedAt WHERE id = :uuid")
    suspend fun finalize(uuid: String, endedAt: Long)

    @Query("DELETE FROM session WHERE id = :uuid")
    suspend fun delete(uuid: String)

    /**
     * Keeps the most recently started sent session and every unsent one. For example, with sent
     * A(startedAt 1), B(2), C(3) and unsent D, A and B are removed.
     */
    @Query("""
      DELETE FROM session
      WHERE sentToServer = 1
        AND id NOT IN (
          SELECT id FROM session
          WHERE sentToServer = 1
          ORDER BY startedAt DESC
          LIMIT 1
        )
    """)
    /**
     * Returns the number of rows deleted, or 0 when at most one session has been sent.
     */
    suspend fun deleteSentExceptLast(): Int
}
