package com.cyvanor.cloudservices.utils

/**
 * Failure due to DNS resolution error
 *
 * @property msg optional message describing the failure
 */
class DnsResolutionFailure(msg: String? = null) : Failure(msg)
