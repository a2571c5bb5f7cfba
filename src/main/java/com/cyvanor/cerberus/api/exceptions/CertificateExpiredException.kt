/*
 * Data-class exception whose required message also goes to Exception's constructor.
 */
package com.cyvanor.cerberus.api.exceptions

data class CertificateExpiredException(override val message: String) : Exception(message)
