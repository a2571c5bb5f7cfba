package com.cyvanor.cloudservices.utils

/**
 * Failure related to server synchronization.
 *
 * @property msg optional message describing the failure
 */
class ServerSyncFailure(msg: String? = null) : Failure(msg)
