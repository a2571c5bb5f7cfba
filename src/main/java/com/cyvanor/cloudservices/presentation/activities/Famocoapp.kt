package com.cyvanor.cloudservices.presentation.activities

import androidx.compose.runtime.Composable
import com.cyvanor.cloudservices.presentation.navigation.NavigationSuiteScaffold
import com.cyvanor.cloudservices.presentation.theme.MainTheme

/**
 * Root of the Compose UI: the app theme around the navigation scaffold.
 */
@Composable
fun Famocoapp() {
    MainTheme {
        NavigationSuiteScaffold()
    }
}
