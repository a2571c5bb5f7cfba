package com.cyvanor.cloudservices.domain.repositories

import com.cyvanor.cloudservices.domain.models.AttemptResult
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.ResolvedEndPoint
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow

/**
 * Domain interface for resolving endpoints and persisting per-session connectivity results.
 *
 * - [resolveIpAddresses]: resolves the IP addresses of an [EndPoint].
 * - [checkConnectivity]: checks connectivity to one resolved endpoint within the given timeout.
 * - [save]: persists an [EndPointSessionResult].
 * [resolveIpAddresses] and [checkConnectivity] return [Result]; [save] returns [Result]
 * (Success(Unit) on success, Failure on error).
 */
interface IEndPointSessionRepository {
    /**
     * One endpoint may yield several resolved entries, and checkConnectivity takes a single one,
     * so each is checked separately.
     */
    suspend fun resolveIpAddresses(endpoint: EndPoint): Result<List<ResolvedEndPoint>>
    suspend fun checkConnectivity(
        resolvedEndPoint: ResolvedEndPoint,
        timeout: Duration
    ): Result<AttemptResult>
    suspend fun save(result: EndPointSessionResult): Result<Unit>
    /**
     * Returns one snapshot, unlike observeBySessionUuid, which keeps emitting as results change.
     */
    suspend fun getBySessionUuid(sessionUuid: String): Result<List<EndPointSessionResult>>

    /** Reactive stream of session results for [sessionUuid]. */
    fun observeBySessionUuid(sessionUuid: String): Flow<List<EndPointSessionResult>>
}
