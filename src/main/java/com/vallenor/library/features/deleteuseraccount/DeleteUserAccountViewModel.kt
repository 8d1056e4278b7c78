/*
 * Drives the account deletion flow as a sequence of STEPS published through one LiveData, which
 * the flow's screens observe to decide what to show. The step methods only set the step, in
 * whatever order the screens call them. stepToDeleteAccount runs the deletion and reports its
 * progress through networkStatus, its judgment of the password through passwordValid, and failures
 * through error.
 */
package com.vallenor.library.features.deleteuseraccount

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.THubRepository
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

enum class STEPS {
    START,
    INFO,
    INVALID_ACCOUNT,
    CONFIRM_PASSWORD,
    SUCCESS,
    FINISHED,
    CANCEL,
}

/**
 * The steps of deleting the user's THub account, shared by the flow's screens.
 */
class DeleteUserAccountViewModel(application: LibApplication, val church: Church) : AndroidViewModel(application) {
    private val step = MutableLiveData<STEPS>()
    val deleteUserAccountProcessStep: LiveData<STEPS> = step

    val error = SingleLiveEvent<ErrorResult>()

    private val _passwordValid = MutableLiveData<Boolean>()
    val passwordValid: LiveData<Boolean> = _passwordValid

    private val _networkStatus = MutableLiveData<NetworkState.Status>()
    val networkStatus: LiveData<NetworkState.Status> = _networkStatus

    fun startProcess() {
        step.value = STEPS.START
    }

    /**
     * An organization's owner cannot delete the account here and is warned instead.
     */
    fun stepToInfoOrAccountOwner(isAccountOwner: Boolean) {
        step.value = if (isAccountOwner) STEPS.INVALID_ACCOUNT else STEPS.INFO
    }

    fun stepToConfirmPassword() {
        step.value = STEPS.CONFIRM_PASSWORD
    }

    fun stepToDeleteSuccess() {
        step.value = STEPS.SUCCESS
    }

    fun stepToFinish() {
        step.value = STEPS.FINISHED
    }

    fun cancelProcess() {
        step.value = STEPS.CANCEL
    }

    /**
     * THub refusing the deletion means the password was wrong; a connection error leaves the
     * password unjudged.
     */
    fun stepToDeleteAccount(password: String) {
        // Reset before each attempt, so a false left by an earlier wrong password does not stay on
        // screen while the new request runs.
        _passwordValid.value = true
        // Set before the coroutine starts, so observers see RUNNING at once.
        _networkStatus.value = NetworkState.Status.RUNNING
        viewModelScope.launch {
            // The repository call runs on the IO dispatcher, and the LiveData writes below happen
            // back on viewModelScope's main thread.
            when (val result = withContext(Dispatchers.IO) { THubRepository.deleteAccount(password) }) {
                is Either.Right -> _networkStatus.value = NetworkState.Status.SUCCESS
                is Either.Left -> {
                    _networkStatus.value = NetworkState.Status.FAILED
                    // For example, a failure with cause "Connection Error" keeps the value true,
                    // while a failure with any other cause sets it false.
                    _passwordValid.value = result.value.cause == "Connection Error"
                    error.value = result.value
                }
            }
        }
    }
}
