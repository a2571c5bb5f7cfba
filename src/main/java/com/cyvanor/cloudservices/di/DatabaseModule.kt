package com.cyvanor.cloudservices.di

import androidx.room.Room
import com.cyvanor.cloudservices.data.Constants
import com.cyvanor.cloudservices.data.database.AppDataBase
import com.cyvanor.cloudservices.data.database.dao.EndPointSessionResultDao
import com.cyvanor.cloudservices.data.database.dao.SessionDao
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val databaseModule = module {
    // As a single, every DAO below shares one database. Renaming DATABASE_NAME makes Room open a
    // different file.
    single<AppDataBase> {
        Room.databaseBuilder(
            androidApplication(),
            AppDataBase::class.java,
            Constants.DATABASE_NAME
        ).build()
    }

    single<SessionDao> { get<AppDataBase>().sessionDao() }

    single<EndPointSessionResultDao> { get<AppDataBase>().endPointSessionResultDao() }
}
