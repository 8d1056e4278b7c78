/*
 * Serves the stored download records to the UI as LiveData and deletes records together with their
 * files. Deletion filters the given items on the calling thread. It then deletes the files and the
 * rows on a single worker thread that every instance shares, so deletions run one after another
 * and off the calling thread.
 */
package com.vallenor.library.downloadManager;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.vallenor.library.LibApplication;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.downloadManager.db.DownloadItemDao;
import com.vallenor.library.model.Church;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadItemViewModel extends AndroidViewModel {
    /**
     * Because the executor is static, every instance of this view model queues its deletions on
     * the same thread, in submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final DownloadItemDao dao;

    public DownloadItemViewModel(@NonNull Application application) {
        super(application);
        dao = ((LibApplication) application).getDatabase().downloadItemDao();
    }

    /**
     * Room emits a new list after each change to the table, including the deletes made below.
     */
    public LiveData<List<DownloadItem>> getAllDownloadItems() {
        return dao.getAll();
    }

    /**
     * Removes the items (only those of the area, when one is given) and their files.
     */
    public void deleteDownloadItemsFromArea(Church church, @Nullable String areaId, DownloadItem... items) {
        List<DownloadItem> toDelete = new ArrayList<>();
        for (DownloadItem item : items) {
            // With a null areaId every item is kept. With areaId "a1", only items whose area id
            // equals "a1" are kept, and items with a null area id are dropped.
            if (areaId == null || areaId.equals(item.getAreaId())) {
                toDelete.add(item);
            }
        }
        executor.execute(() -> {
            for (DownloadItem item : toDelete) {
                // The result of delete() is ignored, so the row is removed even when its file was
                // already gone or could not be deleted.
                if (item.getFile() != null) {
                    new File(item.getFile()).delete();
                }
            }
            dao.delete(toDelete.toArray(new DownloadItem[0]));
        });
    }
}
