/*
 * Narrows the loaded groups to those in PENDING_APPROVAL, while loading and errors come from
 * UserGroupsListViewModel. For example, of three groups where only one is PENDING_APPROVAL, only
 * that one remains.
 */
package com.vallenor.library.features.peoplegroups.pendingrequest

import android.app.Application
import com.vallenor.library.features.peoplegroups.UserGroupsListViewModel
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup

/**
 * The groups whose join request waits for approval.
 */
class PendingRequestViewModel(application: Application, church: Church) : UserGroupsListViewModel(application, church) {
    override fun select(groups: List<PeopleGroup>): List<PeopleGroup> =
        groups.filter { it.joinState == PeopleGroup.JOIN_STATE.PENDING_APPROVAL }
}
