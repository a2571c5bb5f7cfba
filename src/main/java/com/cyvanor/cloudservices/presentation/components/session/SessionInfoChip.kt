/*
 * Draws a compact label chip: a surface with small shape and the secondary container colour,
 * holding a row with a 14 dp icon followed by the label text. The icon and text both use the
 * matching on-container colour so they contrast with the chip background. The preview renders it
 * with a star icon under MainTheme.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyvanor.cloudservices.presentation.theme.MainTheme

/** Small label chip — icon + text on secondary container. */
@Composable
fun SessionInfoChip(icon: ImageVector, label: String) {
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.secondaryContainer
    ) {
        // The padding and the 6 dp gap set the chip size around its content, and since no width is
        // fixed, the chip grows with the label.
        Row(
            modifier              = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Icon(
                imageVector        = icon,
                contentDescription = null,
                modifier           = Modifier.size(14.dp),
                tint               = MaterialTheme.colorScheme.onSecondaryContainer
            )
            Text(
                text  = label,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}



@Preview(showBackground = true)
@Composable
private fun SessionInfoChipPreview() {
    MainTheme {
        // A short label keeps the preview showing the chip close to its minimum size.
        SessionInfoChip(icon = Icons.Filled.Star, label = "Chip")
    }
}
