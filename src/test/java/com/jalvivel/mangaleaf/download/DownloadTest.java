/*
 * Exercises DownloadService and the screens that feed it, with Robolectric building both the
 * service and the main activity in-process. Service intents carry a task Action, a manga id and a
 * chapter id array; send hands them to onStartCommand through the controller. The tests then poll
 * the service's download state and manga queue LiveData, each chapter's offline flag, the page
 * files written, the notification posted under id 55 and the JSON queue backup kept in the
 * backup_queue preference. The UI tests capture the intents the app starts through lastStarted and
 * replay them into a service created afterwards, so createService must run before any send.
 */
package com.jalvivel.mangaleaf.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.jalvivel.mangaleaf.AppTest;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;
import com.jalvivel.mangaleaf.reader.Screen;
import com.jalvivel.mangaleaf.reader.Stored;
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;
import com.jalvivel.mangaleaf.ui.fragment.download.DownloadService;
import com.jalvivel.mangaleaf.ui.fragment.download.DownloadService.Action;
import com.jalvivel.mangaleaf.ui.fragment.download.DownloadService.DownloadState;
import com.jalvivel.mangaleaf.ui.fragment.download.queue.QueueAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.sytor.mangareader.R;

public class DownloadTest extends AppTest {
    /**
     * Robolectric's application, shared by the intents, preferences, notification manager and
     * service shadows below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by createService; send needs it, so a test that sends intents creates the service first.
     */
    private ServiceController<DownloadService> controller;
    private DownloadService service;
    private NavController nav;

    private void createService() {
        // create() runs only onCreate; no command reaches the service until send or a direct
        // onStartCommand call.
        controller = Robolectric.buildService(DownloadService.class).create();
        service = controller.get();
    }

    private void send(Intent intent) {
        // Every intent is delivered with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** The intent QueueItemFragment sends for its action items (the Download screen's action sends TOGGLE_PAUSE alone). */
    private Intent task(Action action, long mangaId, long... chapterIds) {
        return new Intent(app, DownloadService.class).putExtra("task", action)
                .putExtra("manga_id", mangaId).putExtra("chapters_array", chapterIds);
    }

    /** The intent the app last handed to startService (bindService is recorded there too). */
    private Intent lastStarted() {
        // The last entry is the intent sent by the action just performed, which lets the tests
        // capture it right after a tap.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    private Notification notification() {
        // Returns the notification currently posted under id 55, the id the notification title
        // checks rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(55);
    }

    private String notificationTitle() {
        return notification().extras.getString(Notification.EXTRA_TITLE);
    }

    private String backup() {
        // Null until a backup is written; an empty queue is stored as "{}", otherwise as manga ids
        // mapping to chapter id arrays.
        return app.getSharedPreferences("backup_preferences", Context.MODE_PRIVATE).getString("backup_queue", null);
    }

    private List<Long> queued() {
        // Flattens the queue manga by manga into chapter ids, so checks can compare it with
        // List.of in queue order.
        List<Long> ids = new ArrayList<>();
        for (Manga manga : service.getMangaQueue().getValue()) {
            for (Chapter chapter : manga.getChapters()) ids.add(chapter.getId());
        }
        return ids;
    }

    @Test
    public void serviceDownloadsQueuedChaptersToFiles() throws Exception {
        Manga manga = Stored.manga(1, "https://bato.to/series/1001");
        List<Chapter> chapters = Stored.chapters(manga.getId());
        long first = chapters.get(0).getId(), second = chapters.get(1).getId();
        // the first chapter was read online before: its pages are stored without files
        off(() -> {
            // Pages fetched from source 1 are tied to the first chapter's id before insert, so
            // they exist in the database but have no files; the loop below still expects files for
            // them.
            List<ChapterPage> read = MangaSource.MangaSourceFactory.instance.create(1).fetchChapter(chapters.get(0).getDetailLink()).getChapterPages();
            for (ChapterPage page : read) page.setChapterId(first);
            return db().getChapterPageDao().insertPages(read);
        });
        createService();
        send(task(Action.ADD_CHAPTERS, manga.getId(), first, second));

        // Completion is polled as three conditions together: the second chapter is offline, the
        // state is EMPTY and the backup has become the empty object.
        waitFor(() -> Stored.chapter(second).getOffline() == 1 && service.getDownloadState().getValue() == DownloadState.EMPTY
                && "{}".equals(backup()));
        assertEquals(1, Stored.chapter(first).getOffline());
        assertEquals(0, Stored.chapter(chapters.get(2).getId()).getOffline());
        List<ChapterPage> pages = new ArrayList<>(Stored.pages(first));
        pages.addAll(Stored.pages(second));
        // Two chapters give six pages in all, and every page must point to a readable file.
        assertEquals(6, pages.size());
        for (ChapterPage page : pages) {
            byte[] bytes = Files.readAllBytes(new File(page.getFile()).toPath());
            // Bytes at offsets 1 to 3 are the ASCII letters of the PNG file signature, so each
            // file must hold PNG image data.
            assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
        }
        // The notification's title switches once the queue has emptied.
        assertEquals("Downloading finished", notificationTitle());

        // a page that can't be fetched pauses the queue and leaves its chapter not downloaded
        long third = chapters.get(2).getId();
        ChapterPage missing = new ChapterPage();
        missing.setChapterId(third);
        missing.setImage("https://img.bato.to/pages/missing");
        // This single page record is the only page of the third chapter, so its failed fetch
        // decides the chapter's outcome.
        off(() -> db().getChapterPageDao().insertPages(List.of(missing)));
        send(task(Action.ADD_CHAPTERS, manga.getId(), third));
        waitFor(() -> service.getDownloadState().getValue() == DownloadState.PAUSED);
        assertEquals(0, Stored.chapter(third).getOffline());
    }

    @Test
    public void queueBackupRestorePauseAndResume() {
        Manga a = Stored.manga(1, "https://bato.to/series/1001");
        Manga b = Stored.manga(1, "https://bato.to/series/1002");
        long a1 = Stored.chapters(a.getId()).get(0).getId(), a2 = Stored.chapters(a.getId()).get(1).getId();
        long b1 = Stored.chapters(b.getId()).get(0).getId();
        // The backup maps each manga id to its chapter ids, for example {"5":[11],"6":[21]} when a
        // has id 5 with chapter 11 and b has id 6 with chapter 21; commit() writes before the
        // service is created and reads it.
        app.getSharedPreferences("backup_preferences", Context.MODE_PRIVATE).edit()
                .putString("backup_queue", "{\"" + a.getId() + "\":[" + a1 + "],\"" + b.getId() + "\":[" + b1 + "]}").commit();

        // a service the system restarts (with a null intent) restores its queue, paused
        createService();
        // Called directly with a null intent and the retry flag; the service must answer
        // START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
        waitFor(() -> service.getDownloadState().getValue() == DownloadState.PAUSED);
        // The restored queue keeps the backup's order: a's chapter, then b's.
        assertEquals(List.of(a1, b1), queued());

        // added chapters join their manga's entry; removing a manga's last chapter drops the manga
        send(task(Action.ADD_CHAPTERS, a.getId(), a2));
        send(task(Action.REMOVE_CHAPTERS, b.getId(), b1));
        send(task(Action.REMOVE_CHAPTERS, a.getId(), a1));
        // Trace: a2 joins a, giving [a1, a2]; removing b1 empties b, so b leaves the queue;
        // removing a1 leaves a with [a2]; the backup becomes {"aId":[a2]}.
        waitFor(() -> ("{\"" + a.getId() + "\":[" + a2 + "]}").equals(backup()));
        assertEquals(1, service.getMangaQueue().getValue().size());
        assertEquals(List.of(a2), queued());
        // The removed chapter was never downloaded, since the queue was paused all along.
        assertEquals(0, Stored.chapter(a1).getOffline());

        // a paused queue is not downloaded until resumed
        waitFor(() -> "Downloading paused".equals(notificationTitle()));
        assertEquals(0, Stored.chapter(a2).getOffline());
        // TOGGLE_PAUSE with no manga or chapter extras flips the paused queue back to running.
        send(new Intent(app, DownloadService.class).putExtra("task", Action.TOGGLE_PAUSE));
        // Once running, the queue downloads a2, empties, and the backup returns to "{}".
        waitFor(() -> service.getDownloadState().getValue() == DownloadState.EMPTY && "{}".equals(backup()));
        assertEquals(1, Stored.chapter(a2).getOffline());
    }

    private MainActivity startApp() {
        // setup() takes the activity through create, start and resume; the NavController is kept
        // in a field for the destination checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        return activity;
    }

    private View screen(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The shown screen is the nav host's primary navigation fragment, whose view holds the
        // queue's list.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    @Test
    public void chaptersTabQueuesAndUnqueuesSelectedChapters() {
        MainActivity activity = startApp();
        Bundle detail = new Bundle();
        // These two argument keys open the detail for source 1 and the given series link.
        detail.putInt("manga_source", 1);
        detail.putString("details_link", "https://bato.to/series/1001");
        nav.navigate(R.id.detail, detail);
        // Waits until all three chapters are in the list, so the download button leads to a queue
        // screen built for this manga.
        waitFor(() -> {
            RecyclerView chapters = activity.findViewById(R.id.chapter_list);
            return chapters != null && chapters.getAdapter().getItemCount() == 3;
        });
        activity.findViewById(R.id.download).performClick();
        // Idling the main looper completes the navigation, so the destination can be asserted at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.queue_fragment, nav.getCurrentDestination().getId());

        RecyclerView queue = screen(activity).findViewById(R.id.recycler);
        // Waits for one queue row per chapter; the action bar's title is the manga's title.
        waitFor(() -> Screen.rows(queue, R.id.text).size() == 3);
        assertEquals("Iron Lantern", activity.getSupportActionBar().getTitle().toString());
        // Tapping two rows selects them, which opens the action mode bar used below.
        Screen.click(queue, R.id.text, "Chapter 1");
        Screen.click(queue, R.id.text, "Chapter 2");
        View bar = activity.findViewById(R.id.action_mode_bar);
        bar.findViewById(R.id.download).performClick();
        // The download item sends ADD_CHAPTERS for the selection; its intent is captured and
        // replayed later into a service made by this test.
        Intent add = lastStarted();
        // Tapping Chapter 2 again deselects it, so delete acts on Chapter 1 alone, matching the
        // {first} array asserted later.
        Screen.click(queue, R.id.text, "Chapter 2");
        bar.findViewById(R.id.delete).performClick();
        Intent remove = lastStarted();
        // closing the bar clears the selection and its count; a tap before the list is laid out again is ignored
        QueueAdapter adapter = (QueueAdapter) queue.getAdapter();
        bar.findViewById(R.id.action_mode_close_button).performClick();
        queue.getChildAt(0).performClick();
        // The selection count LiveData reads 0 after both the close and the ignored tap.
        assertEquals(0, (int) adapter.getSelectedCount().getValue());

        Manga manga = off(() -> db().getMangaDao().getMangaByUrl("https://bato.to/series/1001"));
        List<Chapter> chapters = Stored.chapters(manga.getId());
        long first = chapters.get(0).getId(), second = chapters.get(1).getId();
        assertEquals(Action.ADD_CHAPTERS, add.getSerializableExtra("task"));
        assertEquals(manga.getId(), add.getLongExtra("manga_id", 0));
        long[] added = add.getLongArrayExtra("chapters_array");
        // Sorted before the compare so the check does not depend on the order the ids come in; min
        // and max give the expected ids in ascending order.
        Arrays.sort(added);
        assertArrayEquals(new long[]{Math.min(first, second), Math.max(first, second)}, added);
        assertEquals(Action.REMOVE_CHAPTERS, remove.getSerializableExtra("task"));
        assertArrayEquals(new long[]{first}, remove.getLongArrayExtra("chapters_array"));

        // the service downloads what stays queued
        createService();
        // Replaying add then remove leaves only the second chapter queued, so only it becomes
        // offline.
        send(add);
        send(remove);
        waitFor(() -> Stored.chapter(second).getOffline() == 1 && service.getDownloadState().getValue() == DownloadState.EMPTY);
        assertEquals(0, Stored.chapter(first).getOffline());
    }

    @Test
    public void downloadScreenShowsQueueAndDownloadsAndOpensThem() {
        Manga a = Stored.manga(1, "https://bato.to/series/1001");
        Manga b = Stored.manga(1, "https://bato.to/series/1002");
        long a1 = Stored.chapters(a.getId()).get(0).getId(), b1 = Stored.chapters(b.getId()).get(0).getId();
        off(() -> {
            // a1 is marked offline so a appears among downloaded mangas, while the backup puts b1
            // in the queue so b appears as downloading.
            db().getChapterDao().setOffline(a1, 1);
            return null;
        });
        app.getSharedPreferences("backup_preferences", Context.MODE_PRIVATE).edit()
                .putString("backup_queue", "{\"" + b.getId() + "\":[" + b1 + "]}").commit();
        createService();
        // A queue restored from the backup starts paused.
        waitFor(() -> service.getDownloadState().getValue() == DownloadState.PAUSED);
        // Binding to the service is routed to this instance's binder, so the screen observes the
        // same service the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(new Intent()));

        MainActivity activity = startApp();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.download, 0);
        // Idling completes the navigation to the download screen before its lists are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView downloading = activity.findViewById(R.id.downloading_recycler);
        RecyclerView downloaded = activity.findViewById(R.id.downloaded_recycler);
        waitFor(() -> Screen.rows(downloading, R.id.title).equals(List.of("Paper Moon Cafe"))
                && Screen.rows(downloaded, R.id.title).equals(List.of("Iron Lantern")));

        // the action item resumes the paused queue; the notification's Stop pauses it before its first page
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The action item is visible while the queue is paused.
        assertTrue(menu.findItem(R.id.action).isVisible());
        menu.performIdentifierAction(R.id.action, 0);
        // The tap only records a startService intent in the shadow; delivering it to
        // onStartCommand by hand resumes the queue at once, so the state reads DOWNLOADING right
        // after.
        service.onStartCommand(lastStarted(), 0, 1);
        assertEquals(DownloadState.DOWNLOADING, service.getDownloadState().getValue());
        assertTrue("the item pauses while downloading", menu.findItem(R.id.action).isVisible());
        waitFor(() -> "Downloading: Paper Moon Cafe".equals(notificationTitle()));
        // The notification's first action is its Stop button; the intent saved in its
        // PendingIntent is sent straight to the service.
        send(shadowOf(notification().actions[0].actionIntent).getSavedIntent());
        assertEquals(DownloadState.PAUSED, service.getDownloadState().getValue());
        waitFor(() -> "Downloading paused".equals(notificationTitle()));
        assertEquals(0, Stored.chapter(b1).getOffline());

        // Tapping a downloading row opens the queue screen with that manga's id under mangaIdKey.
        Screen.click(downloading, R.id.title, "Paper Moon Cafe");
        assertEquals(R.id.queue_fragment, nav.getCurrentDestination().getId());
        assertEquals(b.getId(), nav.getCurrentBackStackEntry().getArguments().getLong("mangaIdKey"));
        nav.popBackStack();
        // After popping back, the download screen's views are new, so the downloaded list is
        // looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.downloaded_recycler);
        waitFor(() -> Screen.rows(list, R.id.title).contains("Iron Lantern"));
        // taking the queue's last chapter off empties the queue's list
        send(task(Action.REMOVE_CHAPTERS, b.getId(), b1));
        // With nothing queued, the empty text shows and the downloading list is hidden as GONE.
        waitFor(() -> activity.findViewById(R.id.downloading_empty_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.downloading_recycler).getVisibility());
        // Tapping a downloaded row opens the detail with that manga's detail link as argument.
        Screen.click(list, R.id.title, "Iron Lantern");
        assertEquals(R.id.detail, nav.getCurrentDestination().getId());
        assertEquals(a.getDetailLink(), nav.getCurrentBackStackEntry().getArguments().getString("details_link"));
    }
}
