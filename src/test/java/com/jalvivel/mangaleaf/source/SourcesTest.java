/*
 * Checks each manga source built by MangaSourceFactory from codes 1 to 4 against fixed site data:
 * paged listing, search, sort and genre filters, detail pages, and chapter pages. listAll fills
 * the shared found list, and detail searches it, so a detail lookup must follow a listing that
 * contains the wanted title. That is why each test calls filter(s, 0) before its details. Query,
 * sort and genres stay set on the source object, so search and filter set their mode last and then
 * list again.
 */
package com.jalvivel.mangaleaf.source;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Each source, built by the factory from its code, against the stand-in site: pages, search, filter, detail, chapter. */
public class SourcesTest extends AppTest {

    /**
     * Cleared and refilled by every listAll call. detail reads it to turn a listed title into its
     * detail link.
     */
    private final List<Manga> found = new ArrayList<>();

    /** Lists until the source says it is done; returns the titles and checks the number of requests. */
    private List<String> listAll(MangaSource source, int calls) {
        found.clear();
        List<String> titles = new ArrayList<>();
        int made = 0;
        // Calls listManga until isReady reports true, for at most six calls, with made counting
        // the calls. A source that finishes after two calls leaves made at 2, and one that is
        // still not ready after six calls fails the isReady assertion.
        while (!source.isReady() && made++ < 6) {
            for (Manga m : source.listManga()) {
                found.add(m);
                titles.add(m.getTitle());
            }
        }
        assertTrue(source.isReady());
        // A calls value of 0, as search and filter pass, skips the call-count check.
        if (calls > 0) assertEquals(calls, made);
        return titles;
    }

    private List<String> search(MangaSource source, String query) {
        source.setSearchQuery(query);
        source.setMode(MangaSource.Mode.SEARCH);
        // The query is set before the mode, and it stays on the source until another search
        // replaces it.
        return listAll(source, 0);
    }

    private List<String> filter(MangaSource source, int sort, Integer... genres) {
        source.setSortIndex(sort);
        // The genre ids are copied into a new ArrayList, and filter(s, 0) passes none.
        source.setSelectedIds(new ArrayList<>(asList(genres)));
        source.setMode(MangaSource.Mode.DEFAULT);
        return listAll(source, 0);
    }

    private Manga detail(MangaSource source, String title) {
        for (Manga m : found) {
            // The first listed manga with a matching title is fetched through its detail link.
            if (m.getTitle().equals(title)) return source.fetchManga(m.getDetailLink());
        }
        throw new AssertionError(title + " not listed");
    }

    /** Checks shape C (Ongoing, Action Drama Mature, 2 chapters of 3 pages) as parsed, newest chapter first. */
    private static void assertShapeC(Manga m, String title, String cover, String artist, String firstChapterLink) {
        assertEquals(title, m.getTitle());
        assertEquals(title + ": A sworn knight pays the price of an old vow.", m.getDescription());
        assertEquals(cover, m.getImage());
        assertEquals("Daichi Kuroda", m.getAuthor());
        assertEquals(artist, m.getArtist());
        assertEquals("Ongoing", m.getStatus());
        assertEquals("Action|Drama|Mature", m.getTags());
        assertEquals(1, m.getAdult());
        assertEquals(2, m.getChapters().size());
        Chapter newest = m.getChapters().get(0);
        assertEquals("Chapter 2", newest.getTitle());
        assertEquals(1, newest.getOrderPosition());
        assertEquals(0, m.getChapters().get(1).getOrderPosition());
        assertEquals(firstChapterLink, newest.getDetailLink());
    }

    private static void assertPages(Chapter chapter, String firstImage) {
        assertEquals("Chapter 1", chapter.getTitle());
        List<ChapterPage> pages = chapter.getChapterPages();
        assertEquals(3, pages.size());
        assertEquals(firstImage, pages.get(0).getImage());
        // The last page's link is derived from the first by replacing /1.png with /3.png, so the
        // page links must differ only in that final number.
        assertEquals(firstImage.replace("/1.png", "/3.png"), pages.get(2).getImage());
        // Page numbers start at 1 and follow the page order.
        assertEquals(asList(1, 2, 3), asList(pages.get(0).getPageNumber(),
                pages.get(1).getPageNumber(), pages.get(2).getPageNumber()));
    }

    private static MangaSource create(int code) {
        return MangaSource.MangaSourceFactory.instance.create(code);
    }

    @Test
    public void bato() {
        MangaSource s = create(1);
        // Code 1 needs two listManga calls before isReady, and its listing comes out alphabetical.
        assertEquals(asList("Crimson Oath", "Iron Lantern", "Paper Moon Cafe", "The Hollow Bell", "Willow and Wind"), listAll(s, 2));
        assertEquals(asList("Paper Moon Cafe"), search(s, "moon"));
        assertEquals(asList(), search(s, "zzz"));
        // genres must all match: Fantasy and Romance
        assertEquals(asList("Willow and Wind"), filter(s, 0, 10, 27));
        // Listing again with sort 0 and no genres refills found with every manga before the detail
        // lookups.
        filter(s, 0);
        assertShapeC(detail(s, "Crimson Oath"), "Crimson Oath", "http://img.bato.to/covers/1003.png", "Sora Ishii",
                "https://bato.to/chapter/10032");
        Manga a = detail(s, "Iron Lantern");
        assertEquals(0, a.getAdult());
        assertEquals("Aki Tanaka", a.getAuthor());
        // The fetched link is chapter 1 of that manga, which assertPages checks through the title.
        assertPages(s.fetchChapter("https://bato.to/chapter/10031"), "https://img.bato.to/pages/1003/1/1.png");
    }

    @Test
    public void mangaHere() {
        MangaSource s = create(2);
        assertEquals(asList("Blade of Ash", "Sky Forge", "Lunch Break Love", "Night Archive", "Garden of Stars"), listAll(s, 2));
        assertEquals(asList("Sky Forge"), search(s, "forge"));
        assertEquals(asList(), search(s, "zzz"));
        // sort "Latest", genre Romance
        assertEquals(asList("Garden of Stars", "Lunch Break Love"), filter(s, 2, 19));
        filter(s, 0);
        // This source's detail gives an empty artist, while the other three parse one.
        assertShapeC(detail(s, "Blade of Ash"), "Blade of Ash", "http://img.mangahere.cc/covers/blade_of_ash.png", "",
                "http://www.mangahere.cc/manga/blade_of_ash/c002/1.html");
        assertPages(s.fetchChapter("http://www.mangahere.cc/manga/blade_of_ash/c001/1.html"),
                "http://img.mangahere.cc/pages/blade_of_ash/1/1.png");
        // a chapter that gives a key, which the site takes for the first page only: later pages are asked again without it
        assertPages(s.fetchChapter("http://www.mangahere.cc/manga/sky_forge/c001/1.html"),
                "http://img.mangahere.cc/pages/sky_forge/1/1.png");
    }

    @Test
    public void mangaReader() {
        MangaSource s = create(3);
        // Code 3 needs three listManga calls before isReady.
        assertEquals(asList("Red Harbor", "Storm Rider", "Class Clown Diaries", "Whispering Well", "Frost Petal"), listAll(s, 3));
        assertEquals(asList("Storm Rider"), search(s, "storm"));
        assertEquals(asList(), search(s, "zzz"));
        // sort "Alphabetical", genre Fantasy
        assertEquals(asList("Frost Petal", "Storm Rider"), filter(s, 1, 6));
        filter(s, 0);
        Manga c = detail(s, "Red Harbor");
        assertShapeC(c, "Red Harbor", "https://img.mangareader.net/covers/red-harbor.png", "Sora Ishii",
                "https://www.mangareader.net/red-harbor/2");
        // Only codes 3 and 4 are checked for a release date.
        assertEquals("2012", c.getReleaseDate());
        assertPages(s.fetchChapter("https://www.mangareader.net/red-harbor/1"),
                "https://img.mangareader.net/pages/red-harbor/1/1.png");
    }

    @Test
    public void mangaPark() {
        MangaSource s = create(4);
        assertEquals(asList("Ashen Crown", "Dragon Courier", "Sugar Rush Club", "Silent Lighthouse", "Moonlit Orchard"), listAll(s, 3));
        assertEquals(asList("Moonlit Orchard"), search(s, "moon"));
        assertEquals(asList(), search(s, "zzz"));
        // sort "Update", genre Romance
        assertEquals(asList("Moonlit Orchard", "Sugar Rush Club"), filter(s, 3, 31));
        // the "All" genre lists every manga
        assertEquals(asList("Ashen Crown", "Dragon Courier", "Sugar Rush Club", "Silent Lighthouse", "Moonlit Orchard"), filter(s, 0, 0));
        // The listing is restored to sort 0 with no genres, so the detail lookup can find every
        // manga.
        filter(s, 0);
        Manga c = detail(s, "Ashen Crown");
        assertShapeC(c, "Ashen Crown", "http://img.mangapark.me/covers/ashen-crown.png", "Sora Ishii",
                "https://mangapark.me/manga/ashen-crown/s1/c2/1");
        assertEquals("2012", c.getReleaseDate());
        assertPages(s.fetchChapter("https://mangapark.me/manga/ashen-crown/s1/c1/1"),
                "http://img.mangapark.me/pages/ashen-crown/1/1.png");
    }
}
