/*
 * Loads the church's groups on the IO dispatcher when groups first gets an active observer. It
 * passes them through select, which subclasses override to filter, and emits the result.
 */
package com.vallenor.library.features.peoplegroups

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.viewmodel.SingleLiveEvent
import kotlinx.coroutines.Dispatchers

/**
 * The church's groups with the user's join states, loaded once the list is first observed.
 */
open class UserGroupsListViewModel(application: Application, church: Church) : AndroidViewModel(application) {
    val error = SingleLiveEvent<ErrorResult>()

    val groups: LiveData<List<PeopleGroup>> = liveData(Dispatchers.IO) {
        try {
            emit(select(PeopleGroupsRepository.loadGroups(church)))
        } catch (e: Exception) {
            // On failure nothing is emitted, so observers receive no list. postValue is used
            // because this runs off the main thread.
            error.postValue(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    protected open fun select(groups: List<PeopleGroup>): List<PeopleGroup> = groups
}
