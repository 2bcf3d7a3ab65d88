/*
 * Maps each MangaSource.Mode ordinal to a case number in the reverse order, SEARCH to 1 and
 * DEFAULT to 2. Any mode not listed keeps 0.
 */
package com.jalvivel.mangaleaf.model.source;

// Case numbers for switches over MangaSource.Mode.
public final class ModeSwitchMap {

    public static final int[] $SwitchMap$com$jalvivel$mangaleaf$model$source$MangaSource$Mode = new int[MangaSource.Mode.values().length];

    static {
        $SwitchMap$com$jalvivel$mangaleaf$model$source$MangaSource$Mode[MangaSource.Mode.SEARCH.ordinal()] = 1;
        $SwitchMap$com$jalvivel$mangaleaf$model$source$MangaSource$Mode[MangaSource.Mode.DEFAULT.ordinal()] = 2;
    }

}
