/*
 * Maps ExerciseStatus objects to and from the ExerciseStatus table of a Room database, with one
 * row per (id, user_influx_code) pair as the delete and update statements key it. The constructor
 * builds three entity adapters and one shared statement, each tied to the same RoomDatabase. Every
 * write method wraps its adapter or statement in a begin / mark-successful / end transaction, so a
 * thrown exception rolls the whole call back. Read methods acquire a pooled RoomSQLiteQuery, bind
 * arguments by position, walk a Cursor, rebuild entities column by column, and release the cursor
 * and query in finally. The two upsert methods hand off to ExerciseStatusDao.DefaultImpls, passing
 * this DAO in.
 */
package br.com.pelveren.influxdigitalbooks.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.pelveren.influxdigitalbooks.data.ExerciseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExerciseStatusDao_Impl implements ExerciseStatusDao {
  // Database that owns every transaction and query here; all adapters below are built against this
  // same instance.
  private final RoomDatabase __db;

  // Writes one row per entity and skips rows that clash with an existing key instead of failing.
  private final EntityInsertionAdapter<ExerciseStatus> __insertionAdapterOfExerciseStatus;

  // Deletes rows matched on the id and user_influx_code pair; no other field of the entity affects
  // which row goes.
  private final EntityDeletionOrUpdateAdapter<ExerciseStatus> __deletionAdapterOfExerciseStatus;

  // Rewrites all eleven columns of the row that matches the entity's id and user_influx_code.
  private final EntityDeletionOrUpdateAdapter<ExerciseStatus> __updateAdapterOfExerciseStatus;

  // Reusable compiled statement that clears the whole table; deleteAll must acquire it and release
  // it after each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The adapters only compile their SQL when first used, so building them here does no database
  // work.
  public ExerciseStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExerciseStatus = new EntityInsertionAdapter<ExerciseStatus>(__db) {
      @Override
      public String createQuery() {
        // Under OR IGNORE, a conflicting row is skipped rather than raising an error, and the
        // insert-and-return-id calls report -1 for it. Column order here fixes the placeholder
        // numbers that bind uses.
        return "INSERT OR IGNORE INTO `ExerciseStatus` (`id`,`user_influx_code`,`book_reference_code`,`lastTryPosition`,`lastTryCorrects`,`lastTryWrongs`,`bestResult`,`done`,`restarting`,`astSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseStatus value) {
        // Each nullable string column binds SQL NULL when the getter returns null, because
        // bindString does not accept null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserInfluxCode());
        }
        if (value.getBookReferenceCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBookReferenceCode());
        }
        // The four counters are bound as 64-bit integers from the entity's int getters, so every
        // int value fits without loss.
        stmt.bindLong(4, value.getLastTryPosition());
        stmt.bindLong(5, value.getLastTryCorrects());
        stmt.bindLong(6, value.getLastTryWrongs());
        stmt.bindLong(7, value.getBestResult());
        // Booleans are stored as 1 or 0; readers below treat any nonzero value as true.
        final int _tmp = value.getDone() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1 = value.getRestart() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.getLastSync() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastSync());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdatedAt());
        }
      }
    };
    this.__deletionAdapterOfExerciseStatus = new EntityDeletionOrUpdateAdapter<ExerciseStatus>(__db) {
      @Override
      public String createQuery() {
        // Both key columns must match. Because SQL equality with NULL is never true, an entity
        // with a null id or user code deletes nothing.
        return "DELETE FROM `ExerciseStatus` WHERE `id` = ? AND `user_influx_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseStatus value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserInfluxCode());
        }
      }
    };
    // The key columns appear twice: as SET values and again as WHERE values. Both are taken from
    // the same entity, so an update can never move a row to a new key.
    this.__updateAdapterOfExerciseStatus = new EntityDeletionOrUpdateAdapter<ExerciseStatus>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. The caller's transaction is then not marked
        // successful and ends in rollback.
        return "UPDATE OR ABORT `ExerciseStatus` SET `id` = ?,`user_influx_code` = ?,`book_reference_code` = ?,`lastTryPosition` = ?,`lastTryCorrects` = ?,`lastTryWrongs` = ?,`bestResult` = ?,`done` = ?,`restarting` = ?,`astSync` = ?,`updatedAt` = ? WHERE `id` = ? AND `user_influx_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseStatus value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserInfluxCode());
        }
        if (value.getBookReferenceCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBookReferenceCode());
        }
        stmt.bindLong(4, value.getLastTryPosition());
        stmt.bindLong(5, value.getLastTryCorrects());
        stmt.bindLong(6, value.getLastTryWrongs());
        stmt.bindLong(7, value.getBestResult());
        final int _tmp = value.getDone() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1 = value.getRestart() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.getLastSync() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastSync());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdatedAt());
        }
        // Placeholders 12 and 13 feed the WHERE clause. If no stored row has this id and user
        // code, the update changes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getId());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUserInfluxCode());
        }
      }
    };
    // Unlike the adapters, this statement has no arguments and maps to no entity. It is shared, so
    // only one caller at a time may hold it between acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ExerciseStatus";
        return _query;
      }
    };
  }

  // Returns the new row id, or -1 when OR IGNORE skipped the row because a row with the same key
  // already existed.
  @Override
  public long insert(final ExerciseStatus exercises) {
    // Rejects calls made from inside a coroutine-based Room transaction, where blocking on this
    // thread is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfExerciseStatus.insertAndReturnId(exercises);
      // If the adapter throws, this line is never reached, and endTransaction in finally rolls the
      // insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Ids come back in the same order as the input list, with -1 at each position whose row was
  // ignored. All inserts share one transaction, so an exception undoes every row.
  @Override
  public List<Long> insertAll(final List<ExerciseStatus> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfExerciseStatus.insertAndReturnIdsList(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Accepts any number of entities, including none. All deletes commit together or not at all, and
  // unmatched entities are silently skipped.
  @Override
  public void delete(final ExerciseStatus... exercise) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfExerciseStatus.handleMultiple(exercise);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The matched-row count from handle is discarded, so a caller cannot tell from this call whether
  // any row was updated.
  @Override
  public void update(final ExerciseStatus exercise) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfExerciseStatus.handle(exercise);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs one keyed update per list element inside a single transaction. An OR ABORT failure on any
  // element rolls back the earlier ones as well.
  @Override
  public void updateAll(final List<ExerciseStatus> exercises) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfExerciseStatus.handleMultiple(exercises);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Opens the outer transaction, then lets the interface's default upsert logic run against this
  // DAO. Nested transactions from the methods it calls therefore join this one and commit
  // together.
  @Override
  public void upsertAll(final List<ExerciseStatus> objList) {
    __db.beginTransaction();
    try {
      ExerciseStatusDao.DefaultImpls.upsertAll(this, objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears every row regardless of user or book and returns nothing, so the number of deleted rows
  // is not reported.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released only after it ends. That way the shared
    // statement is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Loads every row into memory at once; an empty table yields an empty list, never null.
  @Override
  public List<ExerciseStatus> getAll() {
    final String _sql = "SELECT * FROM ExerciseStatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // immediately instead of producing a half-filled list.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfBookReferenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "book_reference_code");
      final int _cursorIndexOfLastTryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryPosition");
      final int _cursorIndexOfLastTryCorrects = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryCorrects");
      final int _cursorIndexOfLastTryWrongs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryWrongs");
      final int _cursorIndexOfBestResult = CursorUtil.getColumnIndexOrThrow(_cursor, "bestResult");
      final int _cursorIndexOfDone = CursorUtil.getColumnIndexOrThrow(_cursor, "done");
      final int _cursorIndexOfRestart = CursorUtil.getColumnIndexOrThrow(_cursor, "restarting");
      final int _cursorIndexOfLastSync = CursorUtil.getColumnIndexOrThrow(_cursor, "astSync");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      // Presized to the cursor's row count, so the list does not grow while the rows are added.
      final List<ExerciseStatus> _result = new ArrayList<ExerciseStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExerciseStatus _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpUserInfluxCode;
        if (_cursor.isNull(_cursorIndexOfUserInfluxCode)) {
          _tmpUserInfluxCode = null;
        } else {
          _tmpUserInfluxCode = _cursor.getString(_cursorIndexOfUserInfluxCode);
        }
        final String _tmpBookReferenceCode;
        if (_cursor.isNull(_cursorIndexOfBookReferenceCode)) {
          _tmpBookReferenceCode = null;
        } else {
          _tmpBookReferenceCode = _cursor.getString(_cursorIndexOfBookReferenceCode);
        }
        final int _tmpLastTryPosition;
        _tmpLastTryPosition = _cursor.getInt(_cursorIndexOfLastTryPosition);
        final int _tmpLastTryCorrects;
        _tmpLastTryCorrects = _cursor.getInt(_cursorIndexOfLastTryCorrects);
        final int _tmpLastTryWrongs;
        _tmpLastTryWrongs = _cursor.getInt(_cursorIndexOfLastTryWrongs);
        final int _tmpBestResult;
        _tmpBestResult = _cursor.getInt(_cursorIndexOfBestResult);
        final boolean _tmpDone;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDone);
        // Reverses the 1/0 encoding used by bind. For example, a stored 0 gives false, and 1 or
        // any other nonzero value gives true.
        _tmpDone = _tmp != 0;
        final boolean _tmpRestart;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRestart);
        _tmpRestart = _tmp_1 != 0;
        final String _tmpLastSync;
        if (_cursor.isNull(_cursorIndexOfLastSync)) {
          _tmpLastSync = null;
        } else {
          _tmpLastSync = _cursor.getString(_cursorIndexOfLastSync);
        }
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        // Constructor argument order must match ExerciseStatus's declared constructor. Reordering
        // columns here would silently swap same-typed fields, such as the four ints.
        _item = new ExerciseStatus(_tmpId,_tmpUserInfluxCode,_tmpBookReferenceCode,_tmpLastTryPosition,_tmpLastTryCorrects,_tmpLastTryWrongs,_tmpBestResult,_tmpDone,_tmpRestart,_tmpLastSync,_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns the pooled query object only
      // after nothing still reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all rows in the table, whatever their user or book.
  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM ExerciseStatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row. The zero fallback only keeps the result defined if the
      // cursor is somehow empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows matching both id and user code. Passing null for either argument binds NULL, which
  // equality never matches, so the result is then 0.
  @Override
  public int countfromExerciseStatus(final String exerciseStatusId, final String userCode) {
    final String _sql = "SELECT count(*) FROM ExerciseStatus WHERE id == ? AND user_influx_code == ?";
    // The 2 reserves two argument slots. Slots are numbered from 1, matching the _argIndex values
    // bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (exerciseStatusId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exerciseStatusId);
    }
    _argIndex = 2;
    if (userCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row for this id and user code, or null when none matches, including when either
  // argument is null.
  @Override
  public ExerciseStatus find(final String id, final String userCode) {
    final String _sql = "SELECT * FROM ExerciseStatus WHERE id == ? AND user_influx_code == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    if (userCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfBookReferenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "book_reference_code");
      final int _cursorIndexOfLastTryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryPosition");
      final int _cursorIndexOfLastTryCorrects = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryCorrects");
      final int _cursorIndexOfLastTryWrongs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryWrongs");
      final int _cursorIndexOfBestResult = CursorUtil.getColumnIndexOrThrow(_cursor, "bestResult");
      final int _cursorIndexOfDone = CursorUtil.getColumnIndexOrThrow(_cursor, "done");
      final int _cursorIndexOfRestart = CursorUtil.getColumnIndexOrThrow(_cursor, "restarting");
      final int _cursorIndexOfLastSync = CursorUtil.getColumnIndexOrThrow(_cursor, "astSync");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final ExerciseStatus _result;
      // Only the first matching row is read. Any further rows with the same pair are left unread
      // and dropped with the cursor.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpUserInfluxCode;
        if (_cursor.isNull(_cursorIndexOfUserInfluxCode)) {
          _tmpUserInfluxCode = null;
        } else {
          _tmpUserInfluxCode = _cursor.getString(_cursorIndexOfUserInfluxCode);
        }
        final String _tmpBookReferenceCode;
        if (_cursor.isNull(_cursorIndexOfBookReferenceCode)) {
          _tmpBookReferenceCode = null;
        } else {
          _tmpBookReferenceCode = _cursor.getString(_cursorIndexOfBookReferenceCode);
        }
        final int _tmpLastTryPosition;
        _tmpLastTryPosition = _cursor.getInt(_cursorIndexOfLastTryPosition);
        final int _tmpLastTryCorrects;
        _tmpLastTryCorrects = _cursor.getInt(_cursorIndexOfLastTryCorrects);
        final int _tmpLastTryWrongs;
        _tmpLastTryWrongs = _cursor.getInt(_cursorIndexOfLastTryWrongs);
        final int _tmpBestResult;
        _tmpBestResult = _cursor.getInt(_cursorIndexOfBestResult);
        final boolean _tmpDone;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDone);
        _tmpDone = _tmp != 0;
        final boolean _tmpRestart;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRestart);
        _tmpRestart = _tmp_1 != 0;
        final String _tmpLastSync;
        if (_cursor.isNull(_cursorIndexOfLastSync)) {
          _tmpLastSync = null;
        } else {
          _tmpLastSync = _cursor.getString(_cursorIndexOfLastSync);
        }
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result = new ExerciseStatus(_tmpId,_tmpUserInfluxCode,_tmpBookReferenceCode,_tmpLastTryPosition,_tmpLastTryCorrects,_tmpLastTryWrongs,_tmpBestResult,_tmpDone,_tmpRestart,_tmpLastSync,_tmpUpdatedAt);
      } else {
        // A null result means no match, not an error, so callers must null-check before using the
        // entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches rows whose upper-cased id fits the LIKE pattern. The argument is bound exactly as
  // given, so any % or _ wildcards must already be in searchString.
  @Override
  public List<ExerciseStatus> getExerciseStatussfromSearch(final String searchString) {
    // SQLite's default LIKE ignores ASCII letter case, so UPPER on the column adds no case
    // handling beyond that for such patterns. A null pattern matches no rows and returns an empty
    // list.
    final String _sql = "SELECT * FROM ExerciseStatus WHERE UPPER(id) like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfBookReferenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "book_reference_code");
      final int _cursorIndexOfLastTryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryPosition");
      final int _cursorIndexOfLastTryCorrects = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryCorrects");
      final int _cursorIndexOfLastTryWrongs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryWrongs");
      final int _cursorIndexOfBestResult = CursorUtil.getColumnIndexOrThrow(_cursor, "bestResult");
      final int _cursorIndexOfDone = CursorUtil.getColumnIndexOrThrow(_cursor, "done");
      final int _cursorIndexOfRestart = CursorUtil.getColumnIndexOrThrow(_cursor, "restarting");
      final int _cursorIndexOfLastSync = CursorUtil.getColumnIndexOrThrow(_cursor, "astSync");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final List<ExerciseStatus> _result = new ArrayList<ExerciseStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExerciseStatus _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpUserInfluxCode;
        if (_cursor.isNull(_cursorIndexOfUserInfluxCode)) {
          _tmpUserInfluxCode = null;
        } else {
          _tmpUserInfluxCode = _cursor.getString(_cursorIndexOfUserInfluxCode);
        }
        final String _tmpBookReferenceCode;
        if (_cursor.isNull(_cursorIndexOfBookReferenceCode)) {
          _tmpBookReferenceCode = null;
        } else {
          _tmpBookReferenceCode = _cursor.getString(_cursorIndexOfBookReferenceCode);
        }
        final int _tmpLastTryPosition;
        _tmpLastTryPosition = _cursor.getInt(_cursorIndexOfLastTryPosition);
        final int _tmpLastTryCorrects;
        _tmpLastTryCorrects = _cursor.getInt(_cursorIndexOfLastTryCorrects);
        final int _tmpLastTryWrongs;
        _tmpLastTryWrongs = _cursor.getInt(_cursorIndexOfLastTryWrongs);
        final int _tmpBestResult;
        _tmpBestResult = _cursor.getInt(_cursorIndexOfBestResult);
        final boolean _tmpDone;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDone);
        _tmpDone = _tmp != 0;
        final boolean _tmpRestart;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRestart);
        _tmpRestart = _tmp_1 != 0;
        final String _tmpLastSync;
        if (_cursor.isNull(_cursorIndexOfLastSync)) {
          _tmpLastSync = null;
        } else {
          _tmpLastSync = _cursor.getString(_cursorIndexOfLastSync);
        }
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item = new ExerciseStatus(_tmpId,_tmpUserInfluxCode,_tmpBookReferenceCode,_tmpLastTryPosition,_tmpLastTryCorrects,_tmpLastTryWrongs,_tmpBestResult,_tmpDone,_tmpRestart,_tmpLastSync,_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Unlike upsertAll, no transaction is opened here. Any atomicity comes only from the insert or
  // update calls the default logic makes.
  @Override
  public void upsert(final ExerciseStatus obj) {
    ExerciseStatusDao.DefaultImpls.upsert(this, obj);
  }

  // Returns an empty list because every column maps to a String, int or boolean, which need no
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
