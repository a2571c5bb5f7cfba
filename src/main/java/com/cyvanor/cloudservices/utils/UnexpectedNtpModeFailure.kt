package com.cyvanor.cloudservices.utils

/**
 * Failure when the NTP response mode is unexpected.
 *
 * @property mode the unexpected NTP mode received
 */
class UnexpectedNtpModeFailure(val mode: Int) : Failure("Unexpected NTP mode in response: $mode")
