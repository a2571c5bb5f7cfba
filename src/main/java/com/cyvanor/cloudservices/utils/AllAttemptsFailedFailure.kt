package com.cyvanor.cloudservices.utils

/**
 * Failure when all attempts have been exhausted.
 *
 * @property attempts the number of attempts that were made
 */
class AllAttemptsFailedFailure(val attempts: Int) : Failure("All $attempts attempts failed")
