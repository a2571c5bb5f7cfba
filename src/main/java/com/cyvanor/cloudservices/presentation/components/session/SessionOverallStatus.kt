package com.cyvanor.cloudservices.presentation.components.session

/**
 * This enum is private, so only code in this file can use these values.
 */
private enum class SessionOverallStatus { NONE, OK, WARN, KO }
