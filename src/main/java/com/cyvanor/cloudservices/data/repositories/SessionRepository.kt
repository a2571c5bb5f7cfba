package com.cyvanor.cloudservices.data.repositories

private const val OTEL_SCOPE = "cloud-services"
