/*
 * Stores and reads per-endpoint results of a session in the endpoint_session_results table through
 * Room. Writes go through a single insert adapter built in init, which binds the fifteen entity
 * fields in a fixed column order. Reads run one SELECT filtered by sessionUuid and sorted by
 * timestamp, and rebuild each row into an entity field by field. getBySessionUuid returns a
 * one-off snapshot, while observeBySessionUuid wraps the same query in a Flow that is re-run when
 * the table changes. The insert and both queries use the RoomDatabase passed to the constructor,
 * and no type converters are involved.
 */
package com.cyvanor.cloudservices.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.cyvanor.cloudservices.data.database.entities.EndPointSessionResultEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class EndPointSessionResultDao_Impl(
  __db: RoomDatabase,
) : EndPointSessionResultDao {
  /**
   * Database that every insert, query and Flow in this class runs against.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert, so the SQL text and the bind order are defined
   * in one place.
   */
  private val __insertAdapterOfEndPointSessionResultEntity:
      EntityInsertAdapter<EndPointSessionResultEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfEndPointSessionResultEntity = object :
        EntityInsertAdapter<EndPointSessionResultEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite pick the key when id is the
      // table's integer row key. OR ABORT makes a row whose key already exists fail with an error
      // rather than replace the old row, unlike SessionDao.insert, which replaces.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `endpoint_session_results` (`id`,`sessionUuid`,`endpointId`,`host`,`ip`,`protocol`,`port`,`success`,`responseTimeMs`,`httpStatusCode`,`errorMessage`,`errorReasonType`,`errorReasonArg1`,`errorReasonArg2`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indexes 1 to 15 must follow the column list in createQuery exactly. Adding or
      // reordering a column means changing both places, or values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: EndPointSessionResultEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.sessionUuid)
        statement.bindText(3, entity.endpointId)
        statement.bindText(4, entity.host)
        statement.bindText(5, entity.ip)
        statement.bindText(6, entity.protocol)
        statement.bindLong(7, entity.port.toLong())
        // The Boolean is stored as an integer: true becomes 1 and false becomes 0. The readers
        // below turn any non-zero value back into true.
        val _tmp: Int = if (entity.success) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        // Each nullable field is bound as SQL NULL when absent, so the readers can tell "no value"
        // apart from 0 or an empty string.
        val _tmpResponseTimeMs: Long? = entity.responseTimeMs
        if (_tmpResponseTimeMs == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpResponseTimeMs)
        }
        val _tmpHttpStatusCode: Int? = entity.httpStatusCode
        if (_tmpHttpStatusCode == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpHttpStatusCode.toLong())
        }
        val _tmpErrorMessage: String? = entity.errorMessage
        if (_tmpErrorMessage == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpErrorMessage)
        }
        val _tmpErrorReasonType: String? = entity.errorReasonType
        if (_tmpErrorReasonType == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpErrorReasonType)
        }
        val _tmpErrorReasonArg1: Int? = entity.errorReasonArg1
        if (_tmpErrorReasonArg1 == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpErrorReasonArg1.toLong())
        }
        val _tmpErrorReasonArg2: Int? = entity.errorReasonArg2
        if (_tmpErrorReasonArg2 == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpErrorReasonArg2.toLong())
        }
        statement.bindLong(15, entity.timestamp)
      }
    }
  }

  /**
   * Runs as a write (not read-only) inside a transaction, so a failed insert leaves no partial
   * change behind. A duplicate key ends here with an exception.
   */
  public override suspend fun insert(result: EndPointSessionResultEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEndPointSessionResultEntity.insert(_connection, result)
  }

  /**
   * Returns every result of one session, oldest first. A session with no rows gives an empty list,
   * not null.
   */
  public override suspend fun getBySessionUuid(sessionUuid: String): List<EndPointSessionResultEntity> {
    val _sql: String = "SELECT * FROM endpoint_session_results WHERE sessionUuid = ? ORDER BY timestamp ASC"
    // Read-only and outside a transaction, because the work is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionUuid)
        // Indexes are looked up by name once, before the loop. A column missing from the result
        // makes this throw, instead of silently reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSessionUuid: Int = getColumnIndexOrThrow(_stmt, "sessionUuid")
        val _columnIndexOfEndpointId: Int = getColumnIndexOrThrow(_stmt, "endpointId")
        val _columnIndexOfHost: Int = getColumnIndexOrThrow(_stmt, "host")
        val _columnIndexOfIp: Int = getColumnIndexOrThrow(_stmt, "ip")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfPort: Int = getColumnIndexOrThrow(_stmt, "port")
        val _columnIndexOfSuccess: Int = getColumnIndexOrThrow(_stmt, "success")
        val _columnIndexOfResponseTimeMs: Int = getColumnIndexOrThrow(_stmt, "responseTimeMs")
        val _columnIndexOfHttpStatusCode: Int = getColumnIndexOrThrow(_stmt, "httpStatusCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfErrorReasonType: Int = getColumnIndexOrThrow(_stmt, "errorReasonType")
        val _columnIndexOfErrorReasonArg1: Int = getColumnIndexOrThrow(_stmt, "errorReasonArg1")
        val _columnIndexOfErrorReasonArg2: Int = getColumnIndexOrThrow(_stmt, "errorReasonArg2")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<EndPointSessionResultEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, so the list
        // keeps the ORDER BY timestamp order. Rows with equal timestamps have no guaranteed order
        // among themselves.
        while (_stmt.step()) {
          val _item: EndPointSessionResultEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSessionUuid: String
          _tmpSessionUuid = _stmt.getText(_columnIndexOfSessionUuid)
          val _tmpEndpointId: String
          _tmpEndpointId = _stmt.getText(_columnIndexOfEndpointId)
          val _tmpHost: String
          _tmpHost = _stmt.getText(_columnIndexOfHost)
          val _tmpIp: String
          _tmpIp = _stmt.getText(_columnIndexOfIp)
          val _tmpProtocol: String
          _tmpProtocol = _stmt.getText(_columnIndexOfProtocol)
          val _tmpPort: Int
          // SQLite hands back integers as Long, so they are narrowed to Int here. A stored value
          // outside the Int range would wrap instead of failing.
          _tmpPort = _stmt.getLong(_columnIndexOfPort).toInt()
          val _tmpSuccess: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true. For example, 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfSuccess).toInt()
          _tmpSuccess = _tmp != 0
          // isNull is checked first because getLong on a NULL column would yield 0. That would
          // make a missing response time look like a 0 ms response.
          val _tmpResponseTimeMs: Long?
          if (_stmt.isNull(_columnIndexOfResponseTimeMs)) {
            _tmpResponseTimeMs = null
          } else {
            _tmpResponseTimeMs = _stmt.getLong(_columnIndexOfResponseTimeMs)
          }
          val _tmpHttpStatusCode: Int?
          if (_stmt.isNull(_columnIndexOfHttpStatusCode)) {
            _tmpHttpStatusCode = null
          } else {
            _tmpHttpStatusCode = _stmt.getLong(_columnIndexOfHttpStatusCode).toInt()
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpErrorReasonType: String?
          if (_stmt.isNull(_columnIndexOfErrorReasonType)) {
            _tmpErrorReasonType = null
          } else {
            _tmpErrorReasonType = _stmt.getText(_columnIndexOfErrorReasonType)
          }
          val _tmpErrorReasonArg1: Int?
          if (_stmt.isNull(_columnIndexOfErrorReasonArg1)) {
            _tmpErrorReasonArg1 = null
          } else {
            _tmpErrorReasonArg1 = _stmt.getLong(_columnIndexOfErrorReasonArg1).toInt()
          }
          val _tmpErrorReasonArg2: Int?
          if (_stmt.isNull(_columnIndexOfErrorReasonArg2)) {
            _tmpErrorReasonArg2 = null
          } else {
            _tmpErrorReasonArg2 = _stmt.getLong(_columnIndexOfErrorReasonArg2).toInt()
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // Arguments are positional and must match the constructor order of
          // EndPointSessionResultEntity, which is the same order the insert binds.
          _item =
              EndPointSessionResultEntity(_tmpId,_tmpSessionUuid,_tmpEndpointId,_tmpHost,_tmpIp,_tmpProtocol,_tmpPort,_tmpSuccess,_tmpResponseTimeMs,_tmpHttpStatusCode,_tmpErrorMessage,_tmpErrorReasonType,_tmpErrorReasonArg1,_tmpErrorReasonArg2,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally so that a throw from a column lookup or a row
        // conversion does not leak it.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getBySessionUuid, but delivered as a stream. A change in either
   * method must be mirrored in the other.
   */
  public override fun observeBySessionUuid(sessionUuid: String): Flow<List<EndPointSessionResultEntity>> {
    val _sql: String = "SELECT * FROM endpoint_session_results WHERE sessionUuid = ? ORDER BY timestamp ASC"
    // Room re-runs the block and emits a fresh list whenever endpoint_session_results is
    // invalidated. That includes writes to rows of other sessions, so a collector can receive a
    // list equal to the previous one.
    return createFlow(__db, false, arrayOf("endpoint_session_results")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionUuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSessionUuid: Int = getColumnIndexOrThrow(_stmt, "sessionUuid")
        val _columnIndexOfEndpointId: Int = getColumnIndexOrThrow(_stmt, "endpointId")
        val _columnIndexOfHost: Int = getColumnIndexOrThrow(_stmt, "host")
        val _columnIndexOfIp: Int = getColumnIndexOrThrow(_stmt, "ip")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfPort: Int = getColumnIndexOrThrow(_stmt, "port")
        val _columnIndexOfSuccess: Int = getColumnIndexOrThrow(_stmt, "success")
        val _columnIndexOfResponseTimeMs: Int = getColumnIndexOrThrow(_stmt, "responseTimeMs")
        val _columnIndexOfHttpStatusCode: Int = getColumnIndexOrThrow(_stmt, "httpStatusCode")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfErrorReasonType: Int = getColumnIndexOrThrow(_stmt, "errorReasonType")
        val _columnIndexOfErrorReasonArg1: Int = getColumnIndexOrThrow(_stmt, "errorReasonArg1")
        val _columnIndexOfErrorReasonArg2: Int = getColumnIndexOrThrow(_stmt, "errorReasonArg2")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<EndPointSessionResultEntity> = mutableListOf()
        // Each emission builds a new list from scratch. Earlier lists are never updated in place.
        while (_stmt.step()) {
          val _item: EndPointSessionResultEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSessionUuid: String
          _tmpSessionUuid = _stmt.getText(_columnIndexOfSessionUuid)
          val _tmpEndpointId: String
          _tmpEndpointId = _stmt.getText(_columnIndexOfEndpointId)
          val _tmpHost: String
          _tmpHost = _stmt.getText(_columnIndexOfHost)
          val _tmpIp: String
          _tmpIp = _stmt.getText(_columnIndexOfIp)
          val _tmpProtocol: String
          _tmpProtocol = _stmt.getText(_columnIndexOfProtocol)
          val _tmpPort: Int
          _tmpPort = _stmt.getLong(_columnIndexOfPort).toInt()
          val _tmpSuccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSuccess).toInt()
          _tmpSuccess = _tmp != 0
          val _tmpResponseTimeMs: Long?
          if (_stmt.isNull(_columnIndexOfResponseTimeMs)) {
            _tmpResponseTimeMs = null
          } else {
            _tmpResponseTimeMs = _stmt.getLong(_columnIndexOfResponseTimeMs)
          }
          val _tmpHttpStatusCode: Int?
          if (_stmt.isNull(_columnIndexOfHttpStatusCode)) {
            _tmpHttpStatusCode = null
          } else {
            _tmpHttpStatusCode = _stmt.getLong(_columnIndexOfHttpStatusCode).toInt()
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpErrorReasonType: String?
          if (_stmt.isNull(_columnIndexOfErrorReasonType)) {
            _tmpErrorReasonType = null
          } else {
            _tmpErrorReasonType = _stmt.getText(_columnIndexOfErrorReasonType)
          }
          val _tmpErrorReasonArg1: Int?
          if (_stmt.isNull(_columnIndexOfErrorReasonArg1)) {
            _tmpErrorReasonArg1 = null
          } else {
            _tmpErrorReasonArg1 = _stmt.getLong(_columnIndexOfErrorReasonArg1).toInt()
          }
          val _tmpErrorReasonArg2: Int?
          if (_stmt.isNull(_columnIndexOfErrorReasonArg2)) {
            _tmpErrorReasonArg2 = null
          } else {
            _tmpErrorReasonArg2 = _stmt.getLong(_columnIndexOfErrorReasonArg2).toInt()
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item =
              EndPointSessionResultEntity(_tmpId,_tmpSessionUuid,_tmpEndpointId,_tmpHost,_tmpIp,_tmpProtocol,_tmpPort,_tmpSuccess,_tmpResponseTimeMs,_tmpHttpStatusCode,_tmpErrorMessage,_tmpErrorReasonType,_tmpErrorReasonArg1,_tmpErrorReasonArg2,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed after each run, because the block is run again for every emission and prepares a
        // new statement each time.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every entity field maps directly to a SQLite integer or text column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
