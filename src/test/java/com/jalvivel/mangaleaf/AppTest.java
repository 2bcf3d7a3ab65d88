package com.jalvivel.mangaleaf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.StandInSite;

/** Base of the app's tests: Robolectric with the stand-in manga site started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        StandInSite.start();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), or fails. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
