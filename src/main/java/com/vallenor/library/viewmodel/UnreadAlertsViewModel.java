package com.vallenor.library.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The number of unread alerts of the church on screen, shared by the whole app.
 */
public class UnreadAlertsViewModel extends ViewModel {
    private final MutableLiveData<Number> unreadAlerts = new MutableLiveData<>();

    public LiveData<Number> getUnreadAlerts() {
        return unreadAlerts;
    }

    public void setUnreadAlerts(int count) {
        unreadAlerts.postValue(count);
    }
}
