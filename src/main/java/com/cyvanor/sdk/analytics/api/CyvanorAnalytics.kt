/*
 * Defines an analytics client contract and the builder that creates it. The builder holds settings
 * that start at defaults. Each setter overwrites one setting and returns the same builder, so
 * calls can be chained. build passes the current values to CyvanorAnalyticsImpl. Callers then use
 * the suspend functions awaitInit, sendLog and sendMetric, and finally release.
 */
package com.cyvanor.sdk.analytics.api

import android.app.Application
import com.cyvanor.sdk.analytics.internal.CyvanorAnalyticsImpl
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

interface CyvanorAnalytics {

    /**
     * Each build call creates a new instance from the values set at that moment, so one builder
     * can produce several clients with different settings.
     */
    class Builder(private val application: Application) {
        private var maxCacheSizeInBytes = DEFAULT_CACHE_SIZE_IN_BYTES
        private var url = ""
        private var properties = mapOf<String, String>()
        private var alias = DEFAULT_ALIAS
        private var enabled = true
        private var metricExportPeriod: Duration = 1.toDuration(DurationUnit.MINUTES)
        /**
         * Both stay null unless set, and null is passed through to the implementation unchanged.
         */
        private var sslContext: SSLContext? = null
        private var trustManager: X509TrustManager? = null


        fun setEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun setAlias(alias: String): Builder {
            this.alias = alias
            return this
        }

        fun setProperties(properties: Map<String, String>): Builder {
            this.properties = properties
            return this
        }

        fun setMaxCacheSizeInBytes(maxCacheSizeInBytes: Int): Builder {
            this.maxCacheSizeInBytes = maxCacheSizeInBytes
            return this
        }

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setSslContext(sslContext:SSLContext):Builder {
            this.sslContext = sslContext
            return this
        }

        fun setTrustManager(trustManager: X509TrustManager): Builder {
            this.trustManager = trustManager
            return this
        }

        fun setMetricExportPeriod(metricExportPeriod: Duration): Builder {
            this.metricExportPeriod = metricExportPeriod
            return this
        }

        /**
         * Argument order must match the CyvanorAnalyticsImpl constructor, which takes alias before
         * metricExportPeriod, not the order the fields are declared.
         */
        fun build(): CyvanorAnalytics {
            return CyvanorAnalyticsImpl(
                application,
                alias,
                metricExportPeriod,
                maxCacheSizeInBytes,
                url,
                properties,
                enabled,
                sslContext,
                trustManager
            )
        }
    }

    suspend fun awaitInit(): Result<Unit>
    fun release()

    /**
     * severity defaults to INFO and properties to an empty map, so a call with only the three
     * strings is valid.
     */
    suspend fun sendLog(
        scopeName: String,
        logName: String,
        message: String,
        severity: EventSeverity = EventSeverity.INFO,
        properties: Map<String, String> = emptyMap(),
    )

    suspend fun sendMetric(scopeName: String, metric: Metric)

    companion object {
        // Used by the builder when setAlias is never called.
        const val DEFAULT_ALIAS = "ANALYTICS_ATTESTATION_KEY"

        private const val DEFAULT_CACHE_SIZE_IN_BYTES = 10383360

        @Suppress("SpellCheckingInspection")
        const val VERSION = "1.0.6"
    }
}
