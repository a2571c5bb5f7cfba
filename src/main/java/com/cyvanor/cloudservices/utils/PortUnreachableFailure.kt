package com.cyvanor.cloudservices.utils

/**
 * Failure due to port unreachability.
 *
 * @property msg optional message describing the failure
 */
class PortUnreachableFailure(msg: String? = null) : Failure(msg)
