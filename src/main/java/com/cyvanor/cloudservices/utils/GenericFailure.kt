package com.cyvanor.cloudservices.utils

/**
 * Generic failure not yet classified.
 *
 * @property msg optional message describing the failure
 */
class GenericFailure(msg: String? = null) : Failure(msg)
