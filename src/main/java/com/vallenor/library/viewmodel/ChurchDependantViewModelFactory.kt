/*
 * Creates the ViewModels that depend on a church, passing the same LibApplication and Church to
 * each constructor. create compares modelClass with six known classes in a fixed order and builds
 * the first match. Any other class throws an IllegalArgumentException.
 */
package com.vallenor.library.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.LibApplication
import com.vallenor.library.features.deleteuseraccount.DeleteUserAccountViewModel
import com.vallenor.library.features.groupchats.ChatsListViewModel
import com.vallenor.library.features.paystore.PayStoreViewModel
import com.vallenor.library.features.peoplegroups.UserGroupItemViewModel
import com.vallenor.library.features.peoplegroups.UserGroupsListViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestViewModel
import com.vallenor.library.model.Church

class ChurchDependantViewModelFactory(val application: LibApplication, val church: Church)
    : ViewModelProvider.Factory{

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is the listed class or one of its supertypes.
        // For example, a request for ViewModel itself matches this first branch and receives a
        // UserGroupsListViewModel.
        if(modelClass.isAssignableFrom(UserGroupsListViewModel::class.java)) {
            return UserGroupsListViewModel(application, church) as T
        }
        else if(modelClass.isAssignableFrom(UserGroupItemViewModel::class.java)) {
            return UserGroupItemViewModel(application, church) as T
        }
        else if(modelClass.isAssignableFrom(PendingRequestViewModel::class.java)) {
            return PendingRequestViewModel(application, church) as T
        }
        else if(modelClass.isAssignableFrom(ChatsListViewModel::class.java)) {
            return ChatsListViewModel(application, church) as T
        }
        else if(modelClass.isAssignableFrom(PayStoreViewModel::class.java)) {
            return PayStoreViewModel(application, church) as T
        }
        else if(modelClass.isAssignableFrom(DeleteUserAccountViewModel::class.java)) {
            return DeleteUserAccountViewModel(application, church) as T
        }

        // This is reached only when none of the six checks above matched.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
