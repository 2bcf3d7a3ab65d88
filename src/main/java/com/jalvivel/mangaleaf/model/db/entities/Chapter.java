/*
 * Holds one chapter's stored fields together with its list of ChapterPage objects, as a mutable
 * value type. Objects are built through one of three constructors: the full one, a bit-mask one
 * that swaps chosen arguments for defaults, and the no-argument one, which goes through the mask
 * form with every bit set. equals, hashCode and toString all walk every field, including the page
 * list. So two chapters match only when their pages also match element by element.
 */
package com.jalvivel.mangaleaf.model.db.entities;

import java.util.ArrayList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Chapter {

    public Chapter() {
        // Mask 1023 is binary 1111111111, so all ten bits are set and every null or zero passed
        // here is replaced. The ids and counters become 0, title and detailLink become empty
        // strings, and chapterPages becomes a new empty list rather than null.
        this(0, 0, null, null, 0, 0, 0, 0, 0, null, 1023, null);
    }

    /**
     * Stores each argument as given, with no checks, so null strings or a null page list stay
     * null; equals and hashCode both handle that.
     */
    public Chapter(long id, long mangaId, String title, String detailLink, long readTime, long offline, long downloadDate, int orderPosition, int lastReadPage, ArrayList<ChapterPage> chapterPages){
        this.id = id;
        this.mangaId = mangaId;
        this.title = title;
        this.detailLink = detailLink;
        this.readTime = readTime;
        this.offline = offline;
        this.downloadDate = downloadDate;
        this.orderPosition = orderPosition;
        this.lastReadPage = lastReadPage;
        this.chapterPages = chapterPages;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public Chapter(long id, long mangaId, String title, String detailLink, long readTime, long offline, long downloadDate, int orderPosition, int lastReadPage, ArrayList<ChapterPage> chapterPages, int mask, DefaultConstructorMarker marker){
        // For example, mask 0x204 sets only the bits for title (4) and chapterPages (0x200). Title
        // becomes "" and chapterPages a fresh list, while the other eight arguments pass through
        // unchanged; marker is never read.
        this((mask & 1) != 0 ? 0L : id,
                (mask & 2) != 0 ? 0L : mangaId,
                (mask & 4) != 0 ? "" : title,
                (mask & 8) != 0 ? "" : detailLink,
                (mask & 0x10) != 0 ? 0L : readTime,
                (mask & 0x20) != 0 ? 0L : offline,
                (mask & 0x40) != 0 ? 0L : downloadDate,
                (mask & 0x80) != 0 ? 0 : orderPosition,
                (mask & 0x100) != 0 ? 0 : lastReadPage,
                (mask & 0x200) != 0 ? new ArrayList<ChapterPage>() : chapterPages);
    }

    private long id;

    private long mangaId;

    private String title;

    private String detailLink;

    private long readTime;

    private long offline;

    private long downloadDate;

    private int orderPosition;

    private int lastReadPage;

    /**
     * Each Chapter built through a default path gets its own new list. getChapterPages hands out
     * this same list, so changes made through it show up here and in equals and hashCode.
     */
    private ArrayList<ChapterPage> chapterPages;

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getMangaId() {
        return this.mangaId;
    }

    public final void setMangaId(long mangaId) {
        this.mangaId = mangaId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDetailLink() {
        return this.detailLink;
    }

    public final void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public final long getOffline() {
        return this.offline;
    }

    public final long getReadTime() {
        return this.readTime;
    }

    public final void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public final void setOffline(long offline) {
        this.offline = offline;
    }

    public final long getDownloadDate() {
        return this.downloadDate;
    }

    public final void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public final int getOrderPosition() {
        return this.orderPosition;
    }

    public final void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public final int getLastReadPage() {
        return this.lastReadPage;
    }

    public final void setLastReadPage(int lastReadPage) {
        this.lastReadPage = lastReadPage;
    }

    public final ArrayList<ChapterPage> getChapterPages() {
        return chapterPages;
    }

    public final void setChapterPages(ArrayList<ChapterPage> chapterPages) {
        this.chapterPages = chapterPages;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Chapter)) {
            return false;
        }
        Chapter chapter = (Chapter) other;
        // Lists are compared with their own equals, which checks size and then each ChapterPage in
        // order. The same pages in a different order therefore make two chapters unequal.
        return id == chapter.id
                && mangaId == chapter.mangaId
                && Intrinsics.areEqual(title, chapter.title)
                && Intrinsics.areEqual(detailLink, chapter.detailLink)
                && readTime == chapter.readTime
                && offline == chapter.offline
                && downloadDate == chapter.downloadDate
                && orderPosition == chapter.orderPosition
                && lastReadPage == chapter.lastReadPage
                && Intrinsics.areEqual(chapterPages, chapter.chapterPages);
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by xoring its high and low 32 bits; for example, id
        // 0x100000002 gives 0x100000003, which casts to 3. Every field that equals compares feeds
        // the hash, so equal chapters hash alike. Changing any field or the page list after
        // putting a chapter in a hash-based set changes its hash.
        int result = (int) (id ^ id >>> 32);
        result = result * 31 + (int) (mangaId ^ mangaId >>> 32);
        result = result * 31 + (title != null ? title.hashCode() : 0);
        result = result * 31 + (detailLink != null ? detailLink.hashCode() : 0);
        result = result * 31 + (int) (readTime ^ readTime >>> 32);
        result = result * 31 + (int) (offline ^ offline >>> 32);
        result = result * 31 + (int) (downloadDate ^ downloadDate >>> 32);
        result = result * 31 + orderPosition;
        result = result * 31 + lastReadPage;
        result = result * 31 + (chapterPages != null ? chapterPages.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the page list through its own toString, so each ChapterPage's text is nested
        // inside and chapters with many pages give long strings.
        return "Chapter(id=" + id + ", mangaId=" + mangaId + ", title=" + title + ", detailLink=" + detailLink
                + ", readTime=" + readTime + ", offline=" + offline + ", downloadDate=" + downloadDate
                + ", orderPosition=" + orderPosition + ", lastReadPage=" + lastReadPage
                + ", chapterPages=" + chapterPages + ")";
    }

}
