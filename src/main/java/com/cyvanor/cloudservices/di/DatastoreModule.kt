/*
 * Binds one DatastoreManager, built from the application context, as the IDatastoreManager that
 * AppConfigRepository receives.
 */
package com.cyvanor.cloudservices.di

import com.cyvanor.cloudservices.data.datastore.DatastoreManager
import com.cyvanor.cloudservices.data.datastore.IDatastoreManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val datastoreModule = module {
    single<IDatastoreManager> {
        DatastoreManager(androidContext())
    }
}
