/*
 * Data-class exception wrapping a required cause; equality compares that cause.
 */
package com.cyvanor.cerberus.api.exceptions

data class CannotSaveCertificateException(override val cause: Throwable) : Exception(cause)
