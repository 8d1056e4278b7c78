/*
 * Picks the ViewModel type from the area class given at construction. If areaClass is
 * AbstractBasicFeedArea or a subclass of it, create returns a FeedAreaViewModel; otherwise it
 * returns a plain AreaViewModel.
 */
package com.vallenor.library.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.AbstractBasicFeedArea

class AreaViewModelFactory(
    val application: Application,
    private val areaClass: Class<out AbstractArea>
) : ViewModelProvider.Factory {

    companion object {
        private val DEBUG: Boolean = false
        private val TAG: String = AreaViewModelFactory::class.java.simpleName
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = if(AbstractBasicFeedArea::class.java.isAssignableFrom(areaClass)) {
            FeedAreaViewModel<AbstractBasicFeedArea>(application)
        }
        else {
            AreaViewModel<AbstractArea>(application)
        }
        // The requested modelClass is never consulted, and this cast is unchecked.
        return viewModel as T
    }
}
