/*
 * Holds the current user, their profile picture and the last error as LiveData. Every write goes
 * through update, so the setters can be called from any thread. updatePicture reads the chosen
 * image on the IO dispatcher and shows it at once as a Bitmap. It then uploads the same bytes. On
 * success it stores the returned avatar URL in the user, saves the profile locally and publishes
 * the user again.
 */
package com.vallenor.library.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.cyvaro.kmm.thub.TCMTHubManager
import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.PeopleProfileRepository
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class UserViewModel(app: LibApplication) : AndroidViewModel(app) {
    private val _user = MutableLiveData<User?>()
    val user: LiveData<User?> = _user

    /**
     * Left holds a decoded Bitmap. Right, a File, is not set in this class.
     */
    private val _profilePicture = MutableLiveData<Either<Bitmap, File>?>()
    val profilePicture: LiveData<Either<Bitmap, File>?> = _profilePicture

    private val _error = MutableLiveData<ErrorResult?>()
    val error: LiveData<ErrorResult?> = _error

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Callers are on any thread; every change is applied on the main thread, in order.
     */
    private fun <T> MutableLiveData<T>.update(value: T) {
        // Off the main thread the write is posted and seen later. Unlike postValue, each posted
        // value is kept and not merged with the next.
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else mainHandler.post { this.value = value }
    }

    fun setUser(user: User) {
        _user.update(user)
    }

    fun clearUser() {
        _user.update(null)
        _profilePicture.update(null)
    }

    /**
     * Shows the picture at once and uploads it as the user's avatar.
     */
    fun updatePicture(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null stream or a read failure ends in the catch below as a connection error.
                val jpeg = getApplication<LibApplication>().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                _profilePicture.update(Either.Left(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)))
                val response = TCMTHubManager.updatePicture(jpeg)
                val user = _user.value
                // A missing response body or no current user gives an error carrying the server's
                // message.
                if (response.data == null || user == null) {
                    _error.update(ErrorResult("Error", response.message))
                } else {
                    user.avatarImageUrl = response.data!!.avatarImageUrl
                    PeopleProfileRepository.saveUserProfileToLocal(user)
                    _user.update(user)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _error.update(ErrorResult("Connection Error", e.localizedMessage))
            }
        }
    }
}
