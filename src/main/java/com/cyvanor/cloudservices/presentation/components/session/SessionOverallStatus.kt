package com.cyvanor.cloudservices.presentation.components.session

/**
 * Overall grade of a session, worst endpoint first: KO, then WARN, then OK; NONE without results.
 */
enum class SessionOverallStatus { NONE, OK, WARN, KO }
