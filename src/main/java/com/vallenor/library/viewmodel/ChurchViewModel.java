/*
 * Keeps one church in LiveData, loads it through ChurchRepository on a single background thread
 * and posts the result. Any exception posts null.
 */
package com.vallenor.library.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.vallenor.library.model.Church;
import com.vallenor.library.repository.ChurchRepository;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the current church. A failed load posts null.
 */
public class ChurchViewModel {

    private static final String TAG = ChurchViewModel.class.getSimpleName();

    private final MutableLiveData<Church> church = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String churchId;

    public LiveData<Church> getChurch() {
        return church;
    }

    public void loadChurch(String churchId) {
        Church current = church.getValue();
        // Skips loading when the church already set has this id. A load still queued has not
        // posted yet, so it does not count.
        if (current != null && current.getId().equals(churchId)) return;
        this.churchId = churchId;
        refreshChurch();
    }

    public void refreshChurch() {
        // The id is copied before queueing, so the task uses the id current at call time even if
        // loadChurch changes it later.
        final String id = churchId;
        executor.execute(() -> {
            try {
                church.postValue(ChurchRepository.loadChurch(id));
            } catch (Exception e) {
                Log.e(TAG, "refreshChurch() " + id + ": " + e);
                church.postValue(null);
            }
        });
    }
}
