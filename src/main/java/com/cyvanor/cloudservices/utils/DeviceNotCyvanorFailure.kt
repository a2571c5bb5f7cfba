package com.cyvanor.cloudservices.utils

/**
 * Failure related to the device configuration (if it is not a Cyvanor device).
 *
 * @property msg optional message describing the failure
 */
class DeviceNotCyvanorFailure(msg: String? = null) : Failure(msg)
