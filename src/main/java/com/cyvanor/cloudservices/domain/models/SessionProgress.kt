package com.cyvanor.cloudservices.domain.models

/**
 * Progress milestones of a running session.
 */
sealed class SessionProgress {
    /**
     * The session has started.
     *
     * @property session The started session.
     */
    data class SessionStarted(val session: Session) : SessionProgress()

    /**
     * An endpoint check produced a result.
     *
     * @property result The individual endpoint-check outcome.
     */
    data class ResultRecorded(val result: EndPointSessionResult) : SessionProgress()

    /**
     * The session has completed.
     *
     * @property session The completed session.
     */
    data class SessionCompleted(val session: Session) : SessionProgress()
}
