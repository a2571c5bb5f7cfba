package com.cyvanor.cloudservices.utils

/**
 * Failure due to host unreachability.
 *
 * @property msg optional message describing the failure
 */
class ConnectivityFailure(msg: String? = null) : Failure(msg)
