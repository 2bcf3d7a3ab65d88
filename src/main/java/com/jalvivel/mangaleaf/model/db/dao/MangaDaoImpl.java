/*
 * Maps rows of the SQLite `Manga` table to and from `Manga` objects through Room's runtime
 * helpers. The constructor builds three prepared-statement adapters (insert, delete, update) that
 * bind a `Manga`'s fields to placeholders, and the write methods run them inside a transaction on
 * `__db`. The read methods acquire a `RoomSQLiteQuery`, run it through `DBUtil.query` and copy
 * every column of each row into a new `Manga`. The one-shot lookups release the statement straight
 * after reading. The `observe…` methods instead hand a `Callable` to the invalidation tracker,
 * which re-runs the same statement each time a listed table changes and releases it only when the
 * callable is finalized.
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

import com.jalvivel.mangaleaf.model.db.entities.Manga;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements `MangaDao` against a single `RoomDatabase`; every query and write in the class goes
 * through `__db`, so all of them share its connection, transactions and invalidation tracker.
 */
public final class MangaDaoImpl implements MangaDao {
    /**
     * Database passed to each adapter, to `DBUtil.query` and to `getInvalidationTracker`; write
     * methods open and close transactions on it directly.
     */
    private final RoomDatabase __db;

    /**
     * Adapter holding the INSERT statement; used only by `insert`, which wraps it in a
     * transaction.
     */
    private final EntityInsertionAdapter __insertionAdapterOfManga;

    /**
     * Adapter holding a DELETE-by-id statement, built in the constructor alongside the other two
     * adapters.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfManga;

    /**
     * Adapter holding the UPDATE statement; used by `update`, which wraps it in a transaction.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfManga;

    /**
     * Builds all three adapters up front from the given database; each one supplies its SQL
     * through `createQuery` and copies a `Manga` into the placeholders through `bind`, so the
     * placeholder indices in `bind` must follow the column order in that SQL exactly.
     */
    public MangaDaoImpl(RoomDatabase __db) {
        super();
        this.__db = __db;
        // Insert adapter: `insertAndReturnId` binds a `Manga` to this statement and returns the
        // row id that SQLite assigned or kept.
        this.__insertionAdapterOfManga = new EntityInsertionAdapter<Manga>(__db) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite picks a fresh row id for a
                // new manga: binding id 0 stores e.g. id 7 when 6 is the current highest, while
                // binding id 12 keeps 12. OR ABORT makes a clash on an existing key throw instead
                // of replacing the row.
                return "INSERT OR ABORT INTO `Manga`(`id`,`title`,`image`,`description`,`author`,`artist`,`release_date`,`status`,`detail_link`,`source`,`favorite`,`favorite_date`,`last_read_chapter_id`,`tags`,`is_adult`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Manga value) {
                // Placeholder 1 is the id that `nullif` inspects; the remaining 15 follow the
                // column list in the SQL one for one.
                statement.bindLong(1, value.getId());

                // Each nullable text column is bound through `bindNull` when its getter returns
                // null, so the column stores SQL NULL instead of `bindString` receiving null; the
                // same pattern repeats for image, description, author, artist, release date,
                // status, detail link and tags.
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }

                if (value.getImage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getImage());
                }

                if (value.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDescription());
                }

                if (value.getAuthor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getAuthor());
                }

                if (value.getArtist() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getArtist());
                }

                if (value.getReleaseDate() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getReleaseDate());
                }

                if (value.getStatus() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getStatus());
                }

                if (value.getDetailLink() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getDetailLink());
                }

                // Numeric fields are bound with `bindLong` without a null check, so the `int` and
                // `long` getters widen to 64-bit values directly.
                statement.bindLong(10, value.getSource());
                statement.bindLong(11, value.getFavorite());
                statement.bindLong(12, value.getFavoriteDate());
                statement.bindLong(13, value.getLastReadChapterId());

                // Tags are stored as a single text value in column 14, bound the same nullable way
                // as the other strings.
                if (value.getTags() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getTags());
                }

                // Column `is_adult` is filled from `getAdult`, and `update_time` last as
                // placeholder 16, matching the tail of the column list.
                statement.bindLong(15, value.getAdult());
                statement.bindLong(16, value.getUpdateTime());
            }
        };
        // Delete adapter: matches a row by primary key only, so the other fields of the passed
        // `Manga` do not affect which row is removed.
        this.__deletionAdapterOfManga = new EntityDeletionOrUpdateAdapter<Manga>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Manga` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Manga value) {
                // Only the id is bound; a `Manga` whose id matches no row deletes nothing.
                statement.bindLong(1, value.getId());
            }
        };
        // Update adapter: rewrites every column of the row whose id equals the `Manga`'s id.
        this.__updateAdapterOfManga = new EntityDeletionOrUpdateAdapter<Manga>(__db) {
            @Override
            public String createQuery() {
                // The statement has 17 placeholders: 16 for the SET list and a 17th for the WHERE
                // clause. SET `id` = ? receives the same id as the WHERE, so the key is rewritten
                // to itself; OR ABORT makes a constraint clash throw.
                return "UPDATE OR ABORT `Manga` SET `id` = ?,`title` = ?,`image` = ?,`description` = ?,`author` = ?,`artist` = ?,`release_date` = ?,`status` = ?,`detail_link` = ?,`source` = ?,`favorite` = ?,`favorite_date` = ?,`last_read_chapter_id` = ?,`tags` = ?,`is_adult` = ?,`update_time` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Manga value) {
                // Placeholders 1 to 16 are bound in the same order and with the same null handling
                // as the insert adapter, so the two `bind` bodies must be kept in step when a
                // column changes.
                statement.bindLong(1, value.getId());

                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }

                if (value.getImage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getImage());
                }

                if (value.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDescription());
                }

                if (value.getAuthor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getAuthor());
                }

                if (value.getArtist() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getArtist());
                }

                if (value.getReleaseDate() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getReleaseDate());
                }

                if (value.getStatus() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getStatus());
                }

                if (value.getDetailLink() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getDetailLink());
                }

                statement.bindLong(10, value.getSource());
                statement.bindLong(11, value.getFavorite());
                statement.bindLong(12, value.getFavoriteDate());
                statement.bindLong(13, value.getLastReadChapterId());

                if (value.getTags() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getTags());
                }

                statement.bindLong(15, value.getAdult());
                statement.bindLong(16, value.getUpdateTime());
                // Placeholder 17 feeds the WHERE clause, selecting the row to overwrite by the
                // entity's current id; with no matching row the update changes nothing.
                statement.bindLong(17, value.getId());
            }
        };
    }

    /**
     * Emits the list of manga with `favorite` equal to 1, newest `favorite_date` first, and
     * re-emits whenever the `Manga` table changes.
     */
    @Override
    public LiveData<List<Manga>> observeFavoriteManga() {
        // The statement is acquired once here with no arguments and reused by every run of the
        // callable below, so it must not be released until the callable itself is discarded.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Manga WHERE favorite=1 ORDER BY favorite_date DESC", 0);
        // Only the `Manga` table is watched: a write to any row of it, favorite or not, triggers
        // the callable again and posts a fresh list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Manga"}, new Callable<List<Manga>>() {
            @Override
            public List<Manga> call() throws Exception {
                // The cursor is opened fresh on each run and closed in the finally block, while
                // _statement stays open for the next run.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Column positions are looked up by name before reading any row;
                    // `getColumnIndexOrThrow` throws if the result set lacks a column, so the
                    // `SELECT *` must keep every column of `Manga`.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_date");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    final int _cursorIndexOfFavoriteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_date");
                    final int _cursorIndexOfLastReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_chapter_id");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    // The list is sized to the cursor's row count up front; an empty result yields
                    // an empty list, never null.
                    final List<Manga> _result = new ArrayList<Manga>(_cursor.getCount());
                    // `moveToNext` starts before the first row, so the loop visits each row once
                    // in the order given by ORDER BY.
                    while (_cursor.moveToNext()) {
                        final Manga _item;
                        // A new `Manga` is created per row and filled through setters, so each
                        // element of the list is a separate object.
                        _item = new Manga();
                        final long _tmpId;
                        // The 64-bit primary key is read with `getLong`, while `source`,
                        // `favorite` and `is_adult` are read with `getInt` to match their setters.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _item.setImage(_tmpImage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpAuthor;
                        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        _item.setAuthor(_tmpAuthor);
                        final String _tmpArtist;
                        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        _item.setArtist(_tmpArtist);
                        final String _tmpReleaseDate;
                        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
                        _item.setReleaseDate(_tmpReleaseDate);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        final String _tmpDetailLink;
                        _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
                        _item.setDetailLink(_tmpDetailLink);
                        final int _tmpSource;
                        // `source` comes back as an `int`, the type `setSource` takes, even though
                        // it was written with `bindLong`.
                        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                        _item.setSource(_tmpSource);
                        final int _tmpFavorite;
                        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
                        _item.setFavorite(_tmpFavorite);
                        final long _tmpFavoriteDate;
                        _tmpFavoriteDate = _cursor.getLong(_cursorIndexOfFavoriteDate);
                        _item.setFavoriteDate(_tmpFavoriteDate);
                        final long _tmpLastReadChapterId;
                        _tmpLastReadChapterId = _cursor.getLong(_cursorIndexOfLastReadChapterId);
                        _item.setLastReadChapterId(_tmpLastReadChapterId);
                        final String _tmpTags;
                        _tmpTags = _cursor.getString(_cursorIndexOfTags);
                        _item.setTags(_tmpTags);
                        final int _tmpAdult;
                        _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                        _item.setAdult(_tmpAdult);
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.setUpdateTime(_tmpUpdateTime);
                        // The filled item is appended in cursor order, which keeps the
                        // favorite-date ordering from the SQL.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the shared statement when the callable is garbage-collected, since the
            // callable may run many times and no single run can tell it is the last.
            @Override
            protected void finalize() {
                // Returns the statement to Room's pool; after this it must not be run again.
                _statement.release();
            }
        });
    }

    // Looks up the manga that owns the chapter with the given id.
    @Override
    public Manga getMangaByChapterId(long chapterId) {
        // The inner SELECT finds the chapter's `manga_id`; if no chapter has that id, the subquery
        // yields NULL, `id = NULL` matches nothing, and the method returns null.
        final String _sql = "SELECT * FROM Manga WHERE id = (SELECT manga_id FROM Chapter WHERE id = ?)";
        // The second argument to `acquire` is the number of placeholders, here 1 for the chapter
        // id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, chapterId);
        // Runs synchronously on the calling thread; the cursor and statement are both closed in
        // the finally block even if reading throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indices are resolved once before reading, and throw if any expected column is
            // absent from the result.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_date");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfFavoriteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_date");
            final int _cursorIndexOfLastReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_chapter_id");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
            final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final Manga _result;
            // Only the first row is read; with `id` as the key at most one row can match, and an
            // empty result falls through to null.
            if (_cursor.moveToFirst()) {
                _result = new Manga();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpAuthor;
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                _result.setAuthor(_tmpAuthor);
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                _result.setArtist(_tmpArtist);
                final String _tmpReleaseDate;
                _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
                _result.setReleaseDate(_tmpReleaseDate);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpDetailLink;
                _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
                _result.setDetailLink(_tmpDetailLink);
                final int _tmpSource;
                _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                _result.setSource(_tmpSource);
                final int _tmpFavorite;
                _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
                _result.setFavorite(_tmpFavorite);
                final long _tmpFavoriteDate;
                _tmpFavoriteDate = _cursor.getLong(_cursorIndexOfFavoriteDate);
                _result.setFavoriteDate(_tmpFavoriteDate);
                final long _tmpLastReadChapterId;
                _tmpLastReadChapterId = _cursor.getLong(_cursorIndexOfLastReadChapterId);
                _result.setLastReadChapterId(_tmpLastReadChapterId);
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _result.setTags(_tmpTags);
                final int _tmpAdult;
                _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                _result.setAdult(_tmpAdult);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
            } else {
                // No matching row gives a null result rather than an exception, so callers must
                // check for null.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is handed back to the pool, and the
            // statement is released here, unlike the observed queries, because this one runs
            // exactly once.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the manga whose `detail_link` equals `url`, or null when none does.
     */
    @Override
    public Manga getMangaByUrl(String url) {
        final String _sql = "SELECT * FROM Manga WHERE detail_link=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null url is bound as SQL NULL; since `detail_link = NULL` is never true in SQL, a null
        // argument always produces a null result.
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        // Executes immediately on the calling thread and leaves the cursor open only for the try
        // block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_date");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfFavoriteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_date");
            final int _cursorIndexOfLastReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_chapter_id");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
            final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final Manga _result;
            // If several rows share the same link, only the first row the database returns is
            // used, and which one that is has no fixed order.
            if (_cursor.moveToFirst()) {
                _result = new Manga();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpAuthor;
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                _result.setAuthor(_tmpAuthor);
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                _result.setArtist(_tmpArtist);
                final String _tmpReleaseDate;
                _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
                _result.setReleaseDate(_tmpReleaseDate);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpDetailLink;
                _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
                _result.setDetailLink(_tmpDetailLink);
                final int _tmpSource;
                _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                _result.setSource(_tmpSource);
                final int _tmpFavorite;
                _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
                _result.setFavorite(_tmpFavorite);
                final long _tmpFavoriteDate;
                _tmpFavoriteDate = _cursor.getLong(_cursorIndexOfFavoriteDate);
                _result.setFavoriteDate(_tmpFavoriteDate);
                final long _tmpLastReadChapterId;
                _tmpLastReadChapterId = _cursor.getLong(_cursorIndexOfLastReadChapterId);
                _result.setLastReadChapterId(_tmpLastReadChapterId);
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _result.setTags(_tmpTags);
                final int _tmpAdult;
                _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                _result.setAdult(_tmpAdult);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
            } else {
                // A link that matches no row returns null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Overwrites the stored row that has the same id as `value`, inside its own transaction.
     */
    @Override
    public void update(final Manga value) {
        // The transaction brackets the single UPDATE so an exception in `handle` leaves the
        // transaction unmarked and `endTransaction` rolls it back.
        __db.beginTransaction();
        try {
            // `handle` binds `value` to the update statement and executes it; the count of changed
            // rows it reports is not passed back to the caller.
            __updateAdapterOfManga.handle(value);
            // Marks success only after the statement ran without throwing; skipping this line
            // would make `endTransaction` discard the update.
            __db.setTransactionSuccessful();
        } finally {
            // Always closes the transaction, committing if it was marked successful and rolling
            // back otherwise.
            __db.endTransaction();
        }
    }

    /**
     * Inserts `value` and returns the row id SQLite used, which for an id of 0 is the freshly
     * generated key.
     */
    @Override
    public long insert(final Manga value) {
        __db.beginTransaction();
        try {
            // A duplicate key throws here because of OR ABORT, so the success mark below is
            // skipped and the insert is rolled back.
            long _result = __insertionAdapterOfManga.insertAndReturnId(value);
            __db.setTransactionSuccessful();
            // The id is returned from inside the try, after the success mark; the finally block
            // still commits before the caller sees it.
            return _result;
        } finally {
            // Commits or rolls back depending on whether the success mark was reached.
            __db.endTransaction();
        }
    }

    /**
     * Emits the manga that have been read, most recently read first, and re-emits when either
     * `Manga` or `Chapter` changes.
     */
    @Override
    public LiveData<List<Manga>> observeLibrary() {
        // The subquery groups chapters by `manga_id` and takes `MAX(read_time)` as `z`; groups
        // failing `read_time > 0` are dropped, so a manga whose chapters all have `read_time` 0
        // never appears. The join then orders manga by `z` descending: chapters read at times 100
        // and 300 for manga A and 200 for manga B give A (300) before B (200).
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Manga INNER JOIN (SELECT DISTINCT manga_id, MAX(read_time) as z FROM Chapter GROUP BY manga_id HAVING read_time > 0) " +
                "ON Manga.id = manga_id ORDER BY z DESC", 0);
        // Both tables are watched because the result depends on chapter read times as well as
        // manga fields; marking a chapter read therefore refreshes the list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Manga", "Chapter"}, new Callable<List<Manga>>() {
            @Override
            public List<Manga> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // The joined subquery only exposes `manga_id` and `z`, so the name `id` still
                    // refers to `Manga.id` alone and the index lookup is unambiguous.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_date");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    final int _cursorIndexOfFavoriteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_date");
                    final int _cursorIndexOfLastReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_chapter_id");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    // Sized to the joined row count; since the subquery has one row per manga,
                    // each manga appears at most once.
                    final List<Manga> _result = new ArrayList<Manga>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Manga _item;
                        _item = new Manga();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _item.setImage(_tmpImage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpAuthor;
                        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        _item.setAuthor(_tmpAuthor);
                        final String _tmpArtist;
                        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        _item.setArtist(_tmpArtist);
                        final String _tmpReleaseDate;
                        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
                        _item.setReleaseDate(_tmpReleaseDate);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        final String _tmpDetailLink;
                        _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
                        _item.setDetailLink(_tmpDetailLink);
                        final int _tmpSource;
                        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                        _item.setSource(_tmpSource);
                        final int _tmpFavorite;
                        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
                        _item.setFavorite(_tmpFavorite);
                        final long _tmpFavoriteDate;
                        _tmpFavoriteDate = _cursor.getLong(_cursorIndexOfFavoriteDate);
                        _item.setFavoriteDate(_tmpFavoriteDate);
                        final long _tmpLastReadChapterId;
                        _tmpLastReadChapterId = _cursor.getLong(_cursorIndexOfLastReadChapterId);
                        _item.setLastReadChapterId(_tmpLastReadChapterId);
                        final String _tmpTags;
                        _tmpTags = _cursor.getString(_cursorIndexOfTags);
                        _item.setTags(_tmpTags);
                        final int _tmpAdult;
                        _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                        _item.setAdult(_tmpAdult);
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.setUpdateTime(_tmpUpdateTime);
                        // Items are appended in cursor order, so the list keeps the
                        // most-recently-read-first ordering.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As with the favorites query, the shared statement is released only once the callable
            // is garbage-collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Watches a single manga by its detail link, emitting null while no row has that link and the
     * row's current values after each `Manga` change.
     */
    @Override
    public LiveData<Manga> observeMangaByUrl(String detailLink) {
        // The statement is built and bound once, so the link is fixed for the lifetime of the
        // returned LiveData; a different link needs a new call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Manga WHERE detail_link=?", 1);
        // A null `detailLink` is bound as SQL NULL, which matches no row, so such a LiveData only
        // ever emits null.
        int _argIndex = 1;
        if (detailLink == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, detailLink);
        }
        // Each change to the `Manga` table re-runs the callable, including changes to unrelated
        // rows.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Manga"}, new Callable<Manga>() {
            @Override
            public Manga call() throws Exception {
                // The bound statement is reused unchanged on every run; only the cursor is opened
                // and closed per run.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_date");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    final int _cursorIndexOfFavoriteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_date");
                    final int _cursorIndexOfLastReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_chapter_id");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    final Manga _result;
                    // Reads just the first matching row; further rows with the same link are
                    // ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new Manga();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _result.setTitle(_tmpTitle);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _result.setImage(_tmpImage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _result.setDescription(_tmpDescription);
                        final String _tmpAuthor;
                        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        _result.setAuthor(_tmpAuthor);
                        final String _tmpArtist;
                        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        _result.setArtist(_tmpArtist);
                        final String _tmpReleaseDate;
                        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
                        _result.setReleaseDate(_tmpReleaseDate);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _result.setStatus(_tmpStatus);
                        final String _tmpDetailLink;
                        _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
                        _result.setDetailLink(_tmpDetailLink);
                        final int _tmpSource;
                        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                        _result.setSource(_tmpSource);
                        final int _tmpFavorite;
                        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
                        _result.setFavorite(_tmpFavorite);
                        final long _tmpFavoriteDate;
                        _tmpFavoriteDate = _cursor.getLong(_cursorIndexOfFavoriteDate);
                        _result.setFavoriteDate(_tmpFavoriteDate);
                        final long _tmpLastReadChapterId;
                        _tmpLastReadChapterId = _cursor.getLong(_cursorIndexOfLastReadChapterId);
                        _result.setLastReadChapterId(_tmpLastReadChapterId);
                        final String _tmpTags;
                        _tmpTags = _cursor.getString(_cursorIndexOfTags);
                        _result.setTags(_tmpTags);
                        final int _tmpAdult;
                        _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                        _result.setAdult(_tmpAdult);
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _result.setUpdateTime(_tmpUpdateTime);
                    } else {
                        // Emitting null lets observers see that the manga is not stored yet or was
                        // removed.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the statement with its bound link back to the pool once the callable is
            // collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Looks up one manga by primary key, returning null when the id is absent.
     */
    @Override
    public Manga findMangaById(long id) {
        final String _sql = "SELECT * FROM Manga WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound as a 64-bit value; an id of 0 or a negative id simply finds no row
        // unless one is stored with it.
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_date");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfFavoriteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_date");
            final int _cursorIndexOfLastReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_chapter_id");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
            final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final Manga _result;
            // At most one row can match a primary key, so reading only the first row loses
            // nothing.
            if (_cursor.moveToFirst()) {
                _result = new Manga();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpAuthor;
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                _result.setAuthor(_tmpAuthor);
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                _result.setArtist(_tmpArtist);
                final String _tmpReleaseDate;
                _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
                _result.setReleaseDate(_tmpReleaseDate);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpDetailLink;
                _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
                _result.setDetailLink(_tmpDetailLink);
                final int _tmpSource;
                _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                _result.setSource(_tmpSource);
                final int _tmpFavorite;
                _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
                _result.setFavorite(_tmpFavorite);
                final long _tmpFavoriteDate;
                _tmpFavoriteDate = _cursor.getLong(_cursorIndexOfFavoriteDate);
                _result.setFavoriteDate(_tmpFavoriteDate);
                final long _tmpLastReadChapterId;
                _tmpLastReadChapterId = _cursor.getLong(_cursorIndexOfLastReadChapterId);
                _result.setLastReadChapterId(_tmpLastReadChapterId);
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _result.setTags(_tmpTags);
                final int _tmpAdult;
                _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                _result.setAdult(_tmpAdult);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
            } else {
                // An unknown id yields null instead of throwing.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the manga that have offline chapters as a plain list, running the query once on the
     * calling thread.
     */
    @Override
    public List<Manga> getOfflineManga() {
        // Lists only manga that have at least one chapter with
        // offline = 1. Grouping the subquery by manga_id gives one row per manga, so a manga with
        // several offline chapters still appears once. With no ORDER BY, the order of the list is
        // unspecified.
        final String _sql = "SELECT * FROM Manga INNER JOIN (SELECT manga_id FROM Chapter WHERE offline = 1 GROUP BY manga_id) ON Manga.id = manga_id";
        // No placeholders, so the acquired statement needs no binding before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Unlike the observed queries, this result is a snapshot: later changes to `Chapter` or
        // `Manga` are not reflected in the returned list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // As in `observeLibrary`, the subquery exposes only `manga_id`, so `id` resolves to
            // the manga's own key.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_date");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDetailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_link");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfFavoriteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_date");
            final int _cursorIndexOfLastReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_chapter_id");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
            final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            // The list is allocated to the row count; with no offline chapters the result is an
            // empty list, not null.
            final List<Manga> _result = new ArrayList<Manga>(_cursor.getCount());
            // Each joined row becomes one `Manga`, read in whatever order SQLite returns.
            while (_cursor.moveToNext()) {
                final Manga _item;
                _item = new Manga();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpAuthor;
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                _item.setAuthor(_tmpAuthor);
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                _item.setArtist(_tmpArtist);
                final String _tmpReleaseDate;
                _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
                _item.setReleaseDate(_tmpReleaseDate);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final String _tmpDetailLink;
                _tmpDetailLink = _cursor.getString(_cursorIndexOfDetailLink);
                _item.setDetailLink(_tmpDetailLink);
                final int _tmpSource;
                _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final int _tmpFavorite;
                _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
                _item.setFavorite(_tmpFavorite);
                final long _tmpFavoriteDate;
                _tmpFavoriteDate = _cursor.getLong(_cursorIndexOfFavoriteDate);
                _item.setFavoriteDate(_tmpFavoriteDate);
                final long _tmpLastReadChapterId;
                _tmpLastReadChapterId = _cursor.getLong(_cursorIndexOfLastReadChapterId);
                _item.setLastReadChapterId(_tmpLastReadChapterId);
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _item.setTags(_tmpTags);
                final int _tmpAdult;
                _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                _item.setAdult(_tmpAdult);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                // Every row is kept; duplicates cannot arise because the subquery yields one row
                // per `manga_id`.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and then returns the statement to the pool, because this query is
            // not reused after it returns.
            _cursor.close();
            _statement.release();
        }
    }
}
