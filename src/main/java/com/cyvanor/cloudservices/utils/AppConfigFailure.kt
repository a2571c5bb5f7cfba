package com.cyvanor.cloudservices.utils

/**
 * Failure to retrieve the application configuration.
 *
 * @property msg optional message describing the failure
 */
class AppConfigFailure(msg: String? = null) : Failure(msg)
