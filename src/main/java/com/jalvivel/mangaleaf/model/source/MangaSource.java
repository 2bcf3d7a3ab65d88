/*
 * Base class for the site-specific manga sources. MangaSourceFactory.Creator maps a stored integer
 * code to one of four concrete sources. Each source keeps its own browsing state: mode, search
 * query, sort index, selected ids, page and ready flag. setMode and reset put the page back to 1
 * and ready back to false. fetchManga takes the Manga from the subclass's parseManga and flags
 * adult content from its tags. fetchDocument loads a page with the source's OkHttp client and
 * parses it with Jsoup.
 */
package com.jalvivel.mangaleaf.model.source;

import android.util.Log;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class MangaSource {

    public static final Companion companion = new Companion();

    /**
     * Mode only records whether the source lists by default or by search; changing it goes through
     * setMode, which resets paging.
     */
    public enum Mode {
        DEFAULT, SEARCH
    }

    public static final class MangaSourceFactory {
        public final static Creator instance = new Creator();

        public static final class Creator {

            private Creator() {
            }

            /**
             * Only codes 1 to 4 are accepted and any other code throws. Renumbering a case changes
             * which source an existing code builds.
             */
            public final MangaSource create(int code) {

                switch (code) {
                    case 1:
                        return new BatoSource();
                    case 2:
                        return new MangaHereSource();
                    case 3:
                        return new MangaReaderSource();
                    case 4:
                        return new MangaParkSource();
                    default:
                        throw new IllegalStateException("Unknown manga source");
                }

            }
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Matched case-insensitively as substrings of the whole tag string, so "Action, Smut" counts
     * as adult and "Action, Comedy" does not.
     */
    private static final String[] adultTags = new String[]{"adult", "smut", "mature"};

    /**
     * parseManga must return a non-null Manga, because its tags are read at once. The adult flag
     * is stored as 1 or 0, not as a boolean.
     */
    public final Manga fetchManga(String link) {
        Manga manga = parseManga(link);
        manga.setAdult(containsAdultTag(manga.getTags()) ? 1 : 0);
        return manga;
    }

    /**
     * The abstract methods below are left to each concrete source.
     */
    public abstract Chapter fetchChapter(String link);

    /**
     * Sources search by default; a subclass without search returns false here.
     */
    public boolean supportsSearch() {
        return true;
    }

    /**
     * Stops at the first of the three tags found anywhere in the string, and returns false only
     * after all three are missed.
     */
    public final boolean containsAdultTag(String separatedTags) {
        for (String tag : adultTags) {
            if (StringsKt.contains(separatedTags, tag, true)) {
                return true;
            }
        }
        return false;
    }


    public abstract String[] getSortOptions();

    public abstract String[] getGenreOptions();

    public abstract List<Manga> listManga();
    public abstract Manga parseManga(String link);


    /**
     * Each source builds its own client; subclasses can swap it through setClient.
     */
    private OkHttpClient client = new OkHttpClient();

    private Mode mode;

    private String searchQuery = "";

    private int sortIndex;

    private boolean ready;

    /**
     * Filled in by the constructor body, after the field initialisers above have run.
     */
    private ArrayList<Integer> selectedIds;

    /**
     * Paging counter kept by subclasses through getPage and setPage; reset sets it back to 1.
     */
    private int page;

    protected final OkHttpClient getClient() {
        return client;
    }

    protected final void setClient(OkHttpClient okHttpClient) {
        this.client = okHttpClient;
    }

    public final Mode getMode() {
        return mode;
    }

    /**
     * Every mode change, even to the same mode, puts page back to 1 and ready to false.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
        reset();
    }

    protected final int getPage() {
        return page;
    }

    protected final void setPage(int page) {
        this.page = page;
    }

    public final String getSearchQuery() {
        return searchQuery;
    }

    public final void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    public final void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * setMode runs reset(), so a new source starts with page 1 and ready false. A subclass
     * override of reset runs here, before the subclass's own fields are initialised.
     */
    public MangaSource() {
        // mode is assigned directly before setMode, so it is never null, even while reset runs.
        this.mode = Mode.DEFAULT;
        this.selectedIds = new ArrayList<>();
        setMode(Mode.DEFAULT);
    }


    public final Document fetchDocument(String url) throws IOException {

        // 分页链接

        Log.d("MangaReader", "Page link: " + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Log.d("MangaReader", "Request: " + request.url());
        // execute blocks the calling thread until the response arrives, so callers must not be on
        // Android's main thread. Network failures reach the caller as IOException.
        Response response = client.newCall(request).execute();
        // The whole body is read into one string before Jsoup parses it.
        return Jsoup.parse(response.body().string());
    }

    /**
     * Page 1 is the starting value that setMode and the constructor rely on.
     */
    public void reset() {
        page = 1;
        ready = false;
    }

}
