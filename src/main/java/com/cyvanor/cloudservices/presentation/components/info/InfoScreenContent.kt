package com.cyvanor.cloudservices.presentation.components.info

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyvanor.cloudservices.R

/**
 * The stored configuration: its timing values, then one card per endpoint; the error text when
 * reading it failed.
 */
@Composable
fun InfoScreenContent(state: InfoUiState) {
    val config = state.config
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { Text(stringResource(R.string.info), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = 16.dp)) }
        when {
            state.error != null -> item { Text(state.error, color = MaterialTheme.colorScheme.error) }
            config == null -> item { Text(stringResource(R.string.info_no_config)) }
            else -> {
                item { ConfigValue(stringResource(R.string.info_timeout), config.timeoutDisplay) }
                item { ConfigValue(stringResource(R.string.info_retries), config.retriesDisplay) }
                item { ConfigValue(stringResource(R.string.info_retry_delay), config.retryDelayDisplay) }
                item { ConfigValue(stringResource(R.string.info_interval), config.intervalDisplay) }
                item { Text(stringResource(R.string.info_endpoints), style = MaterialTheme.typography.titleMedium) }
                items(config.endpoints) { endpoint ->
                    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(endpoint.id, fontWeight = FontWeight.SemiBold)
                            Text("${endpoint.host}:${endpoint.port}")
                            Text("${endpoint.protocol.name} ${endpoint.requestType.name}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ConfigValue(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value)
    }
}
