/*
 * Assembles the app's dark Material 3 theme by mapping the Color.kt constants onto color roles.
 * MaterialTheme receives these colors together with the typography and shapes values and exposes
 * them to the content lambda.
 */
package com.cyvanor.cloudservices.presentation.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Built with darkColorScheme, so any role not named here takes Material's dark default. Primary
 * and tertiary share the same green pair.
 */
private val AppColorScheme: ColorScheme = darkColorScheme(
    primary = Green,
    onPrimary = White,
    primaryContainer = LightGreen,
    onPrimaryContainer = Black,

    secondary = Yellow,
    onSecondary = Black,
    secondaryContainer = LightYellow,
    onSecondaryContainer = Black,

    tertiary = Green,
    onTertiary = White,
    tertiaryContainer = LightGreen,
    onTertiaryContainer = Black,

    background = Charcoal900,
    onBackground = OffWhite,

    surface = Charcoal900,
    onSurface = OffWhite,
    surfaceVariant = Charcoal600,
    onSurfaceVariant = Silver,

    error = Red,
    onError = White,
    errorContainer = LightRed,
    onErrorContainer = DarkRed,

    outline = Steel,
    outlineVariant = SteelDark,

    surfaceContainer = Charcoal750,
    surfaceContainerHigh = Charcoal700,
    surfaceContainerHighest = Charcoal650,
    surfaceContainerLow = Charcoal800,
    surfaceContainerLowest = Charcoal850
)

/**
 * Always passes AppColorScheme whatever the system dark-mode setting is, so content renders dark.
 */
@Composable
fun MainTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppColorScheme,
        typography = typography,
        shapes = shapes,
        content = content
    )
}
