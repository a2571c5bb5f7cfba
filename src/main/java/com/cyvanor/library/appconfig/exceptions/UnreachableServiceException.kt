package com.cyvanor.library.appconfig.exceptions

/**
 * Error thrown in [AppConfigManager.ResultAppConfigCallback.onError]
 *
 * Thrown when the service dispatcher is not found and therefor
 * does not have access to it.
 *
 * @constructor message an error message associated with it.
 */
class UnreachableServiceException(message: String) : Exception(message)
