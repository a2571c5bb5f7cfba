/*
 * Registers the session and app-config use cases in a Koin module; factory builds a new instance
 * on each request, and every get() resolves a repository by its parameter type at that moment, so
 * those repositories must be defined in another loaded module.
 */
package com.cyvanor.cloudservices.di

import com.cyvanor.cloudservices.domain.usecases.FetchAppConfigUseCase
import com.cyvanor.cloudservices.domain.usecases.GetAppConfigUseCase
import com.cyvanor.cloudservices.domain.usecases.GetLastSessionWithResultsUseCase
import com.cyvanor.cloudservices.domain.usecases.RunSessionUseCase
import com.cyvanor.cloudservices.domain.usecases.SendPendingSessionsToServerUseCase
import org.koin.dsl.module

val domainModule = module {
    // Use cases for App Config
    factory { GetAppConfigUseCase(appConfigRepository = get()) }
    factory { FetchAppConfigUseCase(appConfigRepository = get()) }
    // Use cases for Sessions
    factory { GetLastSessionWithResultsUseCase(sessionRepository = get(), endPointSessionRepository = get()) }
    // Only this use case takes all three repositories.
    factory {
        RunSessionUseCase(
            appConfigRepository = get(),
            sessionRepository = get(),
            endPointSessionRepository = get()
        )
    }
    factory { SendPendingSessionsToServerUseCase(sessionRepository = get(), endPointSessionRepository = get()) }
}
