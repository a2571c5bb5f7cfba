/*
 * Holds a mapped config or an error message; either may be null.
 */
package com.cyvanor.cloudservices.presentation.components.info

data class InfoUiState(
    val config: AppConfigUiItem? = null,
    val error: String? = null,
)
