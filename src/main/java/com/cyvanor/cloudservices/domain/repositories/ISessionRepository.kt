package com.cyvanor.cloudservices.domain.repositories

import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.Session
import kotlinx.coroutines.flow.Flow

/**
 * Domain interface for managing [Session] lifecycle and local cleanup of Sent sessions.
 *
 * Exposes reactive access to the most recent session via [observeLast],
 * session creation ([create]), finalization ([finalize]),
 * marking as Sent ([markSentToServer]),
 * and local cleanup of old Sent sessions via [deleteSentExceptLast].
 */
interface ISessionRepository {

    /** Emits the most-recent session. Errors are wrapped in [Result.failure]. */
    fun observeLast(): Flow<Result<Session?>>

    /** Returns the most-recent session snapshot, or a failure if the query fails. */
    suspend fun getLast(): Result<Session?>

    /** Returns the sessions pending to be sent to the server. */
    suspend fun getPendingSend(): Result<List<Session>>

    /** Creates a new session with the given UUID. */
    suspend fun create(uuid: String, startedAt: Long): Result<Session>

    /** Marks the session as finalized with [endedAt] timestamp. */
    suspend fun finalize(uuid: String, endedAt: Long): Result<Unit>

    /** Marks the session as sent to the server. */
    suspend fun markSentToServer(uuid: String): Result<Unit>

    /** Retrieves a session by [uuid], or a failure if not found or the query fails. */
    suspend fun getByUuid(uuid: String): Result<Session?>

    /** Sends [session] with its [results] to the server. */
    suspend fun sendToServer(session: Session, results: List<EndPointSessionResult>): Result<Unit>

    /** Removes the session with [uuid], or a failure if it fails. */
    suspend fun delete(uuid: String): Result<Unit>

    /**
     * Deletes the Sent sessions except the most-recent ones.
     * Returns the number of sessions deleted.
     */
    suspend fun deleteSentExceptLast(): Result<Int>
}
