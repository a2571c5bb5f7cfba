/*
 * Holds two composable lambdas, each showing a fixed screen for its navigation entry and ignoring
 * the entry value passed in.
 */
package com.cyvanor.cloudservices.presentation.navigation

import androidx.compose.runtime.Composable
import com.cyvanor.cloudservices.presentation.components.info.InfoScreen
import com.cyvanor.cloudservices.presentation.components.session.SessionScreen

object ComposableSingletonsNavDisplay {
    /**
     * Kept as object fields, so every caller shares one lambda instance.
     */
    internal val sessionEntry: @Composable (NavigationScreen.Session) -> Unit = {
        SessionScreen()
    }

    internal val infoEntry: @Composable (NavigationScreen.Info) -> Unit = {
        InfoScreen()
    }
}
