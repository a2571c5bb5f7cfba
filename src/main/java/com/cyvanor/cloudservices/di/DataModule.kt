/*
 * Binds each repository as a Koin single under its domain interface, so callers asking for the
 * interface share one instance. Their constructor arguments are resolved with get() from the other
 * modules (datastore manager, DAOs, analytics), so those modules must be loaded into the same Koin
 * application.
 */
package com.cyvanor.cloudservices.di

import com.cyvanor.cloudservices.data.repositories.AppConfigRepository
import com.cyvanor.cloudservices.data.repositories.EndPointSessionRepository
import com.cyvanor.cloudservices.data.repositories.SessionRepository
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val dataModule = module {
    single<IAppConfigRepository> {
        AppConfigRepository(
            context = androidContext(),
            datastoreManager = get()
        )
    }

    // Resolving this repository also creates the analytics client if it does not exist yet.
    single<ISessionRepository> {
        SessionRepository(
            sessionDao = get(),
            analytics = get()
        )
    }

    single<IEndPointSessionRepository> {
        EndPointSessionRepository(
            endPointSessionResultDao = get()
        )
    }
}
