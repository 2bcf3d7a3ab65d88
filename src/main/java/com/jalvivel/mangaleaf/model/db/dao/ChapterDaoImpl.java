/*
 * Maps Chapter objects to and from the Chapter table of a Room database. Each read takes a
 * parameterized query from the RoomSQLiteQuery pool, runs it through DBUtil.query, copies each
 * cursor row into a Chapter through its setters, and releases the query in a finally block. Each
 * write reuses one SharedSQLiteStatement per UPDATE, acquired before its transaction and released
 * after it. The nine column names and their bind order are repeated in both insert adapters and
 * every reader, so a schema change must touch each of them. observeChaptersByMangaId instead hands
 * its query to the invalidation tracker, which reruns it when the Chapter table changes.
 */
package com.jalvivel.mangaleaf.model.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterDaoImpl implements ChapterDao {
  // Database that every statement and transaction in this class runs against; it is set once in
  // the constructor.
  private final RoomDatabase __db;

  // Insert adapter with OR IGNORE: a chapter whose insert conflicts is skipped instead of failing
  // the batch; insertChapters uses it.
  private final EntityInsertionAdapter<Chapter> __insertionAdapterOfChapter;

  // Binds the same nine values as the adapter above but uses OR ABORT, so a conflicting row raises
  // an error instead of being skipped.
  private final EntityInsertionAdapter<Chapter> __insertionAdapterOfChapter_1;

  // UPDATE of read_time for one chapter id; it is compiled once and shared between calls through
  // acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReadTime;

  // Same update as above, but it matches every row of one manga_id instead of one chapter id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReadTimeByMangaId;

  // Statement for updating a chapter's order position; no DAO method uses it
  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderPosition;

  // UPDATE of the offline column for one chapter id.
  private final SharedSQLiteStatement __preparedStmtOfSetOffline;

  // Only wires each statement wrapper to the database; the SQL text of each wrapper comes from its
  // createQuery override.
  public ChapterDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChapter = new EntityInsertionAdapter<Chapter>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so a Chapter whose id was never set is not
        // written with 0 as its id.
        return "INSERT OR IGNORE INTO `Chapter`(`id`,`manga_id`,`title`,`detail_link`,`read_time`,`offline`,`download`,`order_position`,`last_read_page`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chapter value) {
        // Positions 1 to 9 follow the column list of the query above; reordering one side without
        // the other would put values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMangaId());
        // A null string must go through bindNull, because bindString does not accept null.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDetailLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetailLink());
        }
        stmt.bindLong(5, value.getReadTime());
        stmt.bindLong(6, value.getOffline());
        // The download column is filled from getDownloadDate; the column name and the property
        // name differ.
        stmt.bindLong(7, value.getDownloadDate());
        stmt.bindLong(8, value.getOrderPosition());
        stmt.bindLong(9, value.getLastReadPage());
      }
    };
    this.__insertionAdapterOfChapter_1 = new EntityInsertionAdapter<Chapter>(__db) {
      @Override
      public String createQuery() {
        // Same statement as the IGNORE adapter except for OR ABORT, which throws on a constraint
        // conflict.
        return "INSERT OR ABORT INTO `Chapter`(`id`,`manga_id`,`title`,`detail_link`,`read_time`,`offline`,`download`,`order_position`,`last_read_page`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chapter value) {
        // Binds exactly as the first adapter does, so the two bind methods must be changed
        // together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMangaId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDetailLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetailLink());
        }
        stmt.bindLong(5, value.getReadTime());
        stmt.bindLong(6, value.getOffline());
        stmt.bindLong(7, value.getDownloadDate());
        stmt.bindLong(8, value.getOrderPosition());
        stmt.bindLong(9, value.getLastReadPage());
      }
    };
    this.__preparedStmtOfUpdateReadTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new read time and the second is the chapter id;
        // updateReadTime binds them in that order, the reverse of its own parameter order.
        final String _query = "UPDATE Chapter SET read_time = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReadTimeByMangaId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches every chapter of the manga, so one statement changes all of them at once.
        final String _query = "UPDATE Chapter SET read_time = ? WHERE manga_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOrderPosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Chapter SET order_position=? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetOffline = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // offline is stored as the long passed to setOffline; the value is not range-checked.
        final String _query = "UPDATE Chapter SET offline=? WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the chapter of the manga with the largest read_time, or null when the manga has none.
  // With read times 0, 500 and 120, the row with 500 comes back. The query does not choose between
  // two rows that have equal read_time.
  @Override
  public Chapter getLatestChapter(long mangaId) {
    final String _sql = "SELECT * FROM Chapter WHERE manga_id=? ORDER BY read_time DESC LIMIT 1";
    // The argument count 1 matches the single placeholder; the query object comes from a shared
    // pool and must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mangaId);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a column
      // that is missing makes the lookup throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "offline");
      final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfOrderPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "order_position");
      final int _cursorIndexOfLastReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_page");
      final Chapter _result;
      // moveToFirst is false on an empty result, and that case yields null instead of an
      // exception.
      if (_cursor.moveToFirst()) {
        // The Chapter is built empty and filled through setters, so every column read here needs a
        // matching setter.
        _result = new Chapter();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpMangaId;
        _tmpMangaId = _cursor.getLong(_cursorIndexOfMangaId);
        _result.setMangaId(_tmpMangaId);
        final String _tmpTitle;
        // getString gives null when the title or link column holds SQL NULL.
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDetailLink;
        _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
        _result.setDetailLink(_tmpDetailLink);
        final long _tmpReadTime;
        _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.setReadTime(_tmpReadTime);
        final long _tmpOffline;
        _tmpOffline = _cursor.getLong(_cursorIndexOfOffline);
        _result.setOffline(_tmpOffline);
        final long _tmpDownloadDate;
        _tmpDownloadDate = _cursor.getLong(_cursorIndexOfDownloadDate);
        _result.setDownloadDate(_tmpDownloadDate);
        final int _tmpOrderPosition;
        // order_position and last_read_page are read as int; the other numeric columns are read as
        // long.
        _tmpOrderPosition = _cursor.getInt(_cursorIndexOfOrderPosition);
        _result.setOrderPosition(_tmpOrderPosition);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _result.setLastReadPage(_tmpLastReadPage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // This finally block runs on every path, including a failed column lookup, so the cursor is
      // always closed.
      _cursor.close();
      // After release the pool may hand this query object to another call, so it must not be
      // touched again.
      _statement.release();
    }
  }

  // Inserts all chapters in one transaction and returns their row ids in input order. A chapter
  // skipped by OR IGNORE comes back as -1, and an empty list gives an empty result.
  @Override
  public List<Long> insertChapters(List<Chapter> chapters) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfChapter.insertAndReturnIdsList(chapters);
      // Without this call, endTransaction rolls back. It is skipped when the insert throws, so a
      // failure leaves none of the chapters stored.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Writes readTimeMs into one chapter row; an id with no matching row updates nothing and raises
  // no error.
  @Override
  public void updateReadTime(long chapterId, long readTimeMs) {
    // The shared statement is bound before the transaction begins and released only in finally,
    // once the transaction has ended; the release makes it available to the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, readTimeMs);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, chapterId);
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so the caller cannot tell whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReadTime.release(_stmt);
    }
  }

  // Looks up one chapter by id and returns null when no row matches.
  @Override
  public Chapter getChapter(long id) {
    final String _sql = "SELECT * FROM Chapter WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "offline");
      final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfOrderPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "order_position");
      final int _cursorIndexOfLastReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_page");
      final Chapter _result;
      // Only the first row is read, so any further rows with the same id would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new Chapter();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpMangaId;
        _tmpMangaId = _cursor.getLong(_cursorIndexOfMangaId);
        _result.setMangaId(_tmpMangaId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDetailLink;
        _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
        _result.setDetailLink(_tmpDetailLink);
        final long _tmpReadTime;
        _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.setReadTime(_tmpReadTime);
        final long _tmpOffline;
        _tmpOffline = _cursor.getLong(_cursorIndexOfOffline);
        _result.setOffline(_tmpOffline);
        final long _tmpDownloadDate;
        _tmpDownloadDate = _cursor.getLong(_cursorIndexOfDownloadDate);
        _result.setDownloadDate(_tmpDownloadDate);
        final int _tmpOrderPosition;
        _tmpOrderPosition = _cursor.getInt(_cursorIndexOfOrderPosition);
        _result.setOrderPosition(_tmpOrderPosition);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _result.setLastReadPage(_tmpLastReadPage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets the same read time on every chapter of one manga in a single statement; for a manga with
  // three chapters, all three rows get readTimeMs.
  @Override
  public void updateReadTimeByMangaId(long mangaId, long readTimeMs) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadTimeByMangaId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, readTimeMs);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, mangaId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReadTimeByMangaId.release(_stmt);
    }
  }

  // Returns every chapter of the manga, or an empty list when it has none. The query has no ORDER
  // BY, so rows come in whatever order SQLite returns them, unlike getChapterIdsByMangaId.
  @Override
  public List<Chapter> getChaptersByMangaId(long id) {
    final String _sql = "SELECT * FROM Chapter WHERE manga_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "offline");
      final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfOrderPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "order_position");
      final int _cursorIndexOfLastReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_page");
      // getCount only presizes the list; moveToNext starts before the first row and stops after
      // the last, adding one Chapter per row.
      final List<Chapter> _result = new ArrayList<Chapter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Chapter _item;
        _item = new Chapter();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpMangaId;
        _tmpMangaId = _cursor.getLong(_cursorIndexOfMangaId);
        _item.setMangaId(_tmpMangaId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDetailLink;
        _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
        _item.setDetailLink(_tmpDetailLink);
        final long _tmpReadTime;
        _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
        _item.setReadTime(_tmpReadTime);
        final long _tmpOffline;
        _tmpOffline = _cursor.getLong(_cursorIndexOfOffline);
        _item.setOffline(_tmpOffline);
        final long _tmpDownloadDate;
        _tmpDownloadDate = _cursor.getLong(_cursorIndexOfDownloadDate);
        _item.setDownloadDate(_tmpDownloadDate);
        final int _tmpOrderPosition;
        _tmpOrderPosition = _cursor.getInt(_cursorIndexOfOrderPosition);
        _item.setOrderPosition(_tmpOrderPosition);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _item.setLastReadPage(_tmpLastReadPage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes offline unchanged into one chapter row; like updateReadTime, it touches no row for an
  // unknown id.
  @Override
  public void setOffline(long chapterId, long offline) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetOffline.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, offline);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, chapterId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetOffline.release(_stmt);
    }
  }

  // Returns a LiveData whose value is the manga's chapter list, which the invalidation tracker
  // recomputes after writes to the Chapter table.
  @Override
  public LiveData<List<Chapter>> observeChaptersByMangaId(long id) {
    final String _sql = "SELECT * FROM Chapter WHERE manga_id = ?";
    // The query is bound once here and reused by every rerun of call, so it cannot be released
    // after a single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The table-name array tells the tracker which writes invalidate this result; a query that
    // read other tables would need them listed too.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Chapter"}, new Callable<List<Chapter>>() {
      @Override
      public List<Chapter> call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally, while the bound query stays in
        // place for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
          final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
          final int _cursorIndexOfOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "offline");
          final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
          final int _cursorIndexOfOrderPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "order_position");
          final int _cursorIndexOfLastReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_page");
          final List<Chapter> _result = new ArrayList<Chapter>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Chapter _item;
            _item = new Chapter();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpMangaId;
            _tmpMangaId = _cursor.getLong(_cursorIndexOfMangaId);
            _item.setMangaId(_tmpMangaId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDetailLink;
            _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
            _item.setDetailLink(_tmpDetailLink);
            final long _tmpReadTime;
            _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
            _item.setReadTime(_tmpReadTime);
            final long _tmpOffline;
            _tmpOffline = _cursor.getLong(_cursorIndexOfOffline);
            _item.setOffline(_tmpOffline);
            final long _tmpDownloadDate;
            _tmpDownloadDate = _cursor.getLong(_cursorIndexOfDownloadDate);
            _item.setDownloadDate(_tmpDownloadDate);
            final int _tmpOrderPosition;
            _tmpOrderPosition = _cursor.getInt(_cursorIndexOfOrderPosition);
            _item.setOrderPosition(_tmpOrderPosition);
            final int _tmpLastReadPage;
            _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
            _item.setLastReadPage(_tmpLastReadPage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage-collected, because the
      // LiveData may rerun it at any time before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the manga's chapter ids sorted by ascending order_position. For example, ids 10, 11
  // and 12 with positions 2, 0 and 1 give [11, 12, 10].
  @Override
  public List<Long> getChapterIdsByMangaId(long mangaId) {
    final String _sql = "SELECT id FROM Chapter WHERE manga_id=? ORDER BY order_position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mangaId);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Index 0 is the only selected column. An SQL NULL becomes a null Long here instead of
        // whatever getLong would return for it.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
