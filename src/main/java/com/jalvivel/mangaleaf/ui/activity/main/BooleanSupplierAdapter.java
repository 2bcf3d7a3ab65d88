package com.jalvivel.mangaleaf.ui.activity.main;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;

/**
 * Adapts a Kotlin Boolean function to AppBarConfiguration.OnNavigateUpListener. The function is
 * re-invoked on every call, never cached.
 */
public final class BooleanSupplierAdapter implements AppBarConfiguration.OnNavigateUpListener {

    private final Function0<Boolean> predicate;

    public BooleanSupplierAdapter(final Function0<Boolean> predicate) {
        this.predicate = predicate;
    }

    @Override
    public final boolean onNavigateUp() {
        return predicate.invoke();
    }
}
