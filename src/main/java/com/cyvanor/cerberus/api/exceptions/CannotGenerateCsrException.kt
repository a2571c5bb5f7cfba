/*
 * Data-class exception carrying a required cause, also passed to Exception.
 */
package com.cyvanor.cerberus.api.exceptions

data class CannotGenerateCsrException(override val cause: Throwable) : Exception(cause)
