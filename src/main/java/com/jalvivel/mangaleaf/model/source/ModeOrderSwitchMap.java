/*
 * Maps each MangaSource.Mode ordinal to a case number: DEFAULT to 1, SEARCH to 2. The array is
 * sized to the number of modes, so an unlisted mode maps to 0.
 */
package com.jalvivel.mangaleaf.model.source;

// Case numbers for switches over MangaSource.Mode.
public final class ModeOrderSwitchMap {

    public static final int[] $SwitchMap$com$jalvivel$mangaleaf$model$source$MangaSource$Mode = new int[MangaSource.Mode.values().length];

    static {
        $SwitchMap$com$jalvivel$mangaleaf$model$source$MangaSource$Mode[MangaSource.Mode.DEFAULT.ordinal()] = 1;
        $SwitchMap$com$jalvivel$mangaleaf$model$source$MangaSource$Mode[MangaSource.Mode.SEARCH.ordinal()] = 2;
    }

}
