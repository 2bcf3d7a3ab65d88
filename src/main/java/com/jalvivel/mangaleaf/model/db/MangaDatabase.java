/*
 * Keeps one Room database per process, built lazily by Companion.getDatabase under a lock on the
 * companion and upgraded from schema version 1 to 2 by MIGRATION_1_2. Callers reach the four DAOs
 * through the returned instance. Room.databaseBuilder supplies the concrete subclass that
 * implements the abstract DAO getters.
 */
package com.jalvivel.mangaleaf.model.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jalvivel.mangaleaf.model.db.dao.ChapterDao;
import com.jalvivel.mangaleaf.model.db.dao.ChapterPageDao;
import com.jalvivel.mangaleaf.model.db.dao.LocalDestinationDao;
import com.jalvivel.mangaleaf.model.db.dao.MangaDao;

public abstract class MangaDatabase extends RoomDatabase {

    /**
     * Written once, by the first getDatabase call, and only read or written inside that method's
     * synchronized block.
     */
    private static MangaDatabase instance;

    public static final Companion companion = new Companion();

    /**
     * The defaults let rows already in Manga meet the new NOT NULL rules: they get an empty tags
     * string and 0 for is_adult and update_time. The three columns must match what
     * MangaDatabase_Impl.validateMigration expects, or opening an upgraded database throws.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Manga ADD COLUMN tags TEXT NOT NULL DEFAULT \"\"");
            database.execSQL("ALTER TABLE Manga ADD COLUMN is_adult INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Manga ADD COLUMN update_time INTEGER NOT NULL DEFAULT 0");
        }
    };

    public abstract MangaDao getMangaDao();

    public abstract ChapterDao getChapterDao();

    public abstract ChapterPageDao getChapterPageDao();

    public abstract LocalDestinationDao getLocalDestinationDao();

    public static final class Companion {

        private Companion() {
        }

        /**
         * The application context is used so the singleton does not hold a shorter-lived context.
         * The first call builds the database file named "database"; every later call ignores its
         * context and returns that same instance.
         */
        public final MangaDatabase getDatabase(Context context) {
            synchronized (this) {
                MangaDatabase instance = MangaDatabase.instance;
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            MangaDatabase.class, "database")
                            .addMigrations(MIGRATION_1_2)
                            .build();
                    MangaDatabase.instance = instance;
                }
                return instance;
            }
        }
    }
}
