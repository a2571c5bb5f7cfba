package com.cyvanor.cloudservices.utils

/**
 * Failure when no endpoints are configured in the application configuration.
 *
 * @property msg message describing the failure, defaulting to "No endpoints configured in AppConfig"
 */
class NoEndpointsConfiguredFailure(msg: String? = "No endpoints configured in AppConfig") : Failure(msg)
