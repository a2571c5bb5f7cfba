/*
 * Declares the Room database over the sessions and endpoint result tables at schema version 1,
 * with schema export turned on; the two abstract accessors return the DAOs, which AppDataBase_Impl
 * supplies.
 */
package com.cyvanor.cloudservices.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.cyvanor.cloudservices.data.database.dao.EndPointSessionResultDao
import com.cyvanor.cloudservices.data.database.dao.SessionDao
import com.cyvanor.cloudservices.data.database.entities.EndPointSessionResultEntity
import com.cyvanor.cloudservices.data.database.entities.SessionEntity

@Database(
    entities = [SessionEntity::class, EndPointSessionResultEntity::class],
    version = 1,
    exportSchema = true
)
abstract class AppDataBase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun endPointSessionResultDao(): EndPointSessionResultDao
}
