/*
 * Keeps the list of LocalDestination rows, each made of a path string and an image string. Each
 * write goes through an insert or delete adapter inside its own transaction. The read side is a
 * LiveData that reruns a full-table query whenever the LocalDestination table changes, so callers
 * see inserts and deletes without querying again. Rows are picked for deletion by path alone.
 */
package com.jalvivel.mangaleaf.model.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvivel.mangaleaf.model.db.entities.LocalDestination;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalDestinationDaoImpl implements LocalDestinationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalDestination> __insertionAdapterOfLocalDestination;

  private final EntityDeletionOrUpdateAdapter<LocalDestination> __deletionAdapterOfLocalDestination;

  public LocalDestinationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalDestination = new EntityInsertionAdapter<LocalDestination>(__db) {
      @Override
      public String createQuery() {
        // There is no id column; a row is exactly the two strings. OR ABORT makes a constraint
        // conflict throw, and because setTransactionSuccessful is then skipped, the insert is
        // rolled back.
        return "INSERT OR ABORT INTO `LocalDestination`(`path`,`image`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalDestination value) {
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
        if (value.getImage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImage());
        }
      }
    };
    this.__deletionAdapterOfLocalDestination = new EntityDeletionOrUpdateAdapter<LocalDestination>(__db) {
      @Override
      public String createQuery() {
        // Only path decides which rows are removed. A destination with a null path binds NULL, and
        // path = NULL matches no row, so nothing is deleted.
        return "DELETE FROM `LocalDestination` WHERE `path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalDestination value) {
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
      }
    };
  }

  // Emits every row of the table in no guaranteed order, and an empty list when the table is
  // empty.
  @Override
  public LiveData<List<LocalDestination>> observeLocalDestinations() {
    final String _sql = "SELECT * FROM LocalDestination";
    // The argument count is 0 because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"LocalDestination"}, new Callable<List<LocalDestination>>() {
      @Override
      public List<LocalDestination> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are found by name, so a missing path or image column makes each run throw
          // instead of returning a list.
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final List<LocalDestination> _result = new ArrayList<LocalDestination>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalDestination _item;
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            _item = new LocalDestination(_tmpPath,_tmpImage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released when the callable is collected, not after each run, because the
      // tracker may run it again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertLocalDestination(LocalDestination localDestination) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalDestination.insert(localDestination);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the rows whose path equals this destination's path; the image value plays no part in
  // the match.
  @Override
  public void deleteLocalDestination(LocalDestination localDestination) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalDestination.handle(localDestination);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
