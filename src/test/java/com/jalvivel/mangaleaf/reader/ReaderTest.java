/*
 * Exercises the reader activity against manga and chapters stored through Stored. It covers
 * reading a chapter and stepping between chapters, a later load still working after a folder that
 * cannot be listed, and the reading-mode, tint and tap-to-hide controls. open builds MangaActivity
 * and caches its toolbar and page list in fields that the helpers read, so it must run before
 * waitForChapter or click. Pages load on a loader thread, so waitForChapter waits for both the
 * subtitle and the page count and then settles before the next action starts.
 */
package com.jalvivel.mangaleaf.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.view.BigImageView;
import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaActivity;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaReaderViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import ua.sytor.mangareader.R;

public class ReaderTest extends AppTest {
    /**
     * Set by open, null until then, and replaced on every open.
     */
    private MangaActivity activity;
    private Toolbar toolbar;
    private RecyclerView recycler;

    /** Opens the reader with the intent the chapters tab builds for the chapter. */
    private void open(long chapterId) {
        // The reader is started with mode 0 and the stored chapter's id, and it looks up the
        // chapter from that id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MangaActivity.class)
                .putExtra("mode", 0).putExtra("chapter_id", chapterId);
        activity = Robolectric.buildActivity(MangaActivity.class, intent).setup().get();
        toolbar = activity.findViewById(R.id.toolbar);
        recycler = activity.findViewById(R.id.recycler);
    }

    private void waitForChapter(String title, int pages) {
        // String.valueOf turns a null subtitle into "null", so the check stays false until a
        // subtitle is set instead of throwing.
        waitFor(() -> title.contentEquals(String.valueOf(toolbar.getSubtitle()))
                && recycler.getAdapter().getItemCount() == pages);
        settle();
    }

    /** Lets the loader thread finish after it posted the pages, as a user's next tap would. */
    private static void settle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interrupted sleep is turned into an AssertionError, so the test fails instead of
            // going on unsettled.
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readsChapterAndMovesBetweenChapters() {
        Manga manga = Stored.manga(1, "https://bato.to/series/1001");
        // Stored.chapters sorts by order position, so index 0 is the first chapter and index 1 the
        // second.
        List<Chapter> chapters = Stored.chapters(manga.getId());
        open(chapters.get(0).getId());

        waitForChapter("Chapter 1", 3);
        assertEquals("Iron Lantern", toolbar.getTitle().toString());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.chapter_progress_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pages_loading_layout).getVisibility());
        // the first page is decoded and drawn
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(new Canvas(screen));
            View page = recycler.getLayoutManager().findViewByPosition(0);
            SubsamplingScaleImageView ssiv = page == null ? null : ((BigImageView) page.findViewById(R.id.image)).getSSIV();
            return ssiv != null && ssiv.isImageLoaded();
        });
        // the fetched pages are stored under the chapter, and the chapter counts as read
        assertEquals(3, Stored.pages(chapters.get(0).getId()).size());
        // A read time above 0 is what marks the chapter as read.
        assertTrue(Stored.chapter(chapters.get(0).getId()).getReadTime() > 0);

        // In the default mode the right button moves to the next chapter. In right-to-left mode
        // the third test shows it moving back instead.
        click(R.id.right_chapter_button);
        waitForChapter("Chapter 2", 3);
        click(R.id.left_chapter_button);
        waitForChapter("Chapter 1", 3);
        // read again from the stored rows, not stored twice
        assertEquals(3, Stored.pages(chapters.get(0).getId()).size());
        click(R.id.left_chapter_button);
        // Chapter 1 has no earlier chapter, so the left button only shows the no_prev_chap toast.
        assertEquals(activity.getString(R.string.no_prev_chap), ShadowToast.getTextOfLatestToast());

        // a second move while a chapter loads is not taken, so the next one goes on from the chapter shown
        MangaReaderViewModel model = ViewModelProviders.of(activity).get(MangaReaderViewModel.class);
        // nextChapter returns true when a move starts. The second call, made while that load is
        // still running, returns false, so the reader ends on chapter 2 and not on chapter 3.
        assertTrue(model.nextChapter());
        assertFalse(model.nextChapter());
        waitForChapter("Chapter 2", 3);
        assertTrue(model.nextChapter());
        waitForChapter("Chapter 3", 3);
    }

    @Test
    public void folderThatCannotBeListedLeavesLaterLoadsWorking() {
        // The view model is built directly on the application without an activity, so only its
        // LiveData are observed.
        MangaReaderViewModel model = new MangaReaderViewModel(RuntimeEnvironment.getApplication());
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Volume 1");
        folder.mkdirs();
        // a path that can't be listed reads as an empty folder
        model.loadFolder(new File(folder, "missing").getPath());
        waitFor(() -> model.getPagesLiveData().getValue() != null);
        // After the failed load's thread settles, a load of the real folder must still publish a
        // chapter titled after the folder.
        settle();
        model.loadFolder(folder.getPath());
        waitFor(() -> model.getChapterLiveData().getValue() != null && "Volume 1".equals(model.getChapterLiveData().getValue().getTitle()));
    }

    @Test
    public void readingModeTintAndTapOnPages() {
        Manga manga = Stored.manga(1, "https://bato.to/series/1001");
        List<Chapter> chapters = Stored.chapters(manga.getId());
        // The second chapter is opened so that both a previous and a next chapter exist.
        open(chapters.get(1).getId());
        waitForChapter("Chapter 2", 3);

        // right to left: horizontal, reversed, and the chapter buttons swap
        click(R.id.read_pref_button);
        // The third entry of the reading-mode list is picked, and the assertions below show it
        // selects a horizontal, reversed layout.
        dialog().getListView().performItemClick(null, 2, 2);
        LinearLayoutManager layout = (LinearLayoutManager) recycler.getLayoutManager();
        assertEquals(RecyclerView.HORIZONTAL, layout.getOrientation());
        assertTrue(layout.getReverseLayout());
        // With the layout reversed, the right button moves to the previous chapter, and a second
        // press on chapter 1 hits the no_prev_chap toast.
        click(R.id.right_chapter_button);
        waitForChapter("Chapter 1", 3);
        click(R.id.right_chapter_button);
        assertEquals(activity.getString(R.string.no_prev_chap), ShadowToast.getTextOfLatestToast());
        click(R.id.left_chapter_button);
        waitForChapter("Chapter 2", 3);

        // the first tint colour at the default intensity covers the pages
        click(R.id.tint_pref_button);
        // The second entry of the tint list is picked and confirmed, and the looper is idled so
        // the foreground is applied before it is read.
        dialog().getListView().performItemClick(null, 1, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorDrawable tint = (ColorDrawable) activity.findViewById(R.id.recycler_container).getForeground();
        assertEquals(0x40FFB300, tint.getColor());

        // a tap on the pages hides the bars
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, and idling for a second lets
        // any delayed hiding of the bars finish before the toolbar's alpha is read.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, toolbar.getAlpha(), 0.01f);
    }
}
