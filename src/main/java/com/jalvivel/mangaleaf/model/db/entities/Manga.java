/*
 * Holds one manga's stored details and its list of Chapter objects, forming the top of a
 * three-level tree of Manga, Chapter and ChapterPage. It is a mutable value: every field has a
 * getter and a setter. equals, hashCode and toString cover all seventeen fields, descending into
 * each chapter and, through it, into each page. Construction follows the same three-constructor
 * pattern as Chapter: the no-argument form goes through the mask constructor, so all defaults come
 * from one place.
 */
package com.jalvivel.mangaleaf.model.db.entities;

import java.util.ArrayList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Manga {

    public Manga(){
        // 131071 is 0x1FFFF, seventeen set bits, one per argument, so every argument is replaced
        // by its default. Most strings stay null, tags becomes an empty string, numbers become 0
        // and chapters becomes a new empty list.
        this(0l,null,null,null,null,null,null,null,null,0,0,0l,0l,null,0,0l,null,131071,null);
    }

    /**
     * Stores each argument unchanged; nothing here checks that lastReadChapterId matches the id of
     * any entry in chapters.
     */
    public Manga(long id, String title, String image, String description, String author, String artist, String releaseDate, String status, String detailLink, int source, int favorite, long favoriteDate, long lastReadChapterId, String tags, int adult, long updateTime, ArrayList<Chapter> chapters){
        this.id = id;
        this.title = title;
        this.image = image;
        this.description = description;
        this.author = author;
        this.artist = artist;
        this.releaseDate = releaseDate;
        this.status = status;
        this.detailLink = detailLink;
        this.source = source;
        this.favorite = favorite;
        this.favoriteDate = favoriteDate;
        this.lastReadChapterId = lastReadChapterId;
        this.tags = tags;
        this.adult = adult;
        this.updateTime = updateTime;
        this.chapters = chapters;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public Manga(long id, String title, String image, String description, String author, String artist, String releaseDate, String status, String detailLink, int source, int favorite, long favoriteDate, long lastReadChapterId, String tags, int adult, long updateTime, ArrayList<Chapter> chapters, int mask, DefaultConstructorMarker marker){
        // Defaults differ by field. The eight strings from title to detailLink fall back to null,
        // while tags falls back to "". Code reading a default Manga must therefore handle null for
        // those eight but can call methods on tags. For example, mask 0x12000 replaces only tags
        // and chapters.
        this((mask & 1) != 0 ? 0L : id,
                (mask & 2) != 0 ? null : title,
                (mask & 4) != 0 ? null : image,
                (mask & 8) != 0 ? null : description,
                (mask & 0x10) != 0 ? null : author,
                (mask & 0x20) != 0 ? null : artist,
                (mask & 0x40) != 0 ? null : releaseDate,
                (mask & 0x80) != 0 ? null : status,
                (mask & 0x100) != 0 ? null : detailLink,
                (mask & 0x200) != 0 ? 0 : source,
                (mask & 0x400) != 0 ? 0 : favorite,
                (mask & 0x800) != 0 ? 0L : favoriteDate,
                (mask & 0x1000) != 0 ? 0L : lastReadChapterId,
                (mask & 0x2000) != 0 ? "" : tags,
                (mask & 0x4000) != 0 ? 0 : adult,
                (mask & 0x8000) != 0 ? 0L : updateTime,
                (mask & 0x10000) != 0 ? new ArrayList<Chapter>() : chapters);
    }

    private long id;

    private String title;

    private String image;

    private String description;

    private String author;

    private String artist;

    private String releaseDate;

    private String status;

    private String detailLink;

    /**
     * source, favorite and adult are plain ints that default to 0; this class accepts any int and
     * gives no meaning to other values.
     */
    private int source;

    private int favorite;

    private long favoriteDate;

    private long lastReadChapterId;

    private String tags;

    private int adult;

    private long updateTime;

    /**
     * Holds whole Chapter objects, each with its own page list, so one Manga can carry every page
     * of every chapter in memory.
     */
    private ArrayList<Chapter> chapters;

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final String getReleaseDate() {
        return this.releaseDate;
    }

    public final void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getDetailLink() {
        return this.detailLink;
    }

    public final void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public final int getSource() {
        return this.source;
    }

    public final void setSource(int source) {
        this.source = source;
    }

    public final int getFavorite() {
        return this.favorite;
    }

    public final void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public final long getFavoriteDate() {
        return this.favoriteDate;
    }

    public final void setFavoriteDate(long favoriteDate) {
        this.favoriteDate = favoriteDate;
    }

    public final long getLastReadChapterId() {
        return this.lastReadChapterId;
    }

    public final void setLastReadChapterId(long lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public final String getTags() {
        return this.tags;
    }

    /**
     * Accepts null, although the default construction path gives an empty string.
     */
    public final void setTags(String tags) {
        this.tags = tags;
    }

    public final int getAdult() {
        return this.adult;
    }

    public final void setAdult(int adult) {
        this.adult = adult;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that add or remove chapters change
     * this object directly.
     */
    public final ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public final void setChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Manga)) {
            return false;
        }
        Manga manga = (Manga) other;
        // Fields are checked in declaration order, and the chapter list comes last. Because &&
        // short-circuits, the deep element-by-element comparison of chapters and their pages runs
        // only after every other field has matched.
        return id == manga.id
                && Intrinsics.areEqual(title, manga.title)
                && Intrinsics.areEqual(image, manga.image)
                && Intrinsics.areEqual(description, manga.description)
                && Intrinsics.areEqual(author, manga.author)
                && Intrinsics.areEqual(artist, manga.artist)
                && Intrinsics.areEqual(releaseDate, manga.releaseDate)
                && Intrinsics.areEqual(status, manga.status)
                && Intrinsics.areEqual(detailLink, manga.detailLink)
                && source == manga.source
                && favorite == manga.favorite
                && favoriteDate == manga.favoriteDate
                && lastReadChapterId == manga.lastReadChapterId
                && Intrinsics.areEqual(tags, manga.tags)
                && adult == manga.adult
                && updateTime == manga.updateTime
                && Intrinsics.areEqual(chapters, manga.chapters);
    }

    @Override
    public int hashCode() {
        // Builds the hash in field order, multiplying by 31 before adding each part. Longs are
        // folded by xoring their halves; for example, 0xFFFFFFFF00000001 ^ 0x00000000FFFFFFFF =
        // 0xFFFFFFFFFFFFFFFE, which casts to -2. Because chapters are included, hashing a manga
        // hashes every chapter and every page. The value changes whenever any of them is edited.
        int result = (int) (id ^ id >>> 32);
        result = result * 31 + (title != null ? title.hashCode() : 0);
        result = result * 31 + (image != null ? image.hashCode() : 0);
        result = result * 31 + (description != null ? description.hashCode() : 0);
        result = result * 31 + (author != null ? author.hashCode() : 0);
        result = result * 31 + (artist != null ? artist.hashCode() : 0);
        result = result * 31 + (releaseDate != null ? releaseDate.hashCode() : 0);
        result = result * 31 + (status != null ? status.hashCode() : 0);
        result = result * 31 + (detailLink != null ? detailLink.hashCode() : 0);
        result = result * 31 + source;
        result = result * 31 + favorite;
        result = result * 31 + (int) (favoriteDate ^ favoriteDate >>> 32);
        result = result * 31 + (int) (lastReadChapterId ^ lastReadChapterId >>> 32);
        result = result * 31 + (tags != null ? tags.hashCode() : 0);
        result = result * 31 + adult;
        result = result * 31 + (int) (updateTime ^ updateTime >>> 32);
        result = result * 31 + (chapters != null ? chapters.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Embeds each chapter's toString, which in turn embeds each page, so printing a manga with
        // many chapters produces very long text.
        return "Manga(id=" + id + ", title=" + title + ", image=" + image + ", description=" + description
                + ", author=" + author + ", artist=" + artist + ", releaseDate=" + releaseDate + ", status=" + status
                + ", detailLink=" + detailLink + ", source=" + source + ", favorite=" + favorite
                + ", favoriteDate=" + favoriteDate + ", lastReadChapterId=" + lastReadChapterId + ", tags=" + tags
                + ", adult=" + adult + ", updateTime=" + updateTime + ", chapters=" + chapters + ")";
    }
}
