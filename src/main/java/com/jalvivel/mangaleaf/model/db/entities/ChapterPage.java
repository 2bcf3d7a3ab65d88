/*
 * Holds one page of a chapter: two ids, two strings and a page number. Field-by-field equals,
 * hashCode and toString let pages be compared and printed inside a Chapter's list.
 */
package com.jalvivel.mangaleaf.model.db.entities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChapterPage {

    public ChapterPage(){
        // Calls the full constructor directly, not the mask form. image and file end up null,
        // which matches what mask bits 4 and 8 would give anyway.
        this( 0, 0, null,null,0);
    }

    public ChapterPage(long id,long chapterId,String image,String file,int pageNumber){
        this.id = id;
        this.chapterId = chapterId;
        this.image = image;
        this.file = file;
        this.pageNumber = pageNumber;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ChapterPage(long id,long chapterId,String image,String file,int pageNumber,int mask,DefaultConstructorMarker marker){
        // Unlike in Chapter, the string defaults here are null, not empty strings.
        this((mask & 1) != 0 ? 0L : id,
                (mask & 2) != 0 ? 0L : chapterId,
                (mask & 4) != 0 ? null : image,
                (mask & 8) != 0 ? null : file,
                (mask & 0x10) != 0 ? 0 : pageNumber);
    }

    /**
     * id has no setter, so it can only be set when the object is built.
     */
    private long id;

    private long chapterId;

    private String image;

    private String file;

    private int pageNumber;

    public final long getId() {
        return this.id;
    }

    public final long getChapterId() {
        return this.chapterId;
    }

    public final void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getFile() {
        return this.file;
    }

    public final void setFile(String file) {
        this.file = file;
    }

    public final int getPageNumber() {
        return this.pageNumber;
    }

    public final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChapterPage)) {
            return false;
        }
        ChapterPage page = (ChapterPage) other;
        // Intrinsics.areEqual treats two nulls as equal and a null against a non-null as unequal,
        // so pages with no image or file still compare without error.
        return id == page.id
                && chapterId == page.chapterId
                && Intrinsics.areEqual(image, page.image)
                && Intrinsics.areEqual(file, page.file)
                && pageNumber == page.pageNumber;
    }

    @Override
    public int hashCode() {
        // Uses the same folding as Chapter: each long's upper and lower 32 bits are xored, and a
        // null string adds 0 before the next multiply by 31.
        int result = (int) (id ^ id >>> 32);
        result = result * 31 + (int) (chapterId ^ chapterId >>> 32);
        result = result * 31 + (image != null ? image.hashCode() : 0);
        result = result * 31 + (file != null ? file.hashCode() : 0);
        result = result * 31 + pageNumber;
        return result;
    }

    @Override
    public String toString() {
        return "ChapterPage(id=" + id + ", chapterId=" + chapterId + ", image=" + image + ", file=" + file
                + ", pageNumber=" + pageNumber + ")";
    }
}
