package com.cyvanor.cloudservices.domain.models

/**
 * Captures the reason why a connectivity test failed.
 *
 * This is a **sealed class** rather than an enum because some variants
 * carry extra context - for example, [AllAttemptsFailed] carries
 * the number of attempts that were made.
 */
sealed class SessionFailureReason {

    /** Failure with no more specific reason. */
    data object Unknown : SessionFailureReason()

    /** Unexpected HTTP status code received from the endpoint. */
    data class UnexpectedStatusCode(
        val expected: Int,
        val actual: Int
    ) : SessionFailureReason()

    /** DNS could not resolve the endpoint's hostname. */
    data object DnsResolution : SessionFailureReason()

    /** The requested port could not be reached. */
    data object PortUnreachable : SessionFailureReason()

    /** Generic connection failure. */
    data object Connection : SessionFailureReason()

    /** All attempts failed. */
    data class AllAttemptsFailed(val attempts: Int) : SessionFailureReason()

    /** An NTP reply arrived with an unexpected mode. */
    data class UnexpectedNtpMode(val mode: Int) : SessionFailureReason()
}
