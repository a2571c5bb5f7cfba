/*
 * Holds the splash flag that MainActivity checks, and sets it to false after a fixed three-second
 * delay that starts when the view model is created.
 */
package com.cyvanor.cloudservices.presentation.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvanor.cloudservices.utils.IDispatchersProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel(dispatchersProvider: IDispatchersProvider) : ViewModel() {
    companion object {
        private const val SPLASH_SCREEN_DELAY = 3000L
    }

    private val _splashLoading = MutableStateFlow(true)
    val splashLoading: StateFlow<Boolean> = _splashLoading.asStateFlow()

    /**
     * Launched in viewModelScope, so clearing the view model before the delay ends cancels the job
     * and leaves the flag true.
     */
    init {
        viewModelScope.launch(dispatchersProvider.io) {
            delay(SPLASH_SCREEN_DELAY)
            _splashLoading.value = false
        }
    }
}
