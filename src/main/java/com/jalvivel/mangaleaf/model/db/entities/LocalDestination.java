/*
 * Pairs a path string with an image string as a small value, with field equality, hashing and
 * printing.
 */
package com.jalvivel.mangaleaf.model.db.entities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocalDestination {

    public LocalDestination() {
        // Mask 3 sets both bits, so the no-argument form yields empty strings for path and image,
        // not null.
        this(null, null, 3, null);
    }

    public LocalDestination(String path, String image){
        this.path = path;
        this.image = image;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public LocalDestination(String path, String image, int mask, DefaultConstructorMarker marker){
        this((mask & 1) != 0 ? "" : path, (mask & 2) != 0 ? "" : image);
    }

    private String path;

    /**
     * image has a getter but no setter, so after construction only path can change.
     */
    private String image;

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getImage() {
        return this.image;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalDestination)) {
            return false;
        }
        LocalDestination destination = (LocalDestination) other;
        // Both strings must match, and two nulls count as equal.
        return Intrinsics.areEqual(path, destination.path)
                && Intrinsics.areEqual(image, destination.image);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so a destination with both fields null hashes to 0.
        int result = path != null ? path.hashCode() : 0;
        result = result * 31 + (image != null ? image.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocalDestination(path=" + path + ", image=" + image + ")";
    }

}
