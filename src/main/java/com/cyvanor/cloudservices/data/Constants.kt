package com.cyvanor.cloudservices.data

/**
 * Compile-time constants are inlined where used, so changing a flag takes effect only after
 * recompiling.
 */
object Constants {
    const val DATABASE_NAME = "app-database"
    /** When true, sending OTEL data is mocked. */
    const val MOCK_OTEL_SEND = false
    /** When true, the app uses the test flows file (cyvanor_flows.json). */
    const val USE_TEST_ENDPOINTS = false
    /** Filename of the test flows file. */
    const val TEST_ENDPOINTS_FILE_NAME = "cyvanor_flows.json"
}
