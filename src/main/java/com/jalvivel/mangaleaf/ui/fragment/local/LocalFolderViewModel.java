/*
 * Exposes the stored local folders as LiveData and sends additions and removals through the
 * LocalDestinationDao. Each write runs on a newly started thread, so the caller never blocks. Two
 * writes started close together have no set order.
 */
package com.jalvivel.mangaleaf.ui.fragment.local;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalvivel.mangaleaf.model.db.MangaDatabase;
import com.jalvivel.mangaleaf.model.db.entities.LocalDestination;

import java.io.File;
import java.util.List;

public final class LocalFolderViewModel extends AndroidViewModel {

    /**
     * Fetched once in the constructor, so every observer shares the same LiveData object for the
     * ViewModel's lifetime.
     */
    private final LiveData<List<LocalDestination>> folders;
    private final MangaDatabase database;

    public final LiveData<List<LocalDestination>> getFolders() {
        return folders;
    }

    public final void removeLocalItem(final LocalDestination localDestination) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                database.getLocalDestinationDao().deleteLocalDestination(localDestination);
            }
        }).start();
    }

    /**
     * Stores the file's absolute path as a new entry; a relative File is first resolved against
     * the process working directory.
     */
    public final void addFromFile(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDestination localDestination = new LocalDestination();
                String absolutePath = file.getAbsolutePath();
                localDestination.setPath(absolutePath);
                database.getLocalDestinationDao().insertLocalDestination(localDestination);
            }
        }).start();
    }

    public LocalFolderViewModel(Application application) {
        super(application);
        this.database = MangaDatabase.companion.getDatabase(application);
        this.folders = database.getLocalDestinationDao().observeLocalDestinations();
    }
}
