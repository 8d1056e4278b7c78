/*
 * Builds a LiveStreamViewModel from the app, church and area id, whatever class is asked for.
 * Callers must request LiveStreamViewModel or a supertype of it, or the unchecked cast fails where
 * the result is used.
 */
package com.vallenor.library.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.LibApplication
import com.vallenor.library.features.livestream.LiveStreamViewModel
import com.vallenor.library.model.Church

class UserGroupViewModelFactory(
    private val app: LibApplication,
    private val church: Church,
    private val areaId: String,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LiveStreamViewModel(app, church, areaId) as T
}
