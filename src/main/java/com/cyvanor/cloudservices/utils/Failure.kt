package com.cyvanor.cloudservices.utils

/**
 * Base class for failures.
 *
 * @property msg optional message describing the failure
 */
sealed class Failure(msg: String? = null) : Throwable(msg)
