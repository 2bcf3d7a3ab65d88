/*
 * Drives the detail screen's chapters tab against a manga stored up front, with its second chapter
 * marked offline through the chapter DAO before the activity starts. After opening the detail and
 * moving the pager to its second page, the test checks each row's title, text colour and
 * downloaded icon, flips the sort order from the toolbar, and taps a row to see which reader
 * intent is started. The reader intent is read back from the application shadow, so nothing is
 * really launched.
 */
package com.jalvivel.mangaleaf.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvivel.mangaleaf.db.DbAppTest;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ua.sytor.mangareader.R;

public class ChaptersTest extends DbAppTest {

    @Test
    public void chaptersTabMarksReadAndDownloadedReversesAndOpensTheReader() {
        Manga manga = store("Iron Lantern", IRON, 100, 0, 0);
        // Index 1 is the second chapter; the loop below expects only row 1 to show the downloaded
        // icon, so this index and that check must change together.
        Chapter downloaded = manga.getChapters().get(1);
        off(() -> {
            db().getChapterDao().setOffline(downloaded.getId(), 1);
            return null;
        });
        MainActivity activity = launch();
        openDetail(activity, 1, IRON);
        waitFor(() -> activity.findViewById(R.id.viewPager) != null);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.chapter_list);
        // Polls until all three chapter rows are attached, because the clicks and holder lookups
        // below need bound rows.
        waitFor(() -> {
            frames();
            return list.getChildCount() == 3;
        });
        // a tap on a row being rebound opens nothing
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Lets the rebound rows settle so each findViewHolderForAdapterPosition below returns a
        // holder rather than null.
        frames();

        int[] colors = new int[3];
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.chapter);
            // Rows are expected in ascending order before sorting: position i shows "Chapter i+1".
            assertEquals("Chapter " + (i + 1), title.getText().toString());
            colors[i] = title.getCurrentTextColor();
            assertEquals(i == 1, row.findViewById(R.id.is_downloaded_image).getVisibility() == View.VISIBLE);
        }
        // Row 0 differs in colour from row 1 while rows 1 and 2 share one, so only the first
        // chapter is drawn differently.
        assertNotEquals(colors[1], colors[0]);
        assertEquals(colors[1], colors[2]);

        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sorting, 0));
        waitFor(() -> {
            frames();
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(2);
            // This holds only once the list is drawn bottom to top, with position 2 above position
            // 0, so the wait also covers the new layout pass.
            return first != null && last != null && last.itemView.getTop() < first.itemView.getTop();
        });

        // Position 2 is still the third chapter, because sorting here flips the drawing order and
        // not the adapter order; that is why the expected id is chapters.get(2).
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MangaActivity.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check rather than match by chance.
        assertEquals(manga.getChapters().get(2).getId(), started.getLongExtra("chapter_id", -1));
        assertEquals(0, started.getIntExtra("mode", -1));
    }
}
