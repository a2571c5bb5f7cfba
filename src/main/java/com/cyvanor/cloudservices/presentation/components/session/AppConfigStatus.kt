/*
 * Three distinct states with no fields or behavior of their own.
 */
package com.cyvanor.cloudservices.presentation.components.session

enum class AppConfigStatus { DEFINED, NOT_DEFINED, NO_ENDPOINTS }
