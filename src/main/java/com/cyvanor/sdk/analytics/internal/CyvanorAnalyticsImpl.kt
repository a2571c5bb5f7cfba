/*
 * Turns each log or metric into an OTLP/HTTP JSON request and posts it on the IO dispatcher.
 * sendLog and sendMetric nest one record under one scope under one resource, filling attributes
 * through putResource and putAttributes. They then hand the tree to post, which appends the signal
 * path to url and throws on a non-2xx reply. One OkHttp client serves every call; after release,
 * each post on an enabled instance fails its check.
 */
package com.cyvanor.sdk.analytics.internal

import android.app.Application
import com.cyvanor.sdk.analytics.api.CyvanorAnalytics
import com.cyvanor.sdk.analytics.api.EventSeverity
import com.cyvanor.sdk.analytics.api.Metric
import java.io.IOException
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The [CyvanorAnalytics] the Builder builds: each log or metric is posted at once to the OTLP/HTTP
 * collector at [url] (JSON encoding), with the Builder's [properties] as resource attributes, over
 * the given SSL context and trust manager when both are set. Nothing is sent while disabled; a
 * failed post throws, so the caller can keep the data and retry. No cache is kept, so the alias,
 * export period and cache size have no effect.
 */
@Suppress("UNUSED_PARAMETER")
internal class CyvanorAnalyticsImpl(
    application: Application,
    alias: String,
    metricExportPeriod: Duration,
    maxCacheSizeInBytes: Int,
    private val url: String,
    private val properties: Map<String, String>,
    private val enabled: Boolean,
    sslContext: SSLContext?,
    trustManager: X509TrustManager?,
) : CyvanorAnalytics {

    /**
     * Built once; the custom socket factory is installed only when sslContext and trustManager are
     * both non-null, otherwise OkHttp's default TLS setup applies.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        if (sslContext != null && trustManager != null) sslSocketFactory(sslContext.socketFactory, trustManager)
    }.build()

    /**
     * Volatile so a release on another thread is seen; it is read only at the start of post, so a
     * request already past that check still runs.
     */
    @Volatile
    private var released = false

    /** Ready at once; fails only when the url is not a valid http(s) url. */
    override suspend fun awaitInit(): Result<Unit> = runCatching { url.toHttpUrl(); Unit }

    /**
     * Nothing resets released, so this is one-way: later posts on an enabled instance throw
     * IllegalStateException from the check in post.
     */
    override fun release() {
        released = true
        client.dispatcher.executorService.shutdown()
        client.connectionPool.evictAll()
    }

    override suspend fun sendLog(
        scopeName: String,
        logName: String,
        message: String,
        severity: EventSeverity,
        properties: Map<String, String>,
    ) = post("/v1/logs", buildJsonObject {
        putJsonArray("resourceLogs") {
            addJsonObject {
                putResource()
                putJsonArray("scopeLogs") {
                    addJsonObject {
                        putJsonObject("scope") { put("name", scopeName) }
                        putJsonArray("logRecords") {
                            addJsonObject {
                                put("timeUnixNano", nowNanos())
                                put("eventName", logName)
                                put("severityNumber", severityNumber(severity))
                                put("severityText", severity.name)
                                putJsonObject("body") { put("stringValue", message) }
                                // This is the sendLog parameter, which shadows the class field, so
                                // these are per-record attributes; the constructor's properties go
                                // on the resource through putResource.
                                putAttributes(properties)
                            }
                        }
                    }
                }
            }
        }
    })

    override suspend fun sendMetric(scopeName: String, metric: Metric) = post("/v1/metrics", buildJsonObject {
        putJsonArray("resourceMetrics") {
            addJsonObject {
                putResource()
                putJsonArray("scopeMetrics") {
                    addJsonObject {
                        putJsonObject("scope") { put("name", scopeName) }
                        putJsonArray("metrics") { add(metric.toJson()) }
                    }
                }
            }
        }
    })

    private suspend fun post(path: String, payload: JsonObject) {
        if (!enabled) return
        check(!released) { "Analytics released" }
        val request = Request.Builder()
            .url(url.trimEnd('/') + path)
            .post(payload.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // execute blocks its thread until the reply arrives.
        withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("OTLP export to $path failed: HTTP ${response.code}")
            }
        }
    }

    private fun JsonObjectBuilder.putResource() = putJsonObject("resource") { putAttributes(properties) }

    /**
     * Each entry becomes {key, value:{stringValue}}, so every attribute is sent as a string, in
     * the map's iteration order.
     */
    private fun JsonObjectBuilder.putAttributes(attributes: Map<String, String>) = putJsonArray("attributes") {
        attributes.forEach { (key, value) ->
            addJsonObject {
                put("key", key)
                putJsonObject("value") { put("stringValue", value) }
            }
        }
    }

    /** One data point; counters are monotonic sums, histograms a single recorded value. */
    private fun Metric.toJson(): JsonObject = buildJsonObject {
        put("name", name)
        unit?.let { put("unit", it) }
        description?.let { put("description", it) }
        // Exhaustive over the eight Metric subtypes; value keeps its Long or Double type, which
        // picks asInt or asDouble below.
        val (kind, value) = when (this@toJson) {
            is Metric.LongCounter -> "sum" to value
            is Metric.LongUpDownCounter -> "sum" to value
            is Metric.LongGauge -> "gauge" to value
            is Metric.LongHistogram -> "histogram" to value
            is Metric.DoubleCounter -> "sum" to value
            is Metric.DoubleUpDownCounter -> "sum" to value
            is Metric.DoubleGauge -> "gauge" to value
            is Metric.DoubleHistogram -> "histogram" to value
        }
        putJsonObject(kind) {
            // 2 is CUMULATIVE in the OTLP AggregationTemporality enum; gauges carry no
            // temporality.
            if (kind != "gauge") put("aggregationTemporality", 2)
            // Only the two plain counters are monotonic; up-down counters go out as non-monotonic
            // sums.
            if (kind == "sum") put("isMonotonic", this@toJson is Metric.LongCounter || this@toJson is Metric.DoubleCounter)
            putJsonArray("dataPoints") {
                addJsonObject {
                    put("timeUnixNano", nowNanos())
                    // One observation per point: value 42 gives count "1" and sum 42.0, with no
                    // buckets. OTLP JSON writes 64-bit integers as strings, hence the string
                    // count, asInt and timestamps.
                    if (kind == "histogram") {
                        put("count", "1")
                        put("sum", value.toDouble())
                    } else if (value is Long) {
                        put("asInt", value.toString())
                    } else {
                        put("asDouble", value.toDouble())
                    }
                    putAttributes(this@toJson.properties)
                }
            }
        }
    }

    /**
     * Millisecond wall-clock time scaled to nanoseconds, e.g. 1_700_000_000_123 ms gives
     * "1700000000123000000".
     */
    private fun nowNanos(): String = (System.currentTimeMillis() * 1_000_000).toString()

    /**
     * Each level maps to the lowest number of its OTLP severity range: DEBUG 5–8, INFO 9–12, WARN
     * 13–16, ERROR 17–20, FATAL 21–24.
     */
    private fun severityNumber(severity: EventSeverity): Int = when (severity) {
        EventSeverity.DEBUG -> 5
        EventSeverity.INFO -> 9
        EventSeverity.WARN -> 13
        EventSeverity.ERROR -> 17
        EventSeverity.FATAL -> 21
    }
}
