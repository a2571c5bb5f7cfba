/*
 * Defines a closed family of immutable metric records, each carrying a name, one numeric value,
 * and an optional unit, description and string property map. The four Long and four Double classes
 * share the same fields and differ only in value type, so the subclass alone identifies the metric
 * kind. Because the class is sealed, a `when` over it can be exhaustive without an `else` branch.
 */
package com.cyvanor.sdk.analytics.api

sealed class Metric {
    abstract val name: String
    /**
     * Unit and description default to null in every subclass.
     */
    abstract val unit: String?
    abstract val description: String?
    abstract val properties: Map<String, String>

    /**
     * Generated equals and hashCode use all five constructor fields, so records with the same name
     * but different properties are unequal.
     */
    data class LongCounter(
        override val name: String,
        val value: Long,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()

    data class LongGauge(
        override val name: String,
        val value: Long,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()

    data class LongHistogram(
        override val name: String,
        val value: Long,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()

    data class LongUpDownCounter(
        override val name: String,
        val value: Long,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()

    /**
     * No validation is done, so NaN or infinite values are stored as given.
     */
    data class DoubleCounter(
        override val name: String,
        val value: Double,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()

    data class DoubleGauge(
        override val name: String,
        val value: Double,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()

    data class DoubleHistogram(
        override val name: String,
        val value: Double,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()

    /**
     * Adding another subclass makes existing exhaustive `when` expressions over Metric fail to
     * compile until they handle it.
     */
    data class DoubleUpDownCounter(
        override val name: String,
        val value: Double,
        override val unit: String? = null,
        override val description: String? = null,
        override val properties: Map<String, String> = emptyMap()
    ) : Metric()
}
