/*
 * Checks DAO query rules against rows written through DbAppTest.store: which manga reach the
 * library, offline and favourite lists, in what order, and how unique detail links and
 * chapter-to-manga lookups behave. Writes and one-shot reads go through off. LiveData queries are
 * read through observed, which needs the main looper pumped.
 */
package com.jalvivel.mangaleaf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class DaoRulesTest extends DbAppTest {

    /**
     * Registers a forever observer, pumps until at least one value arrives, then removes the
     * observer and returns the latest value, so a query that emits several times yields the last
     * value seen.
     */
    private static <T> T observed(LiveData<T> live) {
        List<T> seen = new ArrayList<>();
        Observer<T> observer = seen::add;
        live.observeForever(observer);
        waitFor(() -> !seen.isEmpty());
        live.removeObserver(observer);
        return seen.get(seen.size() - 1);
    }

    private static List<String> titles(List<Manga> mangas) {
        List<String> titles = new ArrayList<>();
        for (Manga manga : mangas) titles.add(manga.getTitle());
        return titles;
    }

    private static void offline(Chapter chapter) {
        off(() -> {
            db().getChapterDao().setOffline(chapter.getId(), 1);
            return null;
        });
    }

    private static void favourite(Manga manga, long date) {
        // Changes the passed object too, so the update writes the whole row with both fields set.
        manga.setFavorite(1);
        manga.setFavoriteDate(date);
        off(() -> {
            db().getMangaDao().update(manga);
            return null;
        });
    }

    @Test
    public void libraryHasMangaWithAReadChapterNewestFirst() {
        // The library should hold only manga with a read chapter, newest read first. The latest
        // read times are 500 for Read last and 300 for the first manga, so Read last comes first.
        // The all-zero manga and the chapterless one are left out.
        store("Newest read first, then unread", "link/a", 300, 0);
        store("Never read", "link/b", 0, 0);
        store("Read last", "link/c", 100, 500);
        store("No chapters", "link/d");
        assertEquals(Arrays.asList("Read last", "Newest read first, then unread"),
                titles(observed(db().getMangaDao().observeLibrary())));
    }

    @Test
    public void favouritesAndOfflineMangaAreListedOnce() {
        Manga a = store("A", "link/a", 0, 0, 0);
        Manga b = store("B", "link/b", 0);
        store("C", "link/c", 0);
        // Two offline chapters of A must still list A only once; C has none and is left out.
        offline(a.getChapters().get(0));
        offline(a.getChapters().get(2));
        offline(b.getChapters().get(0));
        // Compared as sets, so the offline list's order is not part of the rule.
        assertEquals(new TreeSet<>(Arrays.asList("A", "B")),
                new TreeSet<>(titles(off(() -> db().getMangaDao().getOfflineManga()))));

        favourite(a, 10);
        favourite(b, 20);
        // Newer favourite date first: B at 20 before A at 10.
        assertEquals(Arrays.asList("B", "A"), titles(observed(db().getMangaDao().observeFavoriteManga())));
    }

    @Test
    public void linksAreUniqueAndChapterIdsLeadToTheirManga() {
        Manga a = store("A", "link/a", 0, 0);
        Manga twin = new Manga();
        twin.setDetailLink("link/a");
        try {
            // off rethrows the constraint failure itself, which is why it can be caught here.
            off(() -> db().getMangaDao().insert(twin));
            fail("a second manga with the same link was stored");
        } catch (SQLiteConstraintException expected) {
        }

        Chapter again = new Chapter();
        again.setMangaId(a.getId());
        again.setDetailLink("link/a/c1");
        Chapter fresh = new Chapter();
        fresh.setMangaId(a.getId());
        fresh.setDetailLink("link/a/c3");
        List<Long> ids = off(() -> db().getChapterDao().insertChapters(Arrays.asList(again, fresh)));
        // link/a/c1 already exists, so its insert returns -1 and stores nothing; A ends with c1,
        // c2 and the new c3.
        assertEquals(-1L, (long) ids.get(0));
        assertEquals(3, off(() -> db().getChapterDao().getChaptersByMangaId(a.getId())).size());

        Manga b = store("B", "link/b", 0);
        long chapterOfB = b.getChapters().get(0).getId();
        assertEquals("B", off(() -> db().getMangaDao().getMangaByChapterId(chapterOfB)).getTitle());
        assertEquals("A", off(() -> db().getMangaDao().getMangaByChapterId(ids.get(1))).getTitle());
        // An unknown chapter id gives null, not an exception.
        assertNull(off(() -> db().getMangaDao().getMangaByChapterId(9999)));
    }
}
