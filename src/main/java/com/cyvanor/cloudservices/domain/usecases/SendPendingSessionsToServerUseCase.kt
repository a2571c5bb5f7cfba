package com.cyvanor.cloudservices.domain.usecases

import com.cyvanor.cloudservices.domain.models.Session
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.utils.ServerSyncFailure
import timber.log.Timber

/**
 * Sends every pending session to the server along with its end points, marking each
 * successfully sent session as sent. Once all sessions are processed, every sent session
 * except the last one is purged locally. Returns a [ServerSyncFailure] if any session
 * could not be sent.
 */
class SendPendingSessionsToServerUseCase(
    private val sessionRepository: ISessionRepository,
    private val endPointSessionRepository: IEndPointSessionRepository,
) {
    suspend operator fun invoke(): Result<Unit> {
        Timber.d("SendPendingSessionsToServerUseCase invoked")
        // If the pending list cannot be read, the use case returns that error at once and skips
        // the purge below.
        val pending = sessionRepository.getPendingSend()
            .getOrElse { return Result.failure(it) }

        var hadFailure = false
        for (session in pending) {
            // A session whose end points fail to load is never sent, counts as a failure, and the
            // loop moves on to the next session.
            val endPoints = endPointSessionRepository.getBySessionUuid(session.uuid).getOrElse {
                hadFailure = true
                continue
            }
            val sendResult = sessionRepository.sendToServer(session, endPoints)
            if (sendResult.isSuccess) {
                // Only a successful send marks the session as sent.
                sessionRepository.markSentToServer(session.uuid)
            }
            if (sendResult.isFailure) {
                hadFailure = true
            }
        }

        // The purge runs even after failures, and its own failure is only logged, so it never
        // changes the result.
        sessionRepository.deleteSentExceptLast()
            .onSuccess { if (it > 0) Timber.d("purged $it sent session(s)") }
            .onFailure { Timber.w("deleteSentExceptLast failed: ${it.message}") }

        return if (hadFailure) Result.failure(ServerSyncFailure()) else Result.success(Unit)
    }
}
