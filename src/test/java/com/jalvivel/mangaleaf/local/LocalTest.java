/*
 * Walks a folder through the whole local-files feature on Robolectric's emulated external storage.
 * A folder holding three numbered images and one text file is written, saved through the folder
 * chooser, browsed in the local list, opened in the reader, and finally removed. Rows are read and
 * tapped through Screen, which idles and lays the list out first. The order matters: the storage
 * permission must be granted before the chooser opens, the reader is built from the intent the
 * list started, and the Back presses walk up from the folder the browse ended in.
 */
package com.jalvivel.mangaleaf.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;
import com.jalvivel.mangaleaf.reader.Screen;
import com.jalvivel.mangaleaf.reader.Stored;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaActivity;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaReaderViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ua.sytor.mangareader.R;

public class LocalTest extends AppTest {
    /**
     * Delegates to Screen with the row's text view fixed to R.id.text, the id that both the
     * chooser rows and the local list rows use here.
     */
    private static List<String> rows(RecyclerView list) {
        return Screen.rows(list, R.id.text);
    }

    private static void clickRow(RecyclerView list, String text) {
        Screen.click(list, R.id.text, text);
    }

    @Test
    public void addsBrowsesReadsAndRemovesAFolder() throws IOException {
        // mkdirs returns false when the folder already exists, so the assert also catches state
        // left behind in the storage.
        File volume = new File(Environment.getExternalStorageDirectory(), "Comics/Vol 1");
        assertTrue(volume.mkdirs());
        // The names are written out of number order and include notes.txt, so the reader checks
        // can show both the numeric sort and that only the images become pages.
        for (String name : new String[]{"10.png", "2.png", "1.png", "notes.txt"}) {
            Files.write(new File(volume, name).toPath(), new byte[]{1});
        }
        // Registers png as image/png in Robolectric's MimeTypeMap, so a type lookup by extension
        // finds the page files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.local, 0);
        // Idling the main looper lets the navigation to the local screen finish before its views
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View fab = activity.findViewById(R.id.fab);
        // The list is taken from the fab's parent, so it is the local screen's recycler and not
        // another view with the same id.
        RecyclerView list = (RecyclerView) ((View) fab.getParent()).findViewById(R.id.recycler);

        // without the storage permission the tap asks for it
        fab.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made at the application level, so the second tap opens the chooser dialog
        // instead of asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        fab.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView folders = chooser.findViewById(R.id.recycler);
        // In the chooser, tapping the storage root by its name and then Comics selects the folder
        // that the positive button saves.
        clickRow(folders, Environment.getExternalStorageDirectory().getName());
        clickRow(folders, "Comics");
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).contains("Comics"));

        clickRow(list, "Comics");
        // Inside a saved folder, the list starts with a "../" row for going up.
        assertEquals(List.of("../", "Vol 1"), rows(list));
        clickRow(list, "Vol 1");
        // Tapping 2.png starts the reader with the containing folder's path as local_path, not the
        // image's own path.
        clickRow(list, "2.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(volume.getAbsolutePath(), intent.getStringExtra("local_path"));

        // the reader shows the folder's images in number order
        MangaActivity reader = Robolectric.buildActivity(MangaActivity.class, intent).setup().get();
        RecyclerView pages = reader.findViewById(R.id.recycler);
        waitFor(() -> pages.getAdapter().getItemCount() == 3);
        assertEquals("Vol 1", ((Toolbar) reader.findViewById(R.id.toolbar)).getSubtitle().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.pages_loading_layout).getVisibility());
        List<String> order = new ArrayList<>();
        for (ChapterPage page : new ViewModelProvider(reader).get(MangaReaderViewModel.class).getPagesLiveData().getValue()) {
            order.add(new File(page.getFile()).getName());
        }
        // 10.png sorting after 2.png shows the order is numeric rather than by string, and
        // notes.txt does not appear among the pages.
        assertEquals(List.of("1.png", "2.png", "10.png"), order);
        // Progress shows page 1 of 3 even though 2.png was the file tapped.
        assertEquals("1/3", ((TextView) reader.findViewById(R.id.chapter_progress_text)).getText().toString());

        // Back goes up one folder at a time
        activity.onBackPressed();
        assertEquals(List.of("../", "Vol 1"), rows(list));
        activity.onBackPressed();
        assertEquals(List.of("Comics"), rows(list));

        // a long press removes the saved folder
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The long press asks for confirmation, and only the positive button removes the folder.
        // After that the list empties and the no-data layout becomes visible.
        waitFor(() -> rows(list).isEmpty());
        waitFor(() -> activity.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
    }
}
