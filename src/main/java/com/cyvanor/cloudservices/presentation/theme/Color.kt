/*
 * Defines the app's fixed color constants, each fully opaque (alpha FF). Theme.kt maps a subset of
 * them onto Material 3 color roles.
 */
package com.cyvanor.cloudservices.presentation.theme

import androidx.compose.ui.graphics.Color

val White = Color(0xFFFFFFFF)
val Black = Color(0xFF000000)
val Green = Color(0xFF00A95C)
val RadarGreen = Color(0xFFB2CF5E)
val LightGreen = Color(0xFF9CCF4E)
val Red = Color(0xFFC5192D)
val LightRed = Color(0xFFFFAAAA)
val DarkRed = Color(0xFF662222)
val Yellow = Color(0xFFFFCE15)
val LightYellow = Color(0xFFFFEE95)
val Blue = Color(0xFF5555FF)
val LightBlue = Color(0xFF9999FF)
val Gray = Color(0xFF777777)
val LightGray = Color(0xFFAAAAAA)
val DarkGray = Color(0xFF555555)


/**
 * Charcoal shades lighten as the suffix falls, from 0x12 per channel at 900 to 0x38 at 600.
 * Theme.kt assigns them to the background and surface-container levels.
 */
val Charcoal900 = Color(0xFF121212)
val Charcoal850 = Color(0xFF161616)
val Charcoal800 = Color(0xFF1C1C1C)
val Charcoal750 = Color(0xFF202020)
val Charcoal700 = Color(0xFF262626)
val Charcoal650 = Color(0xFF2E2E2E)
val Charcoal600 = Color(0xFF383838)

val OffWhite = Color(0xFFECECEC)
val Silver = Color(0xFFB0B0B0)
val Steel = Color(0xFF8A8A8A)
val SteelDark = Color(0xFF333333)
