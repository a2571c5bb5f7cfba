/*
 * Singleton exception without message or cause; each throw reuses one instance.
 */
package com.cyvanor.cerberus.api.exceptions

object CannotGenerateKeyPairException : Exception()
