/*
 * Adds to AppTest the means to seed the database and drive the UI. store writes a manga and its
 * chapters in one worker call. launch starts MainActivity and remembers its controller so the
 * @After step can tear it down. The static helpers navigate and advance frames on the launched
 * activity.
 */
package com.jalvivel.mangaleaf.db;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ua.sytor.mangareader.R;

/** Tests on the app's database, each with a fresh one. */
public abstract class DbAppTest extends AppTest {
    /**
     * Used by MigrationTest as the link of its seeded manga.
     */
    protected static final String IRON = "https://bato.to/series/1001";

    /** Stores a Bato manga with chapters "Chapter 1".. whose read times are given; returns it with its chapters. */
    protected static Manga store(String title, String link, long... readTimes) {
        // One off call for the whole seed, so the manga and its chapters are written on the same
        // worker thread before the test reads them.
        return off(() -> {
            Manga manga = new Manga();
            manga.setTitle(title);
            manga.setDetailLink(link);
            manga.setSource(1);
            // The insert's returned row id goes back into the object, so the chapters and the test
            // can refer to it.
            manga.setId(db().getMangaDao().insert(manga));
            ArrayList<Chapter> chapters = new ArrayList<>();
            // One chapter per read time, so passing no read times gives a manga with no chapters.
            // store("A", "link/a", 0, 0) makes link/a/c1 and link/a/c2 at positions 0 and 1.
            for (int i = 0; i < readTimes.length; i++) {
                Chapter chapter = new Chapter();
                chapter.setMangaId(manga.getId());
                chapter.setTitle("Chapter " + (i + 1));
                chapter.setDetailLink(link + "/c" + (i + 1));
                chapter.setOrderPosition(i);
                chapter.setReadTime(readTimes[i]);
                chapters.add(chapter);
            }
            List<Long> ids = db().getChapterDao().insertChapters(chapters);
            // Ids come back in list order; a chapter whose link already exists gets -1, as
            // DaoRulesTest shows.
            for (int i = 0; i < ids.size(); i++) chapters.get(i).setId(ids.get(i));
            manga.setChapters(chapters);
            return manga;
        });
    }

    private ActivityController<MainActivity> launched;

    /** Destroys the launched activity, so its views, observers and snackbars don't reach later tests. */
    @After
    public void destroyActivity() {
        // The steps run in lifecycle order; a test that never called launch leaves this null.
        if (launched != null) launched.pause().stop().destroy();
    }

    protected MainActivity launch() {
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        return launched.get();
    }

    protected static NavController nav(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /** Opens the detail screen with the bundle the explore grid's click builds. */
    protected static void openDetail(MainActivity activity, int source, String link) {
        Bundle args = new Bundle();
        args.putInt("manga_source", source);
        args.putString("details_link", link);
        nav(activity).navigate(R.id.detail, args);
    }

    /** Lets frames run (layout, animations) by moving the paused clock on. */
    protected static void frames() {
        // Moves the clock 100 ms without sleeping, so unlike waitFor it does not give worker
        // threads time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
