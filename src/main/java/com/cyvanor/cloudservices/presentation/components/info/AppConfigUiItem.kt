/*
 * Holds configuration values preformatted as display strings, plus a list of EndPointUiItem
 * entries.
 */
package com.cyvanor.cloudservices.presentation.components.info

data class AppConfigUiItem(
    val timeoutDisplay: String,
    val retriesDisplay: String,
    val retryDelayDisplay: String,
    val intervalDisplay: String,
    val endpoints: List<EndPointUiItem>
)
