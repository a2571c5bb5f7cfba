/*
 * Runs one measurement session as a cold flow that reports each step as a Result of
 * SessionProgress, so every new collection starts a new session. It loads the stored app config,
 * creates a session record, and then checks each configured endpoint in order. For each endpoint
 * it resolves the host to IP addresses, checks each address with retries, saves one result per
 * address, and emits that result. After all endpoints it finalizes the session and emits the
 * reloaded record. Setup failures end the flow early, while per-result save failures are emitted
 * and the session continues.
 */
package com.cyvanor.cloudservices.domain.usecases

import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.AttemptResult
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.ResolvedEndPoint
import com.cyvanor.cloudservices.domain.models.Session
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import com.cyvanor.cloudservices.domain.models.SessionProgress
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.utils.AllAttemptsFailedFailure
import com.cyvanor.cloudservices.utils.ConnectivityFailure
import com.cyvanor.cloudservices.utils.DatabaseFailure
import com.cyvanor.cloudservices.utils.DnsResolutionFailure
import com.cyvanor.cloudservices.utils.NoAppConfigFailure
import com.cyvanor.cloudservices.utils.NoEndpointsConfiguredFailure
import com.cyvanor.cloudservices.utils.PortUnreachableFailure
import com.cyvanor.cloudservices.utils.UnexpectedNtpModeFailure
import com.cyvanor.cloudservices.utils.UnexpectedStatusCodeFailure
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class RunSessionUseCase(
    private val appConfigRepository: IAppConfigRepository,
    private val sessionRepository: ISessionRepository,
    private val endPointSessionRepository: IEndPointSessionRepository,
) {

    operator fun invoke(): Flow<Result<SessionProgress>> = flow {
        Timber.d("RunSessionUseCase invoked")

        // Only the first value of the stored-config flow is read. A thrown exception becomes a
        // failure emission and ends the flow before any session is created.
        val config = runCatching { appConfigRepository.getStored().first() }
            .getOrElse {
                emit(Result.failure(it))
                return@flow
            }

        if (config == null) {
            Timber.w("No AppConfig defined yet, skipping session")
            emit(Result.failure(NoAppConfigFailure()))
            return@flow
        }

        if (config.endpoints.isEmpty()) {
            Timber.w("AppConfig has no endpoints configured, skipping session")
            emit(Result.failure(NoEndpointsConfiguredFailure()))
            return@flow
        }

        // The session row exists before any endpoint runs, so every saved result can refer to its
        // uuid.
        val session: Session = sessionRepository
            .create(
                uuid = UUID.randomUUID().toString(),
                startedAt = System.currentTimeMillis(),
            )
            .getOrElse {
                // The return is allowed here because getOrElse is inline, so it leaves the whole
                // flow builder.
                emit(Result.failure(it))
                return@flow
            }

        Timber.d("Session ${session.uuid} created")
        emit(Result.success(SessionProgress.SessionStarted(session)))

        // Endpoints run one after another in config order, so the total time grows with endpoints,
        // addresses, retries and delays.
        config.endpoints.forEach { endpoint ->
            runEndpoint(this, endpoint, session.uuid, config)
        }

        // The finish time is stamped only after every endpoint has been processed.
        sessionRepository.finalize(session.uuid, System.currentTimeMillis())
            .getOrElse {
                emit(Result.failure(it))
                return@flow
            }

        // Because onFailure emits and then returns, getOrThrow is only reached on success. A
        // successful lookup can still yield null, which is handled below.
        val finalSession = sessionRepository.getByUuid(session.uuid)
            .onFailure {
                emit(Result.failure(it))
                return@flow
            }
            .getOrThrow()
        // The session is reread rather than reused, so the completed event carries the state
        // stored by finalize.
        if (finalSession != null) {
            emit(Result.success(SessionProgress.SessionCompleted(finalSession)))
        } else {
            emit(Result.failure(DatabaseFailure("Session ${session.uuid} not found")))
        }
    }

    private suspend fun runEndpoint(
        collector: FlowCollector<Result<SessionProgress>>,
        endpoint: EndPoint,
        sessionUuid: String,
        config: AppConfig,
    ) {
        Timber.d("Run session for endpoint ${endpoint.id}")
        // A failed lookup and a successful empty lookup are both treated as a DNS failure below.
        val resolution = endPointSessionRepository.resolveIpAddresses(endpoint)
        val ips = resolution
            .getOrNull()
            ?.takeIf { it.isNotEmpty() }
        if (ips == null) {
            val error = resolution.exceptionOrNull()
            // For an empty but successful lookup there is no exception, so the fallback failure's
            // message is used.
            val message = error?.message ?: DnsResolutionFailure("No IP address resolved for ${endpoint.host}").message
            Timber.w("DNS resolution failed or empty for endpoint ${endpoint.id}: $message")
            // Exactly one failed result is saved for the endpoint, with the host name standing in
            // for the IP since no address exists.
            recordResult(collector, EndPointSessionResult(
                sessionUuid = sessionUuid,
                endpointId = endpoint.id,
                host = endpoint.host,
                ip = endpoint.host,
                protocol = endpoint.protocol,
                port = endpoint.port,
                success = false,
                responseTime = null,
                httpStatusCode = null,
                errorMessage = message,
                errorReason = SessionFailureReason.DnsResolution,
                timestamp = System.currentTimeMillis(),
            ))
            return
        }

        // Each resolved address gets its own check and its own saved result, so an endpoint
        // resolving to 2 addresses yields 2 records.
        for (resolvedEndPoint in ips) {
            Timber.d("Run session for endpoint ${endpoint.id} and ip ${resolvedEndPoint.ip}")
            val result = checkIp(resolvedEndPoint, config)
            Timber.d("Session result for endpoint ${endpoint.id}: ${result.isSuccess}")

            val endPointSessionResult = EndPointSessionResult(
                sessionUuid = sessionUuid,
                endpointId = resolvedEndPoint.endPoint.id,
                host = resolvedEndPoint.endPoint.host,
                ip = resolvedEndPoint.ip,
                protocol = resolvedEndPoint.endPoint.protocol,
                port = resolvedEndPoint.endPoint.port,
                success = result.isSuccess,
                responseTime = result.getOrNull()?.responseTime,
                httpStatusCode = result.getOrNull()?.httpStatusCode,
                errorMessage = result.exceptionOrNull()?.message,
                errorReason = result.exceptionOrNull().toSessionFailureReason(),
                timestamp = result.getOrNull()?.timestamp ?: System.currentTimeMillis(),
            )

            recordResult(collector, endPointSessionResult)
        }
    }

    /**
     * When picks the first matching branch, so a failure matching more than one type maps to the
     * earlier reason. A null throwable, meaning success, yields no reason.
     */
    private fun Throwable?.toSessionFailureReason(): SessionFailureReason? = when (this) {
        null -> null
        is UnexpectedStatusCodeFailure -> SessionFailureReason.UnexpectedStatusCode(expected, actual)
        is UnexpectedNtpModeFailure -> SessionFailureReason.UnexpectedNtpMode(mode)
        is PortUnreachableFailure -> SessionFailureReason.PortUnreachable
        is AllAttemptsFailedFailure -> SessionFailureReason.AllAttemptsFailed(attempts)
        is DnsResolutionFailure -> SessionFailureReason.DnsResolution
        is ConnectivityFailure -> SessionFailureReason.Connection
        else -> SessionFailureReason.Unknown
    }

    private suspend fun recordResult(
        collector: FlowCollector<Result<SessionProgress>>,
        endPointSessionResult: EndPointSessionResult,
    ) {
        // ResultRecorded is emitted only after the save succeeds. A save failure is emitted as a
        // failure without stopping the caller's loop.
        endPointSessionRepository.save(endPointSessionResult)
            .onSuccess {
                collector.emit(Result.success(SessionProgress.ResultRecorded(endPointSessionResult)))
            }
            .onFailure {
                collector.emit(Result.failure(it))
            }
    }

    private suspend fun checkIp(
        resolvedEndPoint: ResolvedEndPoint,
        config: AppConfig,
    ): Result<AttemptResult> {
        // If retries is zero or negative, no check runs and the result is an immediate
        // AllAttemptsFailedFailure. Otherwise a failed check reports the last attempt's failure.
        var lastFailure: Result<AttemptResult>? = null
        // With retries = 3 this makes up to 3 connectivity checks and waits retryDelay twice,
        // returning at the first success.
        repeat(config.retries) { attempt ->
            val result = endPointSessionRepository.checkConnectivity(
                resolvedEndPoint,
                config.timeout,
            )
            // This is a non-local return from checkIp, which is allowed because repeat is inline,
            // and it skips the remaining attempts and delays.
            if (result.isSuccess) return result
            lastFailure = result

            // No delay after the last attempt
            if (attempt < config.retries - 1) {
                delay(config.retryDelay)
            }
        }
        // LastFailure is set whenever at least one attempt ran and none succeeded, so the fallback
        // applies only when the loop never ran.
        return lastFailure ?: Result.failure(AllAttemptsFailedFailure(config.retries))
    }
}
