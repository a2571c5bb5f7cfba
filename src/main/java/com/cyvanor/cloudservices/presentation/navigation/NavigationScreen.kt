/*
 * Defines the serializable Session and Info navigation keys and maps each one to a title string
 * resource and a filled Material icon.
 */
package com.cyvanor.cloudservices.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation3.runtime.NavKey
import com.cyvanor.cloudservices.R
import kotlinx.serialization.Serializable

sealed class NavigationScreen : NavKey {
    @Serializable
    data object Session : NavigationScreen()

    @Serializable
    data object Info : NavigationScreen()
}

/**
 * Each when lists every subclass of the sealed class, so a new screen will not compile until it
 * gets a branch here and in icon.
 */
fun NavigationScreen.titleResId(): Int = when (this) {
    NavigationScreen.Session -> R.string.session
    NavigationScreen.Info -> R.string.info
}

fun NavigationScreen.icon(): ImageVector = when (this) {
    NavigationScreen.Session -> Icons.Filled.Sensors
    NavigationScreen.Info -> Icons.Filled.Info
}
