/*
 * Recreates the version-1 schema and rows with plain SQLite, marks the file as version 1 and then
 * opens it through db(), so Room must migrate it before the DAO queries run. The assertions check
 * that old values survive the migration and that the columns it adds read as empty text and zeros.
 */
package com.jalvivel.mangaleaf.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jalvivel.mangaleaf.model.db.entities.Manga;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class MigrationTest extends DbAppTest {

    /** The schema before MIGRATION_1_2: Manga without tags, is_adult and update_time. */
    private static final String[] VERSION_1 = {
            "CREATE TABLE `Manga` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `image` TEXT, `description` TEXT, `author` TEXT, `artist` TEXT, `release_date` TEXT, `status` TEXT, `detail_link` TEXT, `source` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `favorite_date` INTEGER NOT NULL, `last_read_chapter_id` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX `index_Manga_detail_link` ON `Manga` (`detail_link`)",
            "CREATE TABLE `Chapter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `manga_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `detail_link` TEXT NOT NULL, `read_time` INTEGER NOT NULL, `offline` INTEGER NOT NULL, `download` INTEGER NOT NULL, `order_position` INTEGER NOT NULL, `last_read_page` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX `index_Chapter_detail_link` ON `Chapter` (`detail_link`)",
            "CREATE TABLE `ChapterPage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `image` TEXT, `file` TEXT, `page_number` INTEGER NOT NULL)",
            "CREATE TABLE `LocalDestination` (`path` TEXT NOT NULL, `image` TEXT NOT NULL, PRIMARY KEY(`path`))",
            "CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
            "INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'version-1')",
            "INSERT INTO Manga (title, detail_link, source, favorite, favorite_date, last_read_chapter_id) VALUES ('Iron Lantern', '" + IRON + "', 1, 1, 7, 0)",
            "INSERT INTO Chapter (manga_id, title, detail_link, read_time, offline, download, order_position, last_read_page) VALUES (1, 'Chapter 1', 'c1', 5, 1, 0, 0, 2)",
    };

    @Test
    public void versionOneFileOpensThroughTheMigration() throws ReflectiveOperationException {
        // A fresh start of the app: no database open yet, a version-1 file on disk.
        Application app = RuntimeEnvironment.getApplication();
        // Removes any file a previous run left, so the version-1 file is built from scratch; the
        // name must be the one db() opens.
        app.deleteDatabase("database");
        File file = app.getDatabasePath("database");
        // The databases directory may not exist yet in a new application.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : VERSION_1) v1.execSQL(sql);
        // Sets SQLite's user_version, which Room reads to decide which migrations to run.
        v1.setVersion(1);
        // Closed before db(), so Room opens the file with no other connection holding it.
        v1.close();

        // The AUTOINCREMENT rows got id 1, so chapter 1 leads to the seeded manga; db() opens and
        // migrates the file here, on the worker thread.
        Manga manga = off(() -> db().getMangaDao().getMangaByChapterId(1));
        assertEquals("Iron Lantern", manga.getTitle());
        assertEquals(1, manga.getFavorite());
        assertEquals(7, manga.getFavoriteDate());
        assertEquals("", manga.getTags());
        assertEquals(0, manga.getAdult());
        assertEquals(0, manga.getUpdateTime());
        // A value from the old Chapter table, 2, must come through the migration unchanged.
        assertEquals(2, off(() -> db().getChapterDao().getChapter(1)).getLastReadPage());
    }
}
