/*
 * Draws centered placeholder messages for when there is nothing to list. A private layout stacks
 * an icon, a title and a subtitle. Three public composables each fill it with a fixed icon, two
 * string resources and a tint. The empty case uses the theme's outline color and both
 * configuration cases use the error color. Each preview wraps a public composable in MainTheme so
 * the MaterialTheme colors and type styles resolve.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlaylistRemove
import androidx.compose.material.icons.filled.SettingsSuggest
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyvanor.cloudservices.R
import com.cyvanor.cloudservices.presentation.theme.MainTheme

/**
 * Shared layout: the tint colors the icon and the title but not the subtitle.
 */
@Composable
private fun StateMessage(vector: ImageVector, title: String, subtitle: String, tint: Color) {
    // The full width plus center alignment centers the message horizontally, and the 48dp vertical
    // padding keeps space above and below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center
    ) {
        // spacedBy puts 8dp only between the icon, title and subtitle, not before the first or
        // after the last.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // With a null content description, accessibility services skip the icon, so the title
            // text carries the meaning.
            Icon(
                modifier = Modifier.size(48.dp),
                imageVector = vector,
                contentDescription = null,
                tint = tint
            )
            Text(text = title, color = tint, style = MaterialTheme.typography.bodyLarge)
            // The subtitle always uses onSurfaceVariant, so it stays muted even when the tint is
            // the error color.
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * This is the neutral case, tinted with outline rather than error.
 */
@Composable
fun EmptyState() {
    StateMessage(
        vector = Icons.Default.Wifi,
        title = stringResource(R.string.empty_state_title),
        subtitle = stringResource(R.string.empty_state_subtitle),
        tint = MaterialTheme.colorScheme.outline
    )
}

@Composable
fun NoAppConfigDefinedState() {
    StateMessage(
        vector = Icons.Default.SettingsSuggest,
        title = stringResource(R.string.no_app_config_title),
        subtitle = stringResource(R.string.no_app_config_subtitle),
        tint = MaterialTheme.colorScheme.error
    )
}

/**
 * This shares the error tint with NoAppConfigDefinedState and differs only in its icon and
 * strings.
 */
@Composable
fun NoEndpointsConfiguredState() {
    StateMessage(
        vector = Icons.Default.PlaylistRemove,
        title = stringResource(R.string.no_endpoints_configured_title),
        subtitle = stringResource(R.string.no_endpoints_configured_subtitle),
        tint = MaterialTheme.colorScheme.error
    )
}

@Preview(showBackground = true)
@Composable
private fun EmptyStatePreview() {
    MainTheme { EmptyState() }
}

@Preview(showBackground = true)
@Composable
private fun NoAppConfigDefinedStatePreview() {
    MainTheme { NoAppConfigDefinedState() }
}

@Preview(showBackground = true)
@Composable
private fun NoEndpointsConfiguredStatePreview() {
    MainTheme { NoEndpointsConfiguredState() }
}
