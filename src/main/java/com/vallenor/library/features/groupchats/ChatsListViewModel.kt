/*
 * A view model with no state or methods of its own.
 */
package com.vallenor.library.features.groupchats

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.vallenor.library.model.Church

class ChatsListViewModel(application: Application, church: Church) : AndroidViewModel(application)
