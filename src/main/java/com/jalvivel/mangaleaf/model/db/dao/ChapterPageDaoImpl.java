/*
 * Stores and reads the pages of chapters in the ChapterPage table. Inserts and updates bind five
 * values from each ChapterPage and run inside a transaction, so a batch is stored completely or
 * not at all. Reads copy each cursor row into a new ChapterPage through its five-argument
 * constructor. The insert, the update and that constructor call all share the order id,
 * chapter_id, image, file, page_number.
 */
package com.jalvivel.mangaleaf.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterPageDaoImpl implements ChapterPageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChapterPage> __insertionAdapterOfChapterPage;

  // Deletes one page row, matched by its id alone.
  private final EntityDeletionOrUpdateAdapter<ChapterPage> __deletionAdapterOfChapterPage;

  private final EntityDeletionOrUpdateAdapter<ChapterPage> __updateAdapterOfChapterPage;

  public ChapterPageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChapterPage = new EntityInsertionAdapter<ChapterPage>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL. OR ABORT makes a constraint conflict throw, which
        // rolls back the whole insertPages batch.
        return "INSERT OR ABORT INTO `ChapterPage`(`id`,`chapter_id`,`image`,`file`,`page_number`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChapterPage value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChapterId());
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        if (value.getFile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFile());
        }
        stmt.bindLong(5, value.getPageNumber());
      }
    };
    this.__deletionAdapterOfChapterPage = new EntityDeletionOrUpdateAdapter<ChapterPage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChapterPage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChapterPage value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChapterPage = new EntityDeletionOrUpdateAdapter<ChapterPage>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, at position 1 in SET and at position 6 in WHERE, both from getId,
        // so each row keeps its id and is found by it.
        return "UPDATE OR ABORT `ChapterPage` SET `id` = ?,`chapter_id` = ?,`image` = ?,`file` = ?,`page_number` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChapterPage value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChapterId());
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        if (value.getFile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFile());
        }
        stmt.bindLong(5, value.getPageNumber());
        stmt.bindLong(6, value.getId());
      }
    };
  }

  // Returns the pages of one chapter, or an empty list when it has none; the query does not sort
  // by page_number.
  @Override
  public List<ChapterPage> getPagesByChapterId(long id) {
    final String _sql = "SELECT * FROM ChapterPage WHERE chapter_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "page_number");
      final List<ChapterPage> _result = new ArrayList<ChapterPage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChapterPage _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpChapterId;
        _tmpChapterId = _cursor.getLong(_cursorIndexOfChapterId);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        // The constructor arguments follow the order id, chapter_id, image, file, page_number;
        // swapping the two String arguments would still compile.
        _item = new ChapterPage(_tmpId,_tmpChapterId,_tmpImage,_tmpFile,_tmpPageNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Inserts all pages in one transaction and returns their row ids in the order of the list.
  @Override
  public List<Long> insertPages(List<ChapterPage> pages) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfChapterPage.insertAndReturnIdsList(pages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePages(List<ChapterPage> pages) {
    // Each page's row is found by its id; all pages of this call go in one transaction.
    __db.beginTransaction();
    try {
      // A page whose id matches no row changes nothing, and the count of updated rows is not
      // passed back to the caller.
      __updateAdapterOfChapterPage.handleMultiple(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
