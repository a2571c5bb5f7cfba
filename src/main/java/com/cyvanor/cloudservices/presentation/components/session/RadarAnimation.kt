package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import com.cyvanor.cloudservices.presentation.theme.RadarGreen

/**
 * Radar shown while a session runs: three rings and a sweeping beam in the theme's RadarGreen.
 */
@Composable
fun RadarAnimation(modifier: Modifier = Modifier) {
    val sweep by rememberInfiniteTransition(label = "radar").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Restart),
        label = "sweep"
    )
    Canvas(modifier = modifier) {
        val radius = size.minDimension / 2
        for (ring in 1..3) {
            drawCircle(RadarGreen.copy(alpha = 0.5f), radius * ring / 3, style = Stroke(width = 2f))
        }
        drawArc(RadarGreen.copy(alpha = 0.35f), sweep, 60f, useCenter = true,
            topLeft = center.copy(x = center.x - radius, y = center.y - radius),
            size = androidx.compose.ui.geometry.Size(radius * 2, radius * 2))
    }
}
