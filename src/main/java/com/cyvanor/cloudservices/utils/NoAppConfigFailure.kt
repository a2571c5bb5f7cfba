package com.cyvanor.cloudservices.utils

/**
 * Failure when no application configuration is found.
 *
 * @property msg message describing the failure, defaulting to "No AppConfig defined"
 */
class NoAppConfigFailure(msg: String? = "No AppConfig defined") : Failure(msg)
