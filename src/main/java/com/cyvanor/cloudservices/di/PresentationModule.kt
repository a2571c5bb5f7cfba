/*
 * Registers three ViewModels with Koin; viewModelOf takes a constructor reference and resolves
 * every constructor parameter with get(), so each parameter type must be defined in a loaded
 * module.
 */
package com.cyvanor.cloudservices.di

import com.cyvanor.cloudservices.presentation.activities.MainViewModel
import com.cyvanor.cloudservices.presentation.components.info.InfoViewModel
import com.cyvanor.cloudservices.presentation.components.session.SessionViewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module

val presentationModule = module {
    // ViewModel for the App
    viewModelOf(::MainViewModel)

    // ViewModels for sessions and info
    viewModelOf(::SessionViewModel)
    viewModelOf(::InfoViewModel)
}
