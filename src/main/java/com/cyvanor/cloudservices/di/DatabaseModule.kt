package com.cyvanor.cloudservices.di

import androidx.room.Room
import com.cyvanor.cloudservices.data.database.AppDataBase
import com.cyvanor.cloudservices.data.database.dao.EndPointSessionResultDao
import com.cyvanor.cloudservices.data.database.dao.SessionDao
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val databaseModule = module {
    // As a single, every DAO below shares one database. Renaming "app-database" makes Room open a
    // different file.
    single<AppDataBase> {
        Room.databaseBuilder(
            androidApplication(),
            AppDataBase::class.java,
            "app-database"
        ).build()
    }

    single<SessionDao> { get<AppDataBase>().sessionDao() }

    single<EndPointSessionResultDao> { get<AppDataBase>().endPointSessionResultDao() }
}
