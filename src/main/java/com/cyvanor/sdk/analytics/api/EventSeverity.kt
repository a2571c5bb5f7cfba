/*
 * Severity levels a log event can carry through sendLog.
 */
package com.cyvanor.sdk.analytics.api

enum class EventSeverity { INFO, DEBUG, WARN, ERROR, FATAL }
