package com.cyvanor.library.appconfig.exceptions

/**
 * Error thrown in [AppConfigManager.ResultAppConfigCallback.onError]
 *
 * Thrown when no appconfig has been found on the current device
 * for the calling package.
 */
class NoAppConfigFoundException : Exception()
