package com.jalvivel.mangaleaf.ui.activity.main;

import androidx.navigation.b.d;

import kotlin.jvm.functions.Function0;

/**
 * Adapts a Kotlin Boolean function to d.b_2. The function is re-invoked on every call, never
 * cached.
 */
public final class BooleanSupplierAdapter implements d.b_2 {

    private final Function0<Boolean> predicate;

    public BooleanSupplierAdapter(final Function0<Boolean> predicate) {
        this.predicate = predicate;
    }

    @Override
    public final boolean a() {
        return predicate.invoke();
    }
}
