package com.cyvanor.cloudservices.domain.models

/**
 * Transport used for a connection attempt, with its scheme.
 */
enum class Protocol(val scheme: String) {
    HTTP("http"),
    HTTPS("https"),
    /**
     * Shares the "https" scheme with HTTPS, so scheme cannot identify the constant.
     */
    HTTPS_MTLS("https"),
    NTP("ntp"),
    UDP("udp"),
    TCP("tcp"),
    TCP_TLS("tcp-tls")
}
