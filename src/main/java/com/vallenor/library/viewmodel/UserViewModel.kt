package com.vallenor.library.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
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

    private val _profilePicture = MutableLiveData<Either<Bitmap, File>?>()
    val profilePicture: LiveData<Either<Bitmap, File>?> = _profilePicture

    private val _error = MutableLiveData<ErrorResult?>()
    val error: LiveData<ErrorResult?> = _error

    fun setUser(user: User) {
        _user.postValue(user)
    }

    fun clearUser() {
        _user.postValue(null)
        _profilePicture.postValue(null)
    }

    /**
     * Shows the picture at once and uploads it as the user's avatar.
     */
    fun updatePicture(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val jpeg = getApplication<LibApplication>().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                _profilePicture.postValue(Either.Left(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)))
                val response = TCMTHubManager.updatePicture(jpeg)
                val user = _user.value
                if (response.data == null || user == null) {
                    _error.postValue(ErrorResult("Error", response.message))
                } else {
                    user.avatarImageUrl = response.data!!.avatarImageUrl
                    PeopleProfileRepository.saveUserProfileToLocal(user)
                    _user.postValue(user)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _error.postValue(ErrorResult("Connection Error", e.localizedMessage))
            }
        }
    }
}
