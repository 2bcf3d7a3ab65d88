/*
 * An Android foreground service that keeps a queue of manga with chapters to download, saves that
 * queue to shared preferences as JSON, and fetches chapter pages one by one into app storage.
 * Start intents carry a "task" extra: add and remove requests go to QueueHandler, while pause
 * toggles are handled in onStartCommand on the main thread. QueueHandler, DownloadHandler and
 * EmptyHandler share one HandlerThread looper, so queue edits and download passes run one after
 * another, never at the same time. Each queue edit ends by sending DownloadHandler a message, and
 * each finished chapter sends the next one while the state is DOWNLOADING. Bound clients reach the
 * service through ServiceBinder and observe mangaQueue and downloadState.
 */
package com.jalvivel.mangaleaf.ui.fragment.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import com.jalvivel.mangaleaf.model.db.MangaDatabase
import com.jalvivel.mangaleaf.model.db.entities.Chapter
import com.jalvivel.mangaleaf.model.db.entities.Manga
import com.jalvivel.mangaleaf.model.source.MangaSource
import com.jalvivel.mangaleaf.ui.activity.main.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import ua.sytor.mangareader.R
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

class DownloadService : Service() {
    /**
     * EMPTY is the state set in onCreate and again whenever DownloadHandler finds no chapter whose
     * offline is 0; toggles ignore it.
     */
    enum class DownloadState {
        PAUSED,
        DOWNLOADING,
        EMPTY
    }

    /**
     * These values travel as the serializable "task" extra, both in start intents and in the
     * message bundle that QueueHandler reads.
     */
    enum class Action {
        ADD_CHAPTERS,
        REMOVE_CHAPTERS,
        TOGGLE_PAUSE,
    }

    companion object

    private lateinit var handlerThread: HandlerThread
    private lateinit var looper: Looper
    private lateinit var queueHandler: QueueHandler
    private lateinit var downloadHandler: DownloadHandler
    private lateinit var placeholderHandler: EmptyHandler

    private lateinit var database: MangaDatabase
    private lateinit var backupPreferences: SharedPreferences

    /**
     * Backs isPaused and is set by toggles and by failed fetches; the download loop itself decides
     * by downloadState, not by this flag.
     */
    private var paused = false

    val isPaused: Boolean
        get() {
            return paused
        }

    private val binder = ServiceBinder()

    private val httpClient = OkHttpClient()

    /**
     * The handlers change this list in place on the handler thread and then post it again, so
     * observers see each edit.
     */
    val mangaQueue = MutableLiveData<ArrayList<Manga>>()
    /**
     * Counts the chapters finished for each manga during this service's life, one per completed
     * chapter.
     */
    val progressMap = HashMap<Manga, Int>()

    val downloadState = MutableLiveData<DownloadState>()

    /**
     * Builds the shared notification on the channel created in onCreate; tapping it opens
     * MainActivity. With showStop, a "Stop" action sends TOGGLE_PAUSE back to onStartCommand,
     * which pauses or resumes depending on the current state.
     */
    private fun buildNotification(showStop: Boolean): NotificationCompat.Builder {
        val mainActivityIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            0
        )
        val builder = NotificationCompat.Builder(
            baseContext,
            "manga_notification_channel_id"
        )
            .setSmallIcon(R.drawable.ic_cloud_download_white_24dp)
            .setContentTitle("")
            .setContentText("")
            .setPriority(0)
            .setContentIntent(mainActivityIntent)
        if (showStop) {
            val stopIntent = PendingIntent.getService(this, 0,
                Intent(this, DownloadService::class.java).putExtra("task", Action.TOGGLE_PAUSE), 0)
            builder.addAction(R.drawable.ic_pause_white_24dp, "Stop", stopIntent)
        }
        return builder
    }

    // The queue is persisted as a map of manga id to the ids of its queued chapters
    private class BackupQueueType: com.google.gson.reflect.TypeToken<Map<Long, ArrayList<Long>>>()

    /**
     * A missing key falls back to "{}", which yields no entries. Chapters no longer in the
     * database are skipped, but their manga is still queued. For example, {"3":[10,11]} with
     * chapter 11 gone restores manga 3 holding only chapter 10.
     */
    private fun readBackup() {
        val backupJson = backupPreferences.getString("backup_queue", "{}")
        val backupQueue = com.google.gson.Gson().fromJson<Map<Long, ArrayList<Long>>>(backupJson, BackupQueueType().type)
        // Restored into the live list: the handlers read mangaQueue.value, which a posted new list
        // would only replace later.
        val queue = mangaQueue.value ?: ArrayList<Manga>()
        for (entry in backupQueue) {
            val mangaId = entry.key
            val chaptersIds = entry.value
            var manga = database.mangaDao.findMangaById(mangaId)
            for (chapterId in chaptersIds) {
                val chapter = database.chapterDao.getChapter(chapterId)
                if (chapter != null) {
                    chapter.chapterPages = ArrayList(database.chapterPageDao.getPagesByChapterId(chapterId))
                    manga.chapters.add(chapter)
                }
            }
            queue.add(manga)
        }
        mangaQueue.postValue(queue)
    }

    /**
     * The inverse of readBackup: every chapter still in the queue is saved, downloaded or not.
     * After a restore, DownloadHandler skips any chapter whose offline is not 0.
     */
    private fun writeBackup() {
        val backupQueue = HashMap<Long, ArrayList<Long>>()
        mangaQueue.value?.forEach { manga ->
            val chaptersIds = ArrayList<Long>()
            manga.chapters.forEach { chapter ->
                chaptersIds.add(chapter.id)
            }
            backupQueue[manga.id] = chaptersIds
        }
        val backupJson = com.google.gson.Gson().toJson(backupQueue)
        Log.d("MangaReader", "backup $backupJson")
        backupPreferences.edit().putString("backup_queue", backupJson).apply()
    }

    /**
     * Called only when a download pass finds nothing left to fetch.
     */
    private fun clearBackup() {
        backupPreferences.edit().putString("backup_queue", "{}").apply()
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * The thread must be started before its looper is read, and the channel must exist on Android
     * O and later before startForeground posts notification 55.
     */
    override fun onCreate() {
        super.onCreate()
        handlerThread = HandlerThread("DownloadServiceHandler")
        handlerThread.start()
        looper = handlerThread.looper
        queueHandler = QueueHandler(looper)
        downloadHandler = DownloadHandler(looper)
        placeholderHandler = EmptyHandler(looper)

        database = MangaDatabase.companion.getDatabase(this)

        val builder = buildNotification(true)
            .setContentTitle("Downloading Service")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "download_progress_notification_channel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(
                "manga_notification_channel_id",
                name,
                importance
            )

            val notificationManager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        startForeground(55, builder.build())

        backupPreferences = applicationContext.getSharedPreferences("backup_preferences", Context.MODE_PRIVATE)

        // Set synchronously on the main thread, so the handlers never read a null list, even
        // before the restore runs.
        mangaQueue.value = ArrayList()

        downloadState.value = DownloadState.EMPTY

        // post runs this block as a callback rather than through handleMessage, so no download
        // pass starts; a restored queue waits in PAUSED until a toggle resumes it.
        queueHandler.post {
            readBackup()
            if (mangaQueue.value?.isNotEmpty() == true) {
                downloadState.postValue(DownloadState.PAUSED)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // quit drops messages still pending on the looper.
        handlerThread.quit()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart brings a null intent: no task, the queue is restored by onCreate.
        Log.d("MangaReader", "command ${ intent?.getSerializableExtra("task").toString() }")
        // A null intent or an unknown task matches no branch, so the command does nothing.
        when (intent?.getSerializableExtra("task")) {
            Action.ADD_CHAPTERS, Action.REMOVE_CHAPTERS -> {
                // The whole extras bundle, with task, manga_id and chapters_array, becomes the
                // message data.
                val message = Message()
                message.data = intent!!.extras
                queueHandler.sendMessage(message)
            }
            Action.TOGGLE_PAUSE -> {
                // Resuming sends an empty message, so DownloadHandler starts again from the first
                // chapter whose offline is 0; EMPTY or null state is ignored.
                when (downloadState.value) {
                    DownloadState.DOWNLOADING -> {
                        paused = true
                        downloadState.value = DownloadState.PAUSED
                    }
                    DownloadState.PAUSED -> {
                        paused = false
                        downloadState.value = DownloadState.DOWNLOADING
                        downloadHandler.sendMessage(Message())
                    }
                    else -> {}
                }
            }
        }
        return START_STICKY
    }

    /**
     * Shows a loading notification and sleeps 1.5 s on the shared thread, which also holds back
     * any download pass. If the queue is empty, it reloads the backup first.
     */
    private inner class QueueHandler(looper: Looper): Handler(looper) {
        override fun handleMessage(msg: Message?) {
            val builder = buildNotification(true)
                .setContentTitle("Loading queue data...")
            builder
                .setProgress(0, 0, true)
            NotificationManagerCompat.from(applicationContext).notify(55, builder.build())
            Thread.sleep(1500)
            if (mangaQueue.value?.isEmpty() == true) {
                readBackup()
            }
            mangaQueue.value?.let { queue ->
                val mangaId = msg?.data?.getLong("manga_id")
                val chaptersIds = msg?.data?.getLongArray("chapters_array")
                if (mangaId != null && chaptersIds != null) {
                    when (msg!!.data.getSerializable("task")) {
                        Action.ADD_CHAPTERS -> {
                            // An existing manga is reused, so new chapters are appended to it. For
                            // example, manga 3 holding [10] plus an add of [11,12] gives
                            // [10,11,12].
                            var manga = queue.find { it.id == mangaId }
                            if (manga == null) {
                                manga = database.mangaDao.findMangaById(mangaId)
                                queue.add(manga)
                            }
                            val chapters = ArrayList<Chapter>()
                            chaptersIds.forEach {
                                val chapter = database.chapterDao.getChapter(it)
                                if (chapter != null) {
                                    // As in readBackup: stored pages are attached, so the
                                    // download pass neither fetches nor inserts them again.
                                    chapter.chapterPages = ArrayList(database.chapterPageDao.getPagesByChapterId(it))
                                    chapters.add(chapter)
                                }
                            }
                            manga.chapters.addAll(chapters)
                        }
                        Action.REMOVE_CHAPTERS -> {
                            queue.find { it.id == mangaId }?.let { manga ->
                                val chapters = ArrayList<Chapter>()
                                manga.chapters.forEach { chapter ->
                                    chaptersIds.forEach { chapterId ->
                                        if (chapter.id == chapterId) {
                                            chapters.add(chapter)
                                        }
                                    }
                                }
                                manga.chapters.removeAll(chapters)
                                if (manga.chapters.isEmpty()) {
                                    queue.remove(manga)
                                }
                            }
                        }
                    }
                }
                // Runs for every message, even one with no match: it posts the queue, triggers a
                // download pass and rewrites the backup.
                mangaQueue.postValue(queue)
                downloadHandler.sendMessage(Message())
                writeBackup()
            }
        }
    }

    /**
     * Each message downloads at most one chapter: the first one, in queue order, whose offline is
     * 0. When none is left, it shows "finished", sets EMPTY, keeps the notification after
     * stopForeground(false) and clears the backup.
     */
    private inner class DownloadHandler(looper: Looper): Handler(looper) {
        override fun handleMessage(msg: Message?) {
            mangaQueue.value?.let { queue ->
                var manga: Manga? = null
                var chapter: Chapter? = null
                loop@for (m in queue) {
                    for (c in m.chapters) {
                        if (c.offline == 0L) {
                            manga = m
                            chapter = c
                            break@loop
                        }
                    }
                }
                if (manga == null || chapter == null) {
                    val builder = buildNotification(false)
                        .setContentTitle("Downloading finished")
                    builder
                        .setProgress(100, 100, false)
                    NotificationManagerCompat.from(applicationContext).notify(55, builder.build())
                    downloadState.postValue(DownloadState.EMPTY)
                    stopForeground(false)
                    clearBackup()
                    return
                }
                // A chapter found while the queue is idle starts it downloading; a paused or
                // already downloading queue keeps its state (set on the main thread by toggles).
                if (downloadState.value == DownloadState.EMPTY) {
                    downloadState.postValue(DownloadState.DOWNLOADING)
                }
                val builder = buildNotification(true)
                    .setContentTitle("Downloading: ${manga.title}")
                    .setContentText("")
                builder
                    .setProgress(0, 0, true)
                NotificationManagerCompat.from(applicationContext).notify(55, builder.build())
                Thread.sleep(1500)
                // A chapter or page that can't be fetched pauses the queue, with offline still 0, so
                // resuming starts that chapter again.
                val pauseOnFailure = {
                    paused = true
                    downloadState.postValue(DownloadState.PAUSED)
                    NotificationManagerCompat.from(applicationContext).notify(55, buildNotification(false)
                        .setContentTitle("Downloading paused").build())
                    stopForeground(false)
                }
                // This is the chapter's own list, so fetched pages stay attached, and a resumed
                // chapter skips the fetch step.
                val pages = chapter.chapterPages
                if (pages.isEmpty()) {
                    builder
                        .setContentTitle("Downloading: ${manga.title}")
                        .setContentText("Fetching pages for ${chapter.title}")
                        .setProgress(0, 0, true)
                    NotificationManagerCompat.from(applicationContext).notify(55, builder.build())
                    // The source is chosen by the manga's source field, and fetchChapter parses
                    // the chapter's detail page into its pages.
                    val mangaSource = MangaSource.MangaSourceFactory.instance.create(manga.source)
                    val parsedChapter = try {
                        mangaSource.fetchChapter(chapter.detailLink)
                    } catch (e: Exception) {
                        pauseOnFailure()
                        return
                    }
                    pages.addAll(parsedChapter.chapterPages)
                }
                builder
                    .setContentTitle("Downloading: ${manga.title}")
                    .setContentText(chapter.title)
                    .setProgress(pages.size, 0, false)
                NotificationManagerCompat.from(applicationContext).notify(55, builder.build())
                // The PAUSED check runs before each page, so a toggle stops the pass at a page
                // boundary. A pass started by a queue edit while paused returns here at the first
                // page. This return exits handleMessage, because forEachIndexed is inline.
                pages.forEachIndexed { index, page ->
                    if (downloadState.value == DownloadState.PAUSED) {
                        val builder = buildNotification(false)
                            .setContentTitle("Downloading paused")
                        NotificationManagerCompat.from(applicationContext).notify(55, builder.build())
                        stopForeground(false)
                        return
                    }
                    // Each page is saved under the app's storage, one folder per chapter.
                    val file = File(File(filesDir, "chapters/${chapter.id}").apply { mkdirs() }, "$index")
                    val response = try {
                        // execute is synchronous and blocks the handler thread; only IOException
                        // is caught here.
                        httpClient.newCall(Request.Builder().url(page.image).build()).execute()
                    } catch (e: IOException) {
                        null
                    }
                    if (response == null || !response.isSuccessful) {
                        pauseOnFailure()
                        return
                    }
                    // The whole body is read into memory and written, and the page then records
                    // its file path and owning chapter.
                    file.writeBytes(response.body()!!.bytes())
                    page.file = file.absolutePath
                    page.chapterId = chapter.id
                    builder
                        .setContentTitle("Downloading: ${manga.title}")
                        .setSubText(chapter.title)
                        .setProgress(pages.size, index, false)
                    NotificationManagerCompat.from(applicationContext).notify(55, builder.build())
                }
                // New pages are inserted; pages already stored (a non-zero id) get their file by an
                // update.
                database.chapterPageDao.insertPages(pages.filter { it.id == 0L })
                database.chapterPageDao.updatePages(pages.filter { it.id != 0L })
                // Set both in memory and in the database, so the next scan, and any restored
                // queue, skips this chapter.
                chapter.offline = 1L
                database.chapterDao.setOffline(chapter.id, 1L)
                progressMap[manga] = (progressMap[manga] ?: 0) + 1
                // The chain goes on only while DOWNLOADING; after a pause it waits for a toggle to
                // send the next message.
                if (downloadState.value == DownloadState.DOWNLOADING) {
                    downloadHandler.sendMessage(Message())
                }
            }
        }
    }

    /**
     * Handles any message by doing nothing.
     */
    private inner class EmptyHandler(looper: Looper): Handler(looper) {
        override fun handleMessage(msg: Message?) {

        }
    }

    /**
     * Hands bound callers the service instance itself, so they can read its LiveData fields
     * directly.
     */
    inner class ServiceBinder : Binder() {
        fun getService(): DownloadService {
            return this@DownloadService
        }
    }
}
