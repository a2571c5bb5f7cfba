package com.cyvanor.cloudservices.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.cyvanor.cloudservices.data.database.entities.SessionEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written against the schema AppDataBase_Impl creates: table `sessions`, key `uuid`, columns
 * `startedAt`, `endedAt`, `sentToServer`.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SessionDao_Impl(
  __db: RoomDatabase,
) : SessionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSessionEntity: EntityInsertAdapter<SessionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSessionEntity = object : EntityInsertAdapter<SessionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sessions` (`uuid`,`startedAt`,`endedAt`,`sentToServer`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.uuid)
        statement.bindLong(2, entity.startedAt)
        val _tmpEndedAt: Long? = entity.endedAt
        if (_tmpEndedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndedAt)
        }
        val _tmp: Int = if (entity.sentToServer) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
  }

  public override suspend fun insert(session: SessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSessionEntity.insert(_connection, session)
  }

  public override suspend fun markSentToServer(uuid: String): Unit = update("UPDATE `sessions` SET `sentToServer` = 1 WHERE `uuid` = ?") {
    it.bindText(1, uuid)
  }

  public override suspend fun getByUuid(uuid: String): SessionEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM `sessions` WHERE `uuid` = ?")
    try {
      _stmt.bindText(1, uuid)
      readAll(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getPendingSend(): List<SessionEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM `sessions` WHERE `sentToServer` = 0 ORDER BY `startedAt` ASC")
    try {
      readAll(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getLast(): SessionEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(SELECT_LAST)
    try {
      readAll(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Re-runs and emits each time `sessions` is invalidated.
   */
  public override fun observeLast(): Flow<SessionEntity?> = createFlow(__db, false, arrayOf("sessions")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(SELECT_LAST)
    try {
      readAll(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun finalize(uuid: String, endedAt: Long): Unit = update("UPDATE `sessions` SET `endedAt` = ? WHERE `uuid` = ?") {
    it.bindLong(1, endedAt)
    it.bindText(2, uuid)
  }

  public override suspend fun delete(uuid: String): Unit = update("DELETE FROM `sessions` WHERE `uuid` = ?") {
    it.bindText(1, uuid)
  }

  public override suspend fun deleteSentExceptLast(): Int = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM `sessions` WHERE `sentToServer` = 1 AND `uuid` NOT IN (SELECT `uuid` FROM `sessions` WHERE `sentToServer` = 1 ORDER BY `startedAt` DESC LIMIT 1)")
    try {
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs one writing statement in a transaction; [bind] fills its arguments.
   */
  private suspend fun update(_sql: String, bind: (SQLiteStatement) -> Unit): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun readAll(_stmt: SQLiteStatement): List<SessionEntity> {
    val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
    val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
    val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "endedAt")
    val _columnIndexOfSentToServer: Int = getColumnIndexOrThrow(_stmt, "sentToServer")
    val _result: MutableList<SessionEntity> = mutableListOf()
    while (_stmt.step()) {
      val _tmpEndedAt: Long? = if (_stmt.isNull(_columnIndexOfEndedAt)) null else _stmt.getLong(_columnIndexOfEndedAt)
      _result.add(SessionEntity(_stmt.getText(_columnIndexOfUuid), _stmt.getLong(_columnIndexOfStartedAt),
          _tmpEndedAt, _stmt.getLong(_columnIndexOfSentToServer).toInt() != 0))
    }
    return _result
  }

  public companion object {
    private const val SELECT_LAST: String = "SELECT * FROM `sessions` ORDER BY `startedAt` DESC LIMIT 1"

    /**
     * Every field maps directly to an INTEGER or TEXT column, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
