/*
 * Builds the SQLite side of MangaDatabase. createOpenHelper hands Room a delegate for schema
 * version 2 that creates the four tables and their indices on a fresh install, runs registered
 * callbacks, and after a migration checks each table against its expected columns and indices.
 * clearAllTables empties every table in one transaction. createInvalidationTracker names the same
 * four tables for change tracking. Each DAO getter creates its DAO on first use with
 * double-checked locking and returns that one instance afterwards.
 */
package com.jalvivel.mangaleaf.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalvivel.mangaleaf.model.db.dao.ChapterDao;
import com.jalvivel.mangaleaf.model.db.dao.ChapterDaoImpl;
import com.jalvivel.mangaleaf.model.db.dao.ChapterPageDao;
import com.jalvivel.mangaleaf.model.db.dao.ChapterPageDaoImpl;
import com.jalvivel.mangaleaf.model.db.dao.LocalDestinationDao;
import com.jalvivel.mangaleaf.model.db.dao.LocalDestinationDaoImpl;
import com.jalvivel.mangaleaf.model.db.dao.MangaDao;
import com.jalvivel.mangaleaf.model.db.dao.MangaDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MangaDatabase_Impl extends MangaDatabase {
  // volatile lets the unlocked first read in the getter see a DAO that is fully built. The same
  // holds for the three DAO fields below.
  private volatile MangaDao _mangaDao;

  private volatile ChapterDao _chapterDao;

  private volatile ChapterPageDao _chapterPageDao;

  private volatile LocalDestinationDao _localDestinationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 must equal the target of MIGRATION_1_2. The first string passed at the end of this
    // constructor must equal the identity hash that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // On a fresh install the last three Manga columns are created NOT NULL with no default,
        // while MIGRATION_1_2 adds them with defaults. validateMigration accepts both forms.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Manga` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `image` TEXT, `description` TEXT, `author` TEXT, `artist` TEXT, `release_date` TEXT, `status` TEXT, `detail_link` TEXT, `source` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `favorite_date` INTEGER NOT NULL, `last_read_chapter_id` INTEGER NOT NULL, `tags` TEXT NOT NULL, `is_adult` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        // A unique index on a nullable column, so two manga with the same detail_link conflict,
        // while SQLite still lets several rows hold NULL.
        _db.execSQL("CREATE UNIQUE INDEX `index_Manga_detail_link` ON `Manga` (`detail_link`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Chapter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `manga_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `detail_link` TEXT NOT NULL, `read_time` INTEGER NOT NULL, `offline` INTEGER NOT NULL, `download` INTEGER NOT NULL, `order_position` INTEGER NOT NULL, `last_read_page` INTEGER NOT NULL)");
        // Chapter.detail_link is NOT NULL and unique, so each chapter link can be stored only
        // once.
        _db.execSQL("CREATE UNIQUE INDEX `index_Chapter_detail_link` ON `Chapter` (`detail_link`)");
        // No foreign key ties chapter_id to Chapter, so SQLite does not remove pages when their
        // chapter row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChapterPage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `image` TEXT, `file` TEXT, `page_number` INTEGER NOT NULL)");
        // LocalDestination is keyed by path, so a second row with the same path conflicts with the
        // first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalDestination` (`path` TEXT NOT NULL, `image` TEXT NOT NULL, PRIMARY KEY(`path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, even if this runs
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7f86afadb8a737219cf4ee5e6526b693\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Manga`");
        _db.execSQL("DROP TABLE IF EXISTS `Chapter`");
        _db.execSQL("DROP TABLE IF EXISTS `ChapterPage`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalDestination`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null, and then no callbacks run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored first, then invalidation tracking is set up on it.
        // Registered onOpen callbacks run only after that, with tracking active.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are removed before migrating; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each column is given as (name, type, notNull, primary key position), with id at position
        // 1. The expected TableInfo is compared with TableInfo.read of the migrated file. For
        // example, if MIGRATION_1_2 left out is_adult, the read Manga table would lack it, equals
        // would fail and the exception would print both descriptions.
        final HashMap<String, TableInfo.Column> _columnsManga = new HashMap<String, TableInfo.Column>(16);
        _columnsManga.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsManga.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsManga.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsManga.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsManga.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsManga.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsManga.put("release_date", new TableInfo.Column("release_date", "TEXT", false, 0));
        _columnsManga.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsManga.put("detail_link", new TableInfo.Column("detail_link", "TEXT", false, 0));
        _columnsManga.put("source", new TableInfo.Column("source", "INTEGER", true, 0));
        _columnsManga.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        _columnsManga.put("favorite_date", new TableInfo.Column("favorite_date", "INTEGER", true, 0));
        _columnsManga.put("last_read_chapter_id", new TableInfo.Column("last_read_chapter_id", "INTEGER", true, 0));
        // tags is expected NOT NULL, matching the NOT NULL that MIGRATION_1_2 gives it.
        _columnsManga.put("tags", new TableInfo.Column("tags", "TEXT", true, 0));
        _columnsManga.put("is_adult", new TableInfo.Column("is_adult", "INTEGER", true, 0));
        _columnsManga.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        // No foreign keys are expected, so a migration that added one to Manga would fail this
        // check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysManga = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManga = new HashSet<TableInfo.Index>(1);
        // The index must keep this exact name and stay unique on detail_link alone to pass.
        _indicesManga.add(new TableInfo.Index("index_Manga_detail_link", true, Arrays.asList("detail_link")));
        final TableInfo _infoManga = new TableInfo("Manga", _columnsManga, _foreignKeysManga, _indicesManga);
        final TableInfo _existingManga = TableInfo.read(_db, "Manga");
        if (! _infoManga.equals(_existingManga)) {
          throw new IllegalStateException("Migration didn't properly handle Manga(com.jalvivel.mangaleaf.model.db.entity.Manga).\n"
                  + " Expected:\n" + _infoManga + "\n"
                  + " Found:\n" + _existingManga);
        }
        final HashMap<String, TableInfo.Column> _columnsChapter = new HashMap<String, TableInfo.Column>(9);
        _columnsChapter.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChapter.put("manga_id", new TableInfo.Column("manga_id", "INTEGER", true, 0));
        _columnsChapter.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsChapter.put("detail_link", new TableInfo.Column("detail_link", "TEXT", true, 0));
        _columnsChapter.put("read_time", new TableInfo.Column("read_time", "INTEGER", true, 0));
        _columnsChapter.put("offline", new TableInfo.Column("offline", "INTEGER", true, 0));
        _columnsChapter.put("download", new TableInfo.Column("download", "INTEGER", true, 0));
        _columnsChapter.put("order_position", new TableInfo.Column("order_position", "INTEGER", true, 0));
        _columnsChapter.put("last_read_page", new TableInfo.Column("last_read_page", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChapter = new HashSet<TableInfo.Index>(1);
        _indicesChapter.add(new TableInfo.Index("index_Chapter_detail_link", true, Arrays.asList("detail_link")));
        final TableInfo _infoChapter = new TableInfo("Chapter", _columnsChapter, _foreignKeysChapter, _indicesChapter);
        final TableInfo _existingChapter = TableInfo.read(_db, "Chapter");
        if (! _infoChapter.equals(_existingChapter)) {
          throw new IllegalStateException("Migration didn't properly handle Chapter(com.jalvivel.mangaleaf.model.db.entity.Chapter).\n"
                  + " Expected:\n" + _infoChapter + "\n"
                  + " Found:\n" + _existingChapter);
        }
        final HashMap<String, TableInfo.Column> _columnsChapterPage = new HashMap<String, TableInfo.Column>(5);
        _columnsChapterPage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChapterPage.put("chapter_id", new TableInfo.Column("chapter_id", "INTEGER", true, 0));
        _columnsChapterPage.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsChapterPage.put("file", new TableInfo.Column("file", "TEXT", false, 0));
        _columnsChapterPage.put("page_number", new TableInfo.Column("page_number", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapterPage = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set: any index a migration put on ChapterPage would make the comparison
        // fail.
        final HashSet<TableInfo.Index> _indicesChapterPage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChapterPage = new TableInfo("ChapterPage", _columnsChapterPage, _foreignKeysChapterPage, _indicesChapterPage);
        final TableInfo _existingChapterPage = TableInfo.read(_db, "ChapterPage");
        if (! _infoChapterPage.equals(_existingChapterPage)) {
          throw new IllegalStateException("Migration didn't properly handle ChapterPage(com.jalvivel.mangaleaf.model.db.entity.ChapterPage).\n"
                  + " Expected:\n" + _infoChapterPage + "\n"
                  + " Found:\n" + _existingChapterPage);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalDestination = new HashMap<String, TableInfo.Column>(2);
        // path is the primary key at position 1 and image is NOT NULL, as in the CREATE statement.
        _columnsLocalDestination.put("path", new TableInfo.Column("path", "TEXT", true, 1));
        _columnsLocalDestination.put("image", new TableInfo.Column("image", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalDestination = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalDestination = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalDestination = new TableInfo("LocalDestination", _columnsLocalDestination, _foreignKeysLocalDestination, _indicesLocalDestination);
        final TableInfo _existingLocalDestination = TableInfo.read(_db, "LocalDestination");
        if (! _infoLocalDestination.equals(_existingLocalDestination)) {
          throw new IllegalStateException("Migration didn't properly handle LocalDestination(com.jalvivel.mangaleaf.model.db.entity.LocalDestination).\n"
                  + " Expected:\n" + _infoLocalDestination + "\n"
                  + " Found:\n" + _existingLocalDestination);
        }
      }
    }, "7f86afadb8a737219cf4ee5e6526b693", "ce51234cb18571bfca7fdc50c79bc2ee");
    // The file name comes from the builder configuration, "database" for MangaDatabase, and the
    // RoomOpenHelper above is installed as the open callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder configuration creates the helper that actually opens the SQLite
    // file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so the tables are either all emptied or all left
      // as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Manga`");
      _db.execSQL("DELETE FROM `Chapter`");
      _db.execSQL("DELETE FROM `ChapterPage`");
      _db.execSQL("DELETE FROM `LocalDestination`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if a delete throws, and rolls back when setTransactionSuccessful
      // was not reached. The checkpoint then writes the WAL contents into the main file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so only direct writes to these four tables notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Manga","Chapter","ChapterPage","LocalDestination");
  }

  // The fast path reads the volatile field without locking. The second null check inside the lock
  // stops two threads from each creating a MangaDaoImpl.
  @Override
  public MangaDao getMangaDao() {
    if (_mangaDao != null) {
      return _mangaDao;
    } else {
      synchronized(this) {
        if(_mangaDao == null) {
          _mangaDao = new MangaDaoImpl(this);
        }
        return _mangaDao;
      }
    }
  }

  @Override
  public ChapterDao getChapterDao() {
    if (_chapterDao != null) {
      return _chapterDao;
    } else {
      synchronized(this) {
        if(_chapterDao == null) {
          _chapterDao = new ChapterDaoImpl(this);
        }
        return _chapterDao;
      }
    }
  }

  @Override
  public ChapterPageDao getChapterPageDao() {
    if (_chapterPageDao != null) {
      return _chapterPageDao;
    } else {
      synchronized(this) {
        if(_chapterPageDao == null) {
          _chapterPageDao = new ChapterPageDaoImpl(this);
        }
        return _chapterPageDao;
      }
    }
  }

  @Override
  public LocalDestinationDao getLocalDestinationDao() {
    if (_localDestinationDao != null) {
      return _localDestinationDao;
    } else {
      synchronized(this) {
        if(_localDestinationDao == null) {
          _localDestinationDao = new LocalDestinationDaoImpl(this);
        }
        return _localDestinationDao;
      }
    }
  }
}
