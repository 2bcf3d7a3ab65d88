/*
 * Loads the chapter being read on background threads and publishes manga, chapter, pages and
 * errors through LiveData. loadChapter reads the manga and chapter from MangaDatabase and records
 * the chapter's position among the manga's chapter ids. It then stamps the read time and uses the
 * stored pages, or fetches them from the manga's source and stores them. loadFolder builds an
 * unsaved chapter from the image files of a local folder instead. nextChapter and previousChapter
 * step through the recorded ids, and the loading flag drops any load requested while another one
 * runs.
 */
package com.jalvivel.mangaleaf.ui.activity.manga;

import android.app.Application;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.model.source.MangaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class MangaReaderViewModel extends AndroidViewModel {
  private final MangaDatabase database;
  private final MutableLiveData<Manga> mangaLiveData;
  private final MutableLiveData<Chapter> chapterLiveData;
  private final MutableLiveData<List<ChapterPage>> pagesLiveData;
  private final MutableLiveData<Exception> errorLiveData;
  /**
   * The position of the loaded chapter in chapterIds. It keeps its previous value when loadChapter
   * does not find the chapter id in the list.
   */
  private int currentIndex;
  /**
   * Chapter ids of the current manga in getChapterIdsByMangaId order. currentIndex points into
   * this list.
   */
  private final ArrayList<Long> chapterIds;
  /**
   * Set on the calling thread before the worker starts and cleared by the worker when it finishes.
   * Being volatile lets nextChapter and previousChapter see the reset.
   */
  private volatile boolean loading;

  public final MutableLiveData<Manga> getMangaLiveData() {
    return this.mangaLiveData;
  }

  public final void loadChapter(final long chapterId) {
    // A call made while a load runs returns at once, and that chapter is not loaded later.
    if (!this.loading) {
      this.loading = true;
      new Thread(new Runnable() {
        public final void run() {
          // Chapter and pages are cleared first, so observers get null while the new chapter
          // loads.
          getChapterLiveData().postValue(null);
          getPagesLiveData().postValue(null);
          Manga manga = database.getMangaDao().getMangaByChapterId(chapterId);
          getMangaLiveData().postValue(manga);
          if (manga != null) {
            chapterIds.clear();
            chapterIds.addAll(database.getChapterDao().getChapterIdsByMangaId(manga.getId()));
            // Remember where this chapter sits in the manga's chapter list.
            int index = 0;
            // If the id appears more than once, the last match wins.
            for (Long element : chapterIds) {
              int next = index + 1;
              // index only goes negative after int overflow, and then the loop throws.
              if (index < 0) {
                CollectionsKt.throwIndexOverflow();
              }

              if (element.longValue() == chapterId) {
                currentIndex = index;
              }
              index = next;
            }
          }

          final Chapter chapter = database.getChapterDao().getChapter(chapterId);
          getChapterLiveData().postValue(chapter);
          // The read time is stamped before the pages are known, so it is recorded even if
          // fetching them fails later.
          database.getChapterDao().updateReadTime(chapterId, System.currentTimeMillis());
          List<ChapterPage> pages = database.getChapterPageDao().getPagesByChapterId(chapterId);
          // Without both a manga and a chapter, nothing is posted to pages, which stay null from
          // the start of the run.
          if (manga != null && chapter != null) {
            if (pages == null || pages.isEmpty()) {
              // No stored pages: fetch them from the manga's source and store them.
              MangaSource source = MangaSource.MangaSourceFactory.instance.create(manga.getSource());

              try {
                ArrayList<ChapterPage> fetchedPages = source.fetchChapter(chapter.getDetailLink()).getChapterPages();
                Collection<Unit> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fetchedPages, 10));
                for (ChapterPage page : fetchedPages) {
                  // Links each fetched page to this chapter so the next load finds them through
                  // getPagesByChapterId.
                  page.setChapterId(chapterId);
                  results.add(Unit.INSTANCE);
                }

                // Pages are stored only after every page has its chapterId. If fetching or
                // inserting throws, the exception goes to errorLiveData and pages stay null.
                database.getChapterPageDao().insertPages(fetchedPages);
                getPagesLiveData().postValue(fetchedPages);
              } catch (Exception e) {
                getErrorLiveData().postValue(e);
              }
            } else {
              getPagesLiveData().postValue(pages);
            }
          }

          loading = false;
        }
      }).start();
    }

  }

  /**
   * Builds an unsaved Chapter from the image files in path, posts it with its pages, and posts
   * the pages to pagesLiveData.
   */
  public final void loadFolder(final String path) {
    if (!this.loading) {
      this.loading = true;
      new Thread(new Runnable() {
        public final void run() {
          // The manga LiveData and chapterIds are left as they were, so nextChapter and
          // previousChapter still step through the last loaded manga's chapters.
          getChapterLiveData().postValue(null);
          File folder = new File(path);
          ArrayList folderFiles = new ArrayList();
          // A path that can't be listed gives no files, like an empty folder.
          File[] files = folder.listFiles();
          CollectionsKt.addAll((Collection)folderFiles, files != null ? files : new File[0]);
          CollectionsKt.sortWith((List)folderFiles, FileNameComparator.instance);
          // A new Chapter that is never stored; only its title and pages are set.
          Chapter chapter = new Chapter(0L, 0L, (String)null, (String)null, 0L, 0L, 0L, 0, 0, (ArrayList<ChapterPage>)null, 1023, (DefaultConstructorMarker)null);
          String name = folder.getName();
          chapter.setTitle(name);
          ArrayList<ChapterPage> pages = new ArrayList<>();
          int index = 0;

          for (Object item : folderFiles) {
            // Page numbers count every listed file, not just images. For example, sorted files
            // 01.jpg, notes.txt, 02.jpg give images numbered 1 and 3.
            int pageNumber = index + 1;
            if (index < 0) {
              CollectionsKt.throwIndexOverflow();
            }

            File file = (File)item;
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // A file whose extension maps to no MIME type gets an empty mime and is skipped.
            if (mime == null) {
              mime = "";
            }

            if (StringsKt.contains(mime, "image", true)) {
              ChapterPage page = new ChapterPage(0L, 0L, (String)null, (String)null, 0, 31, (DefaultConstructorMarker)null);
              page.setPageNumber(pageNumber);
              page.setFile(file.getAbsolutePath());
              Log.d("MangaReader", "file path: " + file.getPath());
              pages.add(page);
            }
            index = pageNumber;
          }

          chapter.setChapterPages(pages);
          getChapterLiveData().postValue(chapter);
          getPagesLiveData().postValue(pages);
          loading = false;
        }
      }).start();
    }

  }

  public final MutableLiveData<Chapter> getChapterLiveData() {
    return this.chapterLiveData;
  }

  public final MutableLiveData<List<ChapterPage>> getPagesLiveData() {
    return this.pagesLiveData;
  }

  public final MutableLiveData<Exception> getErrorLiveData() {
    return this.errorLiveData;
  }

  /**
   * Refused while a load runs. For example, with 5 ids and currentIndex 2, this loads
   * chapterIds[3]. At index 4, getOrNull(5) is null, so it returns false.
   */
  public final boolean nextChapter() {
    int index = this.currentIndex + 1;
    // While a chapter loads, the list is refilled and a new load would be dropped, so nothing moves.
    Long id = this.loading ? null : CollectionsKt.getOrNull(this.chapterIds, index);
    if (id != null) {
      long chapterId = id.longValue();
      this.currentIndex = index;
      this.loadChapter(chapterId);
      return true;
    } else {
      return false;
    }
  }

  public final boolean previousChapter() {
    int index = this.currentIndex - 1;
    // From currentIndex 0 the index becomes -1. getOrNull returns null for a negative index, so
    // this returns false.
    Long id = this.loading ? null : CollectionsKt.getOrNull(this.chapterIds, index);
    if (id != null) {
      long chapterId = id.longValue();
      this.currentIndex = index;
      this.loadChapter(chapterId);
      return true;
    } else {
      return false;
    }
  }

  /**
   * chapterIds stays empty until loadChapter finds a manga, so nextChapter and previousChapter
   * return false until then.
   */
  public MangaReaderViewModel(Application app) {
    super(app);
    this.database = MangaDatabase.companion.getDatabase(app);
    this.mangaLiveData = new MutableLiveData<>();
    this.chapterLiveData = new MutableLiveData<>();
    this.pagesLiveData = new MutableLiveData<>();
    this.errorLiveData = new MutableLiveData<>();
    this.chapterIds = new ArrayList<>();
  }

  /**
   * These static accessors reach private state directly. setLoading and setCurrentIndex skip the
   * checks made in loadChapter and in the chapter stepping.
   */
  public static final MangaDatabase getDatabase(MangaReaderViewModel viewModel) {
    return viewModel.database;
  }

  public static final void setCurrentIndex(MangaReaderViewModel viewModel, int index) {
    viewModel.currentIndex = index;
  }

  public static final void setLoading(MangaReaderViewModel viewModel, boolean loading) {
    viewModel.loading = loading;
  }

  /**
   * Returns the live list itself, so changes made through it affect chapter stepping.
   */
  public static final ArrayList getChapterIds(MangaReaderViewModel viewModel) {
    return viewModel.chapterIds;
  }
}
