package com.cyvanor.cloudservices.presentation.navigation

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Sealed, so the when expressions over screens stay exhaustive without an else branch.
 */
sealed class NavigationScreen : NavKey {
    @Serializable
    data object Session : NavigationScreen()

    @Serializable
    data object Info : NavigationScreen()
}
