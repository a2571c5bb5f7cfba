/*
 * Draws a small green dot whose radius grows and shrinks without end. An infinite transition
 * produces an animated scale value, and a Canvas reads it on each draw.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.cyvanor.cloudservices.presentation.theme.Green
import com.cyvanor.cloudservices.presentation.theme.MainTheme

@Composable
fun PulsingDot() {
    val transition = rememberInfiniteTransition(label = "dot")
    // Scale runs from 0.6 to 1.4 over 700 ms and then reverses back, so one full pulse takes 1400
    // ms.
    val scale by transition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.4f,
        animationSpec = infiniteRepeatable(
            tween(700),
            RepeatMode.Reverse
        ),
        label = "scale"
    )
    Canvas(
        modifier = Modifier.size(14.dp)
    ) {
        // Radius is half the 14 dp side times scale, so it is 7 dp at 1.0, 4.2 dp at 0.6 and 9.8
        // dp at 1.4.
        drawCircle(
            color = Green,
            radius = size.minDimension / 2f * scale
        )
    }
}

/**
 * Shows the dot inside MainTheme in both light and dark previews.
 */
@PreviewLightDark
@Composable
private fun PulsingDotPreview() {
    MainTheme {
        PulsingDot()
    }
}
