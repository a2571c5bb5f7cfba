package com.cyvanor.cloudservices.utils

/**
 * Failure linked to an unexpected HTTP status code.
 *
 * @property expected the expected HTTP status code
 * @property actual   the actual HTTP status code received
 */
class UnexpectedStatusCodeFailure(val expected: Int, val actual: Int) : Failure("Expected HTTP $expected, got $actual")
