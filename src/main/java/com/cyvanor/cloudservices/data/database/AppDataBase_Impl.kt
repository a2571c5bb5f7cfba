/*
 * Supplies the concrete Room database for the sessions and endpoint_session_results tables. The
 * open delegate creates both tables, turns foreign keys on each time a connection opens, and
 * checks the live schema against the expected columns, keys and indices. Both DAOs are built on
 * first request and then reused. The invalidation tracker watches both tables, clearAllTables
 * empties them, and no auto-migrations are registered.
 */
package com.cyvanor.cloudservices.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.cyvanor.cloudservices.data.database.dao.EndPointSessionResultDao
import com.cyvanor.cloudservices.data.database.dao.EndPointSessionResultDao_Impl
import com.cyvanor.cloudservices.data.database.dao.SessionDao
import com.cyvanor.cloudservices.data.database.dao.SessionDao_Impl

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "KotlinNothingValueException", "REDUNDANT_PROJECTION", "UNCHECKED_CAST", "DEPRECATION")
internal class AppDataBase_Impl : AppDataBase() {
  /**
   * Built the first time sessionDao() is called and kept for the life of this database; Kotlin's
   * default lazy is synchronized, so concurrent first calls still yield one instance.
   */
  private val _sessionDao: Lazy<SessionDao> = lazy {
    SessionDao_Impl(this)
  }

  private val _endPointSessionResultDao: Lazy<EndPointSessionResultDao> = lazy {
    EndPointSessionResultDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "a7faf301be82a6dbef705fcf5930d75e", "650a0fdb75a4d37b15f10e8d1c46b09f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // uuid is the only key column; endedAt is the only nullable column, so a row can exist
        // before its end time is known.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`uuid` TEXT NOT NULL, `startedAt` INTEGER NOT NULL, `endedAt` INTEGER, `sentToServer` INTEGER NOT NULL, PRIMARY KEY(`uuid`))")
        // ON DELETE CASCADE removes a session's results when the session row is deleted, but only
        // while foreign_keys is on (see onOpen); sessionUuid must name an existing session.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `endpoint_session_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionUuid` TEXT NOT NULL, `endpointId` TEXT NOT NULL, `host` TEXT NOT NULL, `ip` TEXT NOT NULL, `protocol` TEXT NOT NULL, `port` INTEGER NOT NULL, `success` INTEGER NOT NULL, `responseTimeMs` INTEGER, `httpStatusCode` INTEGER, `errorMessage` TEXT, `errorReasonType` TEXT, `errorReasonArg1` INTEGER, `errorReasonArg2` INTEGER, `timestamp` INTEGER NOT NULL, FOREIGN KEY(`sessionUuid`) REFERENCES `sessions`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexes the foreign key column, so lookups of results by session and cascading deletes
        // avoid a full table scan.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_endpoint_session_results_sessionUuid` ON `endpoint_session_results` (`sessionUuid`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row 42 holds the schema identity that Room compares on later opens to detect a schema
        // change.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7faf301be82a6dbef705fcf5930d75e')")
      }

      // Drops only the two entity tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `endpoint_session_results`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table, builds the expected TableInfo, reads the real one from the database and
      // compares them; the first mismatch returns a failure naming the entity and both
      // descriptions.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, notNull, primary key position and default value; position 1
        // makes uuid the first key column, while 0 means the column is not part of the key.
        _columnsSessions.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("endedAt", TableInfo.Column("endedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("sentToServer", TableInfo.Column("sentToServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSessions: TableInfo = TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions)
        val _existingSessions: TableInfo = read(connection, "sessions")
        // TableInfo equality covers columns, foreign keys and indices, so a missing index alone
        // also fails validation.
        if (!_infoSessions.equals(_existingSessions)) {
          return ValidationResult(false, """
              |sessions(com.cyvanor.cloudservices.data.database.entities.SessionEntity).
              | Expected:
              |""".trimMargin() + _infoSessions + """
              |
              | Found:
              |""".trimMargin() + _existingSessions)
        }
        // The results table is checked only after sessions has passed.
        val _columnsEndpointSessionResults: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEndpointSessionResults.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("sessionUuid", TableInfo.Column("sessionUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("endpointId", TableInfo.Column("endpointId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("host", TableInfo.Column("host", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("ip", TableInfo.Column("ip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("protocol", TableInfo.Column("protocol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("port", TableInfo.Column("port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("success", TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("responseTimeMs", TableInfo.Column("responseTimeMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("httpStatusCode", TableInfo.Column("httpStatusCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("errorReasonType", TableInfo.Column("errorReasonType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("errorReasonArg1", TableInfo.Column("errorReasonArg1", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("errorReasonArg2", TableInfo.Column("errorReasonArg2", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEndpointSessionResults.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEndpointSessionResults: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments run as referenced table, on-delete action, on-update action, local columns,
        // referenced columns, matching the CASCADE and NO ACTION clauses in the CREATE TABLE.
        _foreignKeysEndpointSessionResults.add(TableInfo.ForeignKey("sessions", "CASCADE", "NO ACTION", listOf("sessionUuid"), listOf("uuid")))
        val _indicesEndpointSessionResults: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index is not unique and sorts ascending, as in the CREATE INDEX statement.
        _indicesEndpointSessionResults.add(TableInfo.Index("index_endpoint_session_results_sessionUuid", false, listOf("sessionUuid"), listOf("ASC")))
        val _infoEndpointSessionResults: TableInfo = TableInfo("endpoint_session_results", _columnsEndpointSessionResults, _foreignKeysEndpointSessionResults, _indicesEndpointSessionResults)
        val _existingEndpointSessionResults: TableInfo = read(connection, "endpoint_session_results")
        if (!_infoEndpointSessionResults.equals(_existingEndpointSessionResults)) {
          return ValidationResult(false, """
              |endpoint_session_results(com.cyvanor.cloudservices.data.database.entities.EndPointSessionResultEntity).
              | Expected:
              |""".trimMargin() + _infoEndpointSessionResults + """
              |
              | Found:
              |""".trimMargin() + _existingEndpointSessionResults)
        }
        // Reached only when both tables match exactly.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no FTS shadow tables or views, so only the two table names are tracked, and writes
   * to either one invalidate observers of it.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "sessions", "endpoint_session_results")
  }

  public override fun clearAllTables() {
    // The true argument tells Room that the schema has foreign keys; both tables are listed so
    // that each is emptied.
    super.performClear(true, "sessions", "endpoint_session_results")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that the builder received each of them.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SessionDao::class, SessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EndPointSessionResultDao::class,
        EndPointSessionResultDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty: no auto-migration specs are declared for this single-version schema.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No automatic migrations exist, so any later schema change needs a manual migration or a
    // destructive fallback.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the shared instance from _sessionDao, creating it on the first call.
   */
  public override fun sessionDao(): SessionDao = _sessionDao.value

  public override fun endPointSessionResultDao(): EndPointSessionResultDao = _endPointSessionResultDao.value
}
