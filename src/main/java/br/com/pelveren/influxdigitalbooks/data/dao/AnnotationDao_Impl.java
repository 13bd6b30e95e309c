/*
 * Stores and reads Annotation rows of one SQLite table through a RoomDatabase, addressing each row
 * by the pair of page_id and user_influx_code. The constructor builds three entity adapters
 * (insert, delete, update) and two reusable delete statements once, and each write method runs its
 * adapter or statement inside a transaction on the shared database. Read methods bind their string
 * filters, open a cursor with DBUtil.query, look up each column index by name and rebuild each row
 * through the nine-argument Annotation constructor. They then close the cursor and release the
 * pooled query in finally. The upsert methods delegate to AnnotationDao.DefaultImpls inside a
 * transaction opened here.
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

import br.com.pelveren.influxdigitalbooks.data.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AnnotationDao against the single RoomDatabase passed to the constructor; the adapters
 * and statements held in the fields below are all bound to that database.
 */
@SuppressWarnings("unchecked")
public final class AnnotationDao_Impl implements AnnotationDao {
  /**
   * Database that every method opens transactions on and queries through; all adapters and shared
   * statements are created against it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Inserter whose SQL ignores conflicting rows instead of failing, so a row whose key already
   * exists is skipped rather than replacing the stored annotation.
   */
  private final EntityInsertionAdapter<Annotation> __insertionAdapterOfAnnotation;

  /**
   * Deleter that matches rows only on page_id and user_influx_code; no other field of the passed
   * Annotation is read.
   */
  private final EntityDeletionOrUpdateAdapter<Annotation> __deletionAdapterOfAnnotation;

  /**
   * Updater that rewrites all nine columns of the row found by page_id and user_influx_code.
   */
  private final EntityDeletionOrUpdateAdapter<Annotation> __updateAdapterOfAnnotation;

  /**
   * Reusable compiled delete by page and user; each use must acquire it and release it afterwards
   * so the next caller can take it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPageUser;

  /**
   * Reusable compiled statement that empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AnnotationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in this SQL must match bind positions 1 to 9 below; adding a column to
    // Annotation means changing both the column list and every bind index.
    this.__insertionAdapterOfAnnotation = new EntityInsertionAdapter<Annotation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Annotation` (`page_id`,`user_influx_code`,`index`,`page_title`,`lesson_id`,`lesson_title`,`book_id`,`date`,`annotation`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Annotation value) {
        // Each nullable string is bound as SQL NULL rather than passed to bindString, so a missing
        // field is stored as NULL.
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
        // index is a primitive long, so it is bound directly with no null branch.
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
        if (value.getAnnotation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAnnotation());
        }
      }
    };
    this.__deletionAdapterOfAnnotation = new EntityDeletionOrUpdateAdapter<Annotation>(__db) {
      @Override
      public String createQuery() {
        // A null key bound below never matches, because comparing with NULL in SQL is never true;
        // deleting an Annotation whose page id or user code is null removes nothing.
        return "DELETE FROM `Annotation` WHERE `page_id` = ? AND `user_influx_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Annotation value) {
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
    this.__updateAdapterOfAnnotation = new EntityDeletionOrUpdateAdapter<Annotation>(__db) {
      @Override
      public String createQuery() {
        // Positions 10 and 11 repeat the key from the same object, so the row is located by its
        // current key and the key columns are rewritten with the same values; OR ABORT stops the
        // statement on a constraint violation.
        return "UPDATE OR ABORT `Annotation` SET `page_id` = ?,`user_influx_code` = ?,`index` = ?,`page_title` = ?,`lesson_id` = ?,`lesson_title` = ?,`book_id` = ?,`date` = ?,`annotation` = ? WHERE `page_id` = ? AND `user_influx_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Annotation value) {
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
        if (value.getAnnotation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAnnotation());
        }
        // Worked example: an Annotation with page id "p1" and user code "u1" binds "p1" at 1 and
        // 10 and "u1" at 2 and 11; if no stored row has that pair, the update changes zero rows.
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
    this.__preparedStmtOfDeleteByPageUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite treats == the same as =, so null arguments here also match no row.
        final String _query = "DELETE FROM Annotation WHERE page_id == ? AND user_influx_code == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: this removes the annotations of every user and every book.
        final String _query = "DELETE FROM Annotation";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Annotation annotations) {
    // Throws if called inside a suspending transaction, so this blocking write is never nested
    // into one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row id; under INSERT OR IGNORE a row skipped for a
      // conflict yields -1 instead of an exception.
      long _result = __insertionAdapterOfAnnotation.insertAndReturnId(annotations);
      // Marking success before endTransaction is what makes endTransaction commit; if the insert
      // throws, this line is skipped and the transaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and exception, so the transaction is always closed before the method
      // leaves.
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<Annotation> annotations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per element in input order, with -1 where a conflict skipped the row; for
      // example [a, b] where b's key already exists gives [newId, -1]. All inserts commit or roll
      // back together.
      List<Long> _result = __insertionAdapterOfAnnotation.insertAndReturnIdsList(annotations);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Annotation... annotation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per argument inside this one transaction; an empty
      // array deletes nothing and still commits.
      __deletionAdapterOfAnnotation.handleMultiple(annotation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Annotation annotation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The total starts at 0, so an update that matches no row returns 0 instead of failing; a
      // match on an existing key returns the affected-row count.
      int _total = 0;
      _total += __updateAdapterOfAnnotation.handle(annotation);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Annotation> annotations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The per-row counts from handleMultiple are discarded, so callers cannot tell how many rows
      // matched.
      __updateAdapterOfAnnotation.handleMultiple(annotations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertAll(final List<Annotation> objList) {
    // Opens the transaction here so that whatever writes the default upsertAll makes through this
    // object are committed or rolled back together.
    __db.beginTransaction();
    try {
      AnnotationDao.DefaultImpls.upsertAll(this, objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int upsert(final Annotation annotation) {
    __db.beginTransaction();
    try {
      // The result is whatever the default upsert returns; this method adds only the surrounding
      // transaction.
      int _result = AnnotationDao.DefaultImpls.upsert(this, annotation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByPageUser(final String pageId, final String userInfluxCode) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; arguments are bound before the transaction
    // starts, and release in finally returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPageUser.acquire();
    int _argIndex = 1;
    if (pageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pageId);
    }
    _argIndex = 2;
    if (userInfluxCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userInfluxCode);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows that had both values; 0 when the pair is absent or when either
      // argument is null.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not handed to another caller while
      // this one still uses it.
      __preparedStmtOfDeleteByPageUser.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction so the finally block can always release it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is ignored; the method reports nothing back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Annotation> getAll() {
    final String _sql = "SELECT * FROM Annotation";
    // Zero bind arguments; the RoomSQLiteQuery comes from a pool and is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if the result lacks a column the mapping needs,
      // instead of reading from a wrong index.
      final int _cursorIndexOfPageid = CursorUtil.getColumnIndexOrThrow(_cursor, "page_id");
      final int _cursorIndexOfUserInfluxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_influx_code");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfPageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "page_title");
      final int _cursorIndexOfLessonid = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_id");
      final int _cursorIndexOfLessonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson_title");
      final int _cursorIndexOfBookid = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "annotation");
      // getCount sizes the list up front; an empty table gives an empty list, never null.
      final List<Annotation> _result = new ArrayList<Annotation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Annotation _item;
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
        // index is read with getLong without the isNull check the string columns get.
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
        final String _tmpAnnotation;
        if (_cursor.isNull(_cursorIndexOfAnnotation)) {
          _tmpAnnotation = null;
        } else {
          _tmpAnnotation = _cursor.getString(_cursorIndexOfAnnotation);
        }
        // Arguments must follow the Annotation constructor order exactly: all but one are strings,
        // so a swapped pair would still compile and silently mix fields.
        _item = new Annotation(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpAnnotation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM Annotation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns one row even for an empty table, so the 0 branch only covers a cursor
      // that has no rows at all.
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

  @Override
  public int countfromAnnotation(final String pageId, final String userInfluxCode) {
    final String _sql = "SELECT count(*) FROM Annotation WHERE page_id == ? AND user_influx_code == ?";
    // 2 is the number of placeholders in the SQL; it must match the bind positions used below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null pageId binds NULL, and == NULL is never true, so the count comes out 0.
    if (pageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageId);
    }
    _argIndex = 2;
    if (userInfluxCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userInfluxCode);
    }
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

  @Override
  public Annotation find(final String pageId, final String userInfluxCode) {
    // Only the first matching row is read; any further rows are ignored, and null is returned when
    // none match.
    final String _sql = "SELECT * FROM Annotation WHERE page_id == ? AND user_influx_code == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageId);
    }
    _argIndex = 2;
    if (userInfluxCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userInfluxCode);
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
      final int _cursorIndexOfAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "annotation");
      final Annotation _result;
      // moveToFirst returns false when nothing matched, which leads to the null result below.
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
        final String _tmpAnnotation;
        if (_cursor.isNull(_cursorIndexOfAnnotation)) {
          _tmpAnnotation = null;
        } else {
          _tmpAnnotation = _cursor.getString(_cursorIndexOfAnnotation);
        }
        _result = new Annotation(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpAnnotation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Annotation findAnnotationbyPage(final String pageId, final String userInfluxCode) {
    // Same query, binding and mapping as find, so both methods return equal results for the same
    // arguments.
    final String _sql = "SELECT * FROM Annotation WHERE page_id == ? AND user_influx_code == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageId);
    }
    _argIndex = 2;
    if (userInfluxCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userInfluxCode);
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
      final int _cursorIndexOfAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "annotation");
      final Annotation _result;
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
        final String _tmpAnnotation;
        if (_cursor.isNull(_cursorIndexOfAnnotation)) {
          _tmpAnnotation = null;
        } else {
          _tmpAnnotation = _cursor.getString(_cursorIndexOfAnnotation);
        }
        _result = new Annotation(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpAnnotation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Annotation> getAnnotationsfromBook(final String bookId,
      final String userInfluxCode) {
    // Rows are sorted by index ascending, and index is quoted because it is an SQL keyword; rows
    // stored with index 3, 1, 2 come back as 1, 2, 3.
    final String _sql = "SELECT * FROM Annotation WHERE book_id == ? AND user_influx_code == ? order by `index`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    _argIndex = 2;
    if (userInfluxCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userInfluxCode);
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
      final int _cursorIndexOfAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "annotation");
      // Yields an empty list, not null, when the book has no annotations for that user.
      final List<Annotation> _result = new ArrayList<Annotation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Annotation _item;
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
        final String _tmpAnnotation;
        if (_cursor.isNull(_cursorIndexOfAnnotation)) {
          _tmpAnnotation = null;
        } else {
          _tmpAnnotation = _cursor.getString(_cursorIndexOfAnnotation);
        }
        _item = new Annotation(_tmpPageid,_tmpUserInfluxCode,_tmpIndex,_tmpPageTitle,_tmpLessonid,_tmpLessonTitle,_tmpBookid,_tmpDate,_tmpAnnotation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no type converters, since every column maps directly to a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
