package com.cyvanor.cerberus.api.exceptions

/**
 * Thrown when the certificate chain and private key could not be deleted from the keystore
 */
data class CannotClearCertificateException(override val cause: Throwable) : Exception(cause)
