/*
 * Combines the most recent session with its endpoint results into one stream of Result values.
 * Each new session from observeLast cancels the previous inner lookup and starts a new one for
 * that session. Errors from either repository reach collectors as failure Results instead of being
 * thrown to them.
 */
package com.cyvanor.cloudservices.domain.usecases

import com.cyvanor.cloudservices.domain.models.SessionWithResults
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import timber.log.Timber

class GetLastSessionWithResultsUseCase(
    private val sessionRepository: ISessionRepository,
    private val endPointSessionRepository: IEndPointSessionRepository
) {

    operator fun invoke(): Flow<Result<SessionWithResults?>> {
        return sessionRepository.observeLast()
            .onStart {
                Timber.d("GetLastSessionWithResultsUseCase invoked")
            }.transformLatest { sessionResult ->
                val exception = sessionResult.exceptionOrNull()
                // A failed session lookup is forwarded as a failure, and no results lookup is
                // made.
                if (exception != null) {
                    emit(Result.failure(exception))
                } else {
                    val sessionValue = sessionResult.getOrNull()
                    if (sessionValue == null) {
                        // With no session stored, success(null) is emitted, so collectors can tell
                        // "nothing yet" apart from an error.
                        emit(Result.success(null))
                    } else {
                        // The inner catch ends only this session's results stream, while the outer
                        // flow keeps watching for newer sessions.
                        emitAll(endPointSessionRepository.observeBySessionUuid(sessionValue.uuid)
                            .map { lastResults ->
                                Result.success(SessionWithResults(sessionValue, lastResults))
                            }.catch { error ->
                                emit(Result.failure(error))
                            })
                    }
                }
            }.catch { error ->
                emit(Result.failure(error))
            }
    }
}
