/*
 * Gives callers one place to ask whether ads are shown; the answer ignores the Context it is built
 * with.
 */
package com.jalvivel.mangaleaf.model.settings;

import android.content.Context;

/**
 * Ads are always on: no setting turns them off.
 */
public final class AdsPreferences {

    public AdsPreferences(Context context) {
    }

    public final boolean isAdsEnabled() {
        return true;
    }
}
