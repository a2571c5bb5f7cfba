/*
 * Runs the app's Compose UI edge to edge with the system bars hidden, and holds the splash screen
 * until the view model's splashLoading value turns false.
 */
package com.cyvanor.cloudservices.presentation.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, as the splash screen library requires, so the splash is
        // set up before the activity's own setup.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hides the bars again on every insets pass, so bars shown by a swipe do not stay; the
        // view's default insets handling then runs.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            ViewCompat.onApplyWindowInsets(view, insets)
        }

        setContent {
            Famocoapp()
        }

        // Keep splash screen visible while loading is true
        splashScreen.setKeepOnScreenCondition {
            viewModel.splashLoading.value
        }
    }
}
