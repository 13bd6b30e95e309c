/*
 * Stores, changes and reads bookmark rows in a SQLite table named Marker through Room, converting
 * each row to and from a nine-field Marker object. The constructor builds one insert, one delete
 * and one update adapter, plus two reusable delete statements, and keeps them with the database
 * handle for the object's lifetime. Every write runs inside its own transaction, which commits
 * only when setTransactionSuccessful is reached. Reads bind their arguments, run a query and turn
 * each result row back into a Marker, closing the cursor afterwards. A row is matched by its page
 * id and user code throughout, and a null in either of them matches no row.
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

import br.com.pelveren.influxdigitalbooks.data.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MarkerDao_Impl implements MarkerDao {
  // Database handle shared by every method; it opens the transactions and runs the queries, and
  // each adapter below is bound to it.
  private final RoomDatabase __db;

  // Insert adapter whose INSERT OR IGNORE statement makes a conflicting row be skipped rather than
  // raise an error.
  private final EntityInsertionAdapter<Marker> __insertionAdapterOfMarker;

  // Delete adapter that removes a row matching a marker's page id and user code; the marker's
  // other fields play no part.
  private final EntityDeletionOrUpdateAdapter<Marker> __deletionAdapterOfMarker;

  // Update adapter that rewrites all nine columns of the row found by the marker's own page id and
  // user code.
  private final EntityDeletionOrUpdateAdapter<Marker> __updateAdapterOfMarker;

  // Reusable compiled statement behind deleteByPageUser; it is acquired and released around each
  // use so that callers can share it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPageUser;

  // Reusable compiled statement behind deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds each adapter and statement once from the given database; the SQL of each is compiled
  // only when first acquired, not here.
  public MarkerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The nine placeholders follow column order, and bind fills them in that same order, so a
    // change to the column list must change both.
    this.__insertionAdapterOfMarker = new EntityInsertionAdapter<Marker>(__db) {
      @Override
      public String createQuery() {
        // `index` and `date` are quoted because INDEX is an SQL keyword; unquoted, the statement
        // would not parse.
        return "INSERT OR IGNORE INTO `Marker` (`page_id`,`user_influx_code`,`index`,`page_title`,`lesson_id`,`lesson_title`,`book_id`,`date`,`marked`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Marker value) {
        // A null string field is bound as SQL NULL, since binding it as a string is not allowed;
        // the same pattern repeats for each nullable text column.
        if (value.getPageid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPageid());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserInfluxCode());
        }
        // Index is a primitive long, so it needs no null check.
        stmt.bindLong(3, value.getIndex());
        if (value.getPageTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPageTitle());
        }
        if (value.getLessonid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLessonid());
        }
        if (value.getLessonTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLessonTitle());
        }
        if (value.getBookid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBookid());
        }
        if (value.getDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDate());
        }
        // SQLite has no boolean type, so marked is stored as an integer: true becomes 1 and false
        // becomes 0.
        final int _tmp = value.getMarked() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    // Its query matches on the two key columns only, so two markers with the same page id and user
    // code delete the same row.
    this.__deletionAdapterOfMarker = new EntityDeletionOrUpdateAdapter<Marker>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Marker` WHERE `page_id` = ? AND `user_influx_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Marker value) {
        // A null bound here turns the condition into `page_id = NULL`, which is never true in SQL,
        // so the delete removes nothing.
        if (value.getPageid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPageid());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserInfluxCode());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint violation fail the statement instead of silently
    // replacing another row.
    this.__updateAdapterOfMarker = new EntityDeletionOrUpdateAdapter<Marker>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders: nine for the new values, then two for the WHERE clause.
        return "UPDATE OR ABORT `Marker` SET `page_id` = ?,`user_influx_code` = ?,`index` = ?,`page_title` = ?,`lesson_id` = ?,`lesson_title` = ?,`book_id` = ?,`date` = ?,`marked` = ? WHERE `page_id` = ? AND `user_influx_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Marker value) {
        if (value.getPageid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPageid());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserInfluxCode());
        }
        stmt.bindLong(3, value.getIndex());
        if (value.getPageTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPageTitle());
        }
        if (value.getLessonid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLessonid());
        }
        if (value.getLessonTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLessonTitle());
        }
        if (value.getBookid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBookid());
        }
        if (value.getDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDate());
        }
        final int _tmp = value.getMarked() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // The WHERE values come from the same marker as the new ones, so an update can never move
        // a row to a different page id or user code; it only rewrites the row that already has
        // them.
        if (value.getPageid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPageid());
        }
        if (value.getUserInfluxCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserInfluxCode());
        }
      }
    };
    // Same condition as the delete adapter, but keyed on plain strings so a caller can delete
    // without building a Marker.
    this.__preparedStmtOfDeleteByPageUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Marker WHERE page_id == ? AND user_influx_code == ?";
        return _query;
      }
    };
    // Has no WHERE clause, so it clears the table for every user.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Marker";
        return _query;
      }
    };
  }

  // Returns the new row id, or -1 when INSERT OR IGNORE skipped the row because it conflicted with
  // an existing one.
  @Override
  public long insert(final Marker markers) {
    // Throws if called from inside a suspending Room transaction, where this blocking call could
    // not join that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any exception skips setTransactionSuccessful, so endTransaction in finally rolls the
      // insert back and the exception propagates.
      long _result = __insertionAdapterOfMarker.insertAndReturnId(markers);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list goes in one transaction: either every row is attempted and committed, or a
  // failure rolls all of them back.
  @Override
  public List<Long> insertAll(final List<Marker> markers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids are returned in input order, one per marker, with -1 for each marker that was ignored;
      // an empty list gives an empty result.
      List<Long> _result = __insertionAdapterOfMarker.insertAndReturnIdsList(markers);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each given marker by its page id and user code in one transaction; an empty array
  // commits an empty transaction.
  @Override
  public void delete(final Marker... mark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Row counts are not returned, so a caller cannot tell whether any marker matched a row.
      __deletionAdapterOfMarker.handleMultiple(mark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed: 1 when a row with the marker's page id and user code
  // exists, 0 when none does or either key is null.
  @Override
  public int update(final Marker mark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The counter starts at 0 and adds the single handle result, so the total is exactly what
      // handle reports.
      _total += __updateAdapterOfMarker.handle(mark);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Applies every update in one transaction and discards the per-row counts, so markers without a
  // matching row are skipped silently.
  @Override
  public void updateAll(final List<Marker> markers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An abort on any marker rolls back the updates already made for earlier markers in the
      // list.
      __updateAdapterOfMarker.handleMultiple(markers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the MarkerDao.DefaultImpls.upsertAll body in one outer transaction, so the DAO calls it
  // makes on this object join that transaction and commit or roll back together.
  @Override
  public void upsertAll(final List<Marker> markers) {
    // Unlike the other writes, this method and upsert skip assertNotSuspendingTransaction before
    // opening the transaction.
    __db.beginTransaction();
    try {
      // Passes this object as the DAO, so every read or write the DefaultImpls body makes goes
      // through the methods of this class.
      MarkerDao.DefaultImpls.upsertAll(MarkerDao_Impl.this, markers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns whatever int MarkerDao.DefaultImpls.upsert returns, after the transaction around it
  // has committed.
  @Override
  public int upsert(final Marker mark) {
    __db.beginTransaction();
    try {
      final int _result = MarkerDao.DefaultImpls.upsert(MarkerDao_Impl.this, mark);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows were deleted; with a null pageId or userCode the condition uses `==
  // NULL`, which matches nothing, so the result is 0.
  @Override
  public int deleteByPageUser(final String pageId, final String userCode) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins; release in finally hands
    // it back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPageUser.acquire();
    int _argIndex = 1;
    if (pageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pageId);
    }
    _argIndex = 2;
    if (userCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userCode);
    }
    // Only the execution runs in the transaction, and a failure there rolls it back before the
    // exception reaches the caller.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the shared statement is not reused while this
      // transaction is still open.
      __preparedStmtOfDeleteByPageUser.release(_stmt);
    }
  }

  // Removes every row of every user in one statement, inside a transaction so a failure leaves the
  // table unchanged.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The deleted-row count is ignored, so callers get no result.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Reads the whole table into memory, in no defined order since the query has no ORDER BY.
  @Override
  public List<Marker> getAll() {
    final String _sql = "SELECT * FROM Marker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor must be closed and the pooled query released in finally, or both stay held after
    // an exception.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, and each lookup throws if the
      // column is missing from the result.
      final int _cursorIndexOfPageid = CursorUtil.getColumnIndexOrThrow(_cursor, "page_id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfPageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "page_title");
      final int _cursorIndexOfLessonid = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_id");
      final int _cursorIndexOfLessonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_title");
      final int _cursorIndexOfBookid = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMarked = CursorUtil.getColumnIndexOrThrow(_cursor, "marked");
      // The list is presized to the cursor's row count, so a table with 50 rows allocates space
      // for 50 markers at once.
      final List<Marker> _result = new ArrayList<Marker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Marker _item;
        final String _tmpPageid;
        // Each nullable text column is checked with isNull first, so SQL NULL becomes a Java null
        // rather than a string.
        if (_cursor.isNull(_cursorIndexOfPageid)) {
          _tmpPageid = null;
        } else {
          _tmpPageid = _cursor.getString(_cursorIndexOfPageid);
        }
        final String _tmpUserInfluxCode;
        if (_cursor.isNull(_cursorIndexOfUserInfluxCode)) {
          _tmpUserInfluxCode = null;
        } else {
          _tmpUserInfluxCode = _cursor.getString(_cursorIndexOfUserInfluxCode);
        }
        final long _tmpIndex;
        // Index is read without a null check, matching the primitive long field it fills.
        _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
        final String _tmpPageTitle;
        if (_cursor.isNull(_cursorIndexOfPageTitle)) {
          _tmpPageTitle = null;
        } else {
          _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        }
        final String _tmpLessonid;
        if (_cursor.isNull(_cursorIndexOfLessonid)) {
          _tmpLessonid = null;
        } else {
          _tmpLessonid = _cursor.getString(_cursorIndexOfLessonid);
        }
        final String _tmpLessonTitle;
        if (_cursor.isNull(_cursorIndexOfLessonTitle)) {
          _tmpLessonTitle = null;
        } else {
          _tmpLessonTitle = _cursor.getString(_cursorIndexOfLessonTitle);
        }
        final String _tmpBookid;
        if (_cursor.isNull(_cursorIndexOfBookid)) {
          _tmpBookid = null;
        } else {
          _tmpBookid = _cursor.getString(_cursorIndexOfBookid);
        }
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final boolean _tmpMarked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMarked);
        // Any non-zero integer counts as marked: stored 1 gives true and stored 0 gives false.
        _tmpMarked = _tmp != 0;
        _item = new Marker(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpMarked);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement frees the result set before the query
      // object goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows across all users; moveToFirst fails only on an empty result, and then 0 is
  // returned.
  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM Marker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) yields one row even on an empty table, so this branch reads 0 from that row in
      // the empty case.
      if(_cursor.moveToFirst()) {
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

  // Returns how many rows have this page id and user code; with a null argument the `== NULL` test
  // matches nothing and the count is 0.
  @Override
  public int countfromMarker(final String pageId, final String userCode) {
    final String _sql = "SELECT count(*) FROM Marker WHERE page_id == ? AND user_influx_code == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageId);
    }
    _argIndex = 2;
    if (userCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userCode);
    }
    // Arguments are bound before this check, which precedes any database access.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  // Returns the first matching row as a Marker, or null when none matches or either argument is
  // null.
  @Override
  public Marker find(final String pageId, final String userCode) {
    final String _sql = "SELECT * FROM Marker WHERE page_id == ? AND user_influx_code == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageId);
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
      final int _cursorIndexOfPageid = CursorUtil.getColumnIndexOrThrow(_cursor, "page_id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfPageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "page_title");
      final int _cursorIndexOfLessonid = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_id");
      final int _cursorIndexOfLessonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_title");
      final int _cursorIndexOfBookid = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMarked = CursorUtil.getColumnIndexOrThrow(_cursor, "marked");
      final Marker _result;
      // Only the first row is read; if several rows shared the pair, the later ones would be
      // ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpPageid;
        if (_cursor.isNull(_cursorIndexOfPageid)) {
          _tmpPageid = null;
        } else {
          _tmpPageid = _cursor.getString(_cursorIndexOfPageid);
        }
        final String _tmpUserInfluxCode;
        if (_cursor.isNull(_cursorIndexOfUserInfluxCode)) {
          _tmpUserInfluxCode = null;
        } else {
          _tmpUserInfluxCode = _cursor.getString(_cursorIndexOfUserInfluxCode);
        }
        final long _tmpIndex;
        _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
        final String _tmpPageTitle;
        if (_cursor.isNull(_cursorIndexOfPageTitle)) {
          _tmpPageTitle = null;
        } else {
          _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        }
        final String _tmpLessonid;
        if (_cursor.isNull(_cursorIndexOfLessonid)) {
          _tmpLessonid = null;
        } else {
          _tmpLessonid = _cursor.getString(_cursorIndexOfLessonid);
        }
        final String _tmpLessonTitle;
        if (_cursor.isNull(_cursorIndexOfLessonTitle)) {
          _tmpLessonTitle = null;
        } else {
          _tmpLessonTitle = _cursor.getString(_cursorIndexOfLessonTitle);
        }
        final String _tmpBookid;
        if (_cursor.isNull(_cursorIndexOfBookid)) {
          _tmpBookid = null;
        } else {
          _tmpBookid = _cursor.getString(_cursorIndexOfBookid);
        }
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final boolean _tmpMarked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMarked);
        _tmpMarked = _tmp != 0;
        _result = new Marker(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpMarked);
      } else {
        // An empty result gives null, so callers must check for it before using the marker.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same query and mapping as find, so both return the same marker for the same
  // arguments.
  @Override
  public Marker findMarkerbyPage(final String pageId, final String userCode) {
    final String _sql = "SELECT * FROM Marker WHERE page_id == ? AND user_influx_code == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageId);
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
      final int _cursorIndexOfPageid = CursorUtil.getColumnIndexOrThrow(_cursor, "page_id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfPageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "page_title");
      final int _cursorIndexOfLessonid = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_id");
      final int _cursorIndexOfLessonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_title");
      final int _cursorIndexOfBookid = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMarked = CursorUtil.getColumnIndexOrThrow(_cursor, "marked");
      final Marker _result;
      if(_cursor.moveToFirst()) {
        final String _tmpPageid;
        if (_cursor.isNull(_cursorIndexOfPageid)) {
          _tmpPageid = null;
        } else {
          _tmpPageid = _cursor.getString(_cursorIndexOfPageid);
        }
        final String _tmpUserInfluxCode;
        if (_cursor.isNull(_cursorIndexOfUserInfluxCode)) {
          _tmpUserInfluxCode = null;
        } else {
          _tmpUserInfluxCode = _cursor.getString(_cursorIndexOfUserInfluxCode);
        }
        final long _tmpIndex;
        _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
        final String _tmpPageTitle;
        if (_cursor.isNull(_cursorIndexOfPageTitle)) {
          _tmpPageTitle = null;
        } else {
          _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        }
        final String _tmpLessonid;
        if (_cursor.isNull(_cursorIndexOfLessonid)) {
          _tmpLessonid = null;
        } else {
          _tmpLessonid = _cursor.getString(_cursorIndexOfLessonid);
        }
        final String _tmpLessonTitle;
        if (_cursor.isNull(_cursorIndexOfLessonTitle)) {
          _tmpLessonTitle = null;
        } else {
          _tmpLessonTitle = _cursor.getString(_cursorIndexOfLessonTitle);
        }
        final String _tmpBookid;
        if (_cursor.isNull(_cursorIndexOfBookid)) {
          _tmpBookid = null;
        } else {
          _tmpBookid = _cursor.getString(_cursorIndexOfBookid);
        }
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final boolean _tmpMarked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMarked);
        _tmpMarked = _tmp != 0;
        _result = new Marker(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpMarked);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all markers of one book for one user, sorted by index ascending, or an empty list when
  // nothing matches.
  @Override
  public List<Marker> getMarkersfromBook(final String bookId, final String userCode) {
    // `index` is quoted in ORDER BY because INDEX is an SQL keyword; rows with equal index come
    // back in no defined order.
    final String _sql = "SELECT * FROM Marker WHERE book_id == ? AND user_influx_code == ? order by `index`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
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
      final int _cursorIndexOfPageid = CursorUtil.getColumnIndexOrThrow(_cursor, "page_id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfPageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "page_title");
      final int _cursorIndexOfLessonid = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_id");
      final int _cursorIndexOfLessonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_title");
      final int _cursorIndexOfBookid = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMarked = CursorUtil.getColumnIndexOrThrow(_cursor, "marked");
      // Sized from getCount, so a book with 12 matching markers allocates 12 slots before the rows
      // are read.
      final List<Marker> _result = new ArrayList<Marker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Marker _item;
        final String _tmpPageid;
        if (_cursor.isNull(_cursorIndexOfPageid)) {
          _tmpPageid = null;
        } else {
          _tmpPageid = _cursor.getString(_cursorIndexOfPageid);
        }
        final String _tmpUserInfluxCode;
        if (_cursor.isNull(_cursorIndexOfUserInfluxCode)) {
          _tmpUserInfluxCode = null;
        } else {
          _tmpUserInfluxCode = _cursor.getString(_cursorIndexOfUserInfluxCode);
        }
        final long _tmpIndex;
        _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
        final String _tmpPageTitle;
        if (_cursor.isNull(_cursorIndexOfPageTitle)) {
          _tmpPageTitle = null;
        } else {
          _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        }
        final String _tmpLessonid;
        if (_cursor.isNull(_cursorIndexOfLessonid)) {
          _tmpLessonid = null;
        } else {
          _tmpLessonid = _cursor.getString(_cursorIndexOfLessonid);
        }
        final String _tmpLessonTitle;
        if (_cursor.isNull(_cursorIndexOfLessonTitle)) {
          _tmpLessonTitle = null;
        } else {
          _tmpLessonTitle = _cursor.getString(_cursorIndexOfLessonTitle);
        }
        final String _tmpBookid;
        if (_cursor.isNull(_cursorIndexOfBookid)) {
          _tmpBookid = null;
        } else {
          _tmpBookid = _cursor.getString(_cursorIndexOfBookid);
        }
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final boolean _tmpMarked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMarked);
        _tmpMarked = _tmp != 0;
        _item = new Marker(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpMarked);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps to a String, long or boolean directly, so no
  // type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
