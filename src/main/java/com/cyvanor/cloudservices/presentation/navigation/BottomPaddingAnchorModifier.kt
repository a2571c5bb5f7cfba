package com.cyvanor.cloudservices.presentation.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Adds bottom padding so that the content stays clear of the given anchors that
 * overlap it horizontally, plus a 16dp margin.
 */
@Composable
fun Modifier.bottomPaddingAnchor(
    coordinates: () -> LayoutCoordinates?,
    anchors: () -> List<Rect>
): Modifier {
    // Starts at 0dp and changes only after layout, so the first frame has no bottom padding.
    var bottomPad by remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    return this
        .onGloballyPositioned { layoutCoordinates ->
            val topBoundInParent = layoutCoordinates.boundsInRoot()
            val anchorsList = anchors()
            // Keeps anchors that overlap this layout horizontally in root space; an anchor whose
            // edge only touches counts as no overlap.
            val anchorsInWrapper = anchorsList.filter {
                it.left < topBoundInParent.right && it.right > topBoundInParent.left
            }
            // Largest distance from an anchor's top to the bottom of the reference layout
            val relevantTargetPixels = anchorsInWrapper
                .maxOfOrNull { rect ->
                    coordinates()?.let { (it.size.height - rect.top) } ?: 0f
                }
            // With no overlapping anchor or a null reference layout, only the 16dp margin remains.
            // Example: height 1000px, anchor top 900px, density 2 gives 100px = 50dp, so 66dp
            // padding.
            bottomPad = with(density) {
                (relevantTargetPixels ?: 0f).toDp() + 16.dp
            }
        }
        .padding(bottom = bottomPad)
}
