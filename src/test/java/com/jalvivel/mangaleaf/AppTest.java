/*
 * Shared base for Robolectric tests. It starts StandInSite once when the class loads and clears
 * the database and view-model singletons before each test. It also offers helpers that run Room
 * work on a worker thread and that pump the main looper until a condition holds. Subclasses use
 * off for writes and one-shot reads, and waitFor for anything delivered on the main thread.
 */
package com.jalvivel.mangaleaf;

import androidx.lifecycle.ViewModelProvider;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInSite;

/** Base of the app's tests: Robolectric with the stand-in manga site started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // A static block runs once per class loading, before any test in this hierarchy, so the
        // site is up for every test.
        StandInSite.start();
    }

    /**
     * Drops what the previous test's application left in statics: the database singleton and the
     * view model factory (it keeps the first application it was given).
     */
    @Before
    public void resetStatics() throws ReflectiveOperationException {
        Field field = MangaDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        MangaDatabase old = (MangaDatabase) field.get(null);
        // Closing first releases the earlier test's connection before the next db() call opens a
        // database on the current application.
        if (old != null) old.close();
        field.set(null, null);
        field = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static MangaDatabase db() {
        return MangaDatabase.companion.getDatabase(RuntimeEnvironment.getApplication());
    }

    /** Runs database work off the main thread, as Room requires; rethrows its failure. */
    public static <T> T off(Callable<T> work) {
        // A new executor per call, shut down in finally, so no worker thread outlives the call.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } catch (ExecutionException e) {
            // Unwrapping lets a test catch the work's own runtime exception, such as
            // SQLiteConstraintException; checked causes come wrapped in RuntimeException.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Runs the main looper, its clock moving on with the wait (animations and delays end), until the
     * condition holds (background work posts back to it), or fails.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of wall-clock time, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the looper's clock 20 ms and then sleeps 20 ms of real time, so
            // both posted main-thread tasks and worker threads make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
