package com.cyvanor.cloudservices.utils

/**
 * Failure due to missing permission.
 *
 * @property msg optional message describing the failure
 */
class MissingPermissionFailure(msg: String? = null) : Failure(msg)
