/*
 * Keeps one group row's state. setGroupValue publishes the group and its join state, join marks
 * the group JOINING at once and asks the server on the IO dispatcher, and cancel stops that
 * request. Each outcome writes the final join state back into the same group object and publishes
 * it again.
 */
package com.vallenor.library.features.peoplegroups

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.viewmodel.SingleLiveEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One group's row state: the group and its join progress.
 */
class UserGroupItemViewModel(application: Application, church: Church) : AndroidViewModel(application) {
    companion object {
        /**
         * A key per group id, such as the class name followed by ":42", so each row can get its
         * own instance.
         */
        fun getViewModelInstanceName(group: PeopleGroup): String =
            UserGroupItemViewModel::class.java.name + ":" + group.id
    }

    val error = SingleLiveEvent<ErrorResult>()
    val joinStatus = MutableLiveData<PeopleGroup.JOIN_STATE>()
    val group = MutableLiveData<PeopleGroup?>()
    private var job: Job? = null

    fun setGroupValue(value: PeopleGroup) {
        group.value = value
        joinStatus.value = value.joinState
    }

    fun join() {
        val joining = group.value ?: return
        joining.joinState = PeopleGroup.JOIN_STATE.JOINING
        setGroupValue(joining)
        job = viewModelScope.launch {
            try {
                joining.joinState = withContext(Dispatchers.IO) { PeopleGroupsRepository.join(joining) }
            } catch (e: Exception) {
                // A failed or cancelled request reverts to NOT_JOINED, and only a failure other
                // than cancellation raises an error.
                joining.joinState = PeopleGroup.JOIN_STATE.NOT_JOINED
                if (e !is CancellationException) {
                    error.value = ErrorResult("Join error", e.localizedMessage)
                }
            }
            setGroupValue(joining)
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
