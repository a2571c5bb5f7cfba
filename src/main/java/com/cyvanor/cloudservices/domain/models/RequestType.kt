package com.cyvanor.cloudservices.domain.models

/**
 * HTTP method used for the connection attempt.
 */
enum class RequestType { GET, POST }
