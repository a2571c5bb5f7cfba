/*
 * Stores session records and reports a session's endpoint results to analytics. Sessions are
 * created with a start time, then finalize, markSentToServer and delete act on them by uuid. The
 * list and cleanup queries are delegated to SessionDao as they stand. Every DAO call is wrapped so
 * its errors surface as DatabaseFailure. sendToServer flattens the results into a string map for
 * CyvanorAnalytics.sendLog and reports ServerSyncFailure when analytics is absent or anything in
 * the send throws.
 */
package com.cyvanor.cloudservices.data.repositories

import com.cyvanor.cloudservices.data.Constants
import com.cyvanor.cloudservices.data.database.dao.SessionDao
import com.cyvanor.cloudservices.data.database.entities.SessionEntity
import com.cyvanor.cloudservices.data.database.entities.toDomain
import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.Session
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.utils.DatabaseFailure
import com.cyvanor.cloudservices.utils.ServerSyncFailure
import com.cyvanor.sdk.analytics.api.EventSeverity
import com.cyvanor.sdk.analytics.api.CyvanorAnalytics
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import timber.log.Timber


/**
 * Scope name passed as the first argument of sendLog.
 */
private const val OTEL_SCOPE = "cloud-services"

/**
 * Implementation of [ISessionRepository] backed by [SessionDao], reporting
 * session results through [CyvanorAnalytics].
 *
 * Failures are wrapped in [Result.failure] instead of being thrown.
 * [observeLast] emits a [Result.failure] and completes if the underlying flow fails.
 *
 * @param sessionDao DAO for session persistence.
 */
internal class SessionRepository(
    private val sessionDao: SessionDao,
    private val analytics: CyvanorAnalytics?,
) : ISessionRepository {

    override suspend fun create(uuid: String, startedAt: Long): Result<Session> {
        Timber.d("create uuid=$uuid")
        return try {
            // The two trailing fields start as null and false. The returned Session is mapped from
            // this same entity rather than read back from the DAO.
            val entity = SessionEntity(uuid, startedAt, null, false)
            sessionDao.insert(entity)
            Result.success(entity.toDomain())
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun getByUuid(uuid: String): Result<Session?> {
        Timber.d("getByUuid uuid=$uuid")
        return try {
            Result.success(sessionDao.getByUuid(uuid)?.toDomain())
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun getLast(): Result<Session?> {
        Timber.d("getLast")
        return try {
            Result.success(sessionDao.getLast()?.toDomain())
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun getPendingSend(): Result<List<Session>> {
        Timber.d("getPendingSend")
        return try {
            val entities = sessionDao.getPendingSend()
            val result = mutableListOf<Session>()
            for (entity in entities) {
                result.add(entity.toDomain())
            }
            Result.success(result)
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun finalize(uuid: String, endedAt: Long): Result<Unit> {
        Timber.d("finalize uuid=$uuid")
        return try {
            sessionDao.finalize(uuid, endedAt)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun markSentToServer(uuid: String): Result<Unit> {
        Timber.d("markSentToServer uuid=$uuid")
        return try {
            sessionDao.markSentToServer(uuid)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun delete(uuid: String): Result<Unit> {
        Timber.d("delete uuid=$uuid")
        return try {
            sessionDao.delete(uuid)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun deleteSentExceptLast(): Result<Int> {
        Timber.d("deleteSentExceptLast")
        return try {
            Result.success(sessionDao.deleteSentExceptLast())
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override fun observeLast(): Flow<Result<Session?>> {
        // catch only sees exceptions from upstream, meaning the DAO flow and the map. After
        // emitting the failure the flow completes, so a collector must subscribe again to keep
        // observing.
        return sessionDao.observeLast()
            .map { entity -> Result.success(entity?.toDomain()) }
            .catch { e -> emit(Result.failure(DatabaseFailure(e.message))) }
    }

    override suspend fun sendToServer(
        session: Session,
        results: List<EndPointSessionResult>,
    ): Result<Unit> {
        Timber.d("sendToServer uuid=${session.uuid}")
        // Checked before the try, so this failure carries a fixed message rather than a caught
        // exception.
        if (analytics == null)
            return Result.failure(ServerSyncFailure("Analytics unavailable (requires API 26+)"))
        return try {
            // all on an empty list is true, so a session with no results reports all_passed "1"
            // and adds no per-host keys.
            val allPassed = results.all { it.success }
            val data = mutableMapOf<String, String>()
            data["session"] = session.uuid
            data["all_passed"] = if (allPassed) "1" else "0"

            if (!allPassed) {
                // One key per host, value is a JSON array of all results for that host.
                val byHost = results.groupBy { it.host }
                for ((host, hostResults) in byHost) {
                    data[host] = buildJsonArray {
                        for (r in hostResults) {
                            add(buildJsonObject {
                                put("ip", r.ip)
                                put("port", r.port)
                                put("protocol", r.protocol.name)
                                put("success", r.success)
                                // response_ms and error are left out of the object when null
                                // rather than written as null.
                                r.responseTime?.let { put("response_ms", it.inWholeMilliseconds) }
                                r.errorMessage?.let { put("error", it) }
                            })
                        }
                    }.toString()
                }
            }

            // While MOCK_OTEL_SEND is on, the record is only logged and the send counts as done.
            if (Constants.MOCK_OTEL_SEND) Timber.d("sendToServer mocked: $data")
            else analytics.sendLog(
                OTEL_SCOPE,
                "session_result",
                "new session result available",
                if (allPassed) EventSeverity.INFO else EventSeverity.WARN,
                data
            )
            // Success only means sendLog returned without throwing, or that the send was mocked.
            Result.success(Unit)
        } catch (e: Throwable) {
            // Catching Throwable rather than Exception makes errors from building the JSON or from
            // sendLog all end as ServerSyncFailure.
            Result.failure(ServerSyncFailure(e.message))
        }
    }
}
