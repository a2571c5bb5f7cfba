package com.cyvanor.cloudservices.utils

/**
 * Failure related to database operations.
 *
 * @property msg optional message describing the failure
 */
class DatabaseFailure(msg: String? = null) : Failure(msg)
