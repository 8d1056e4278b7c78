package com.vallenor.library.features.peoplegroups

/**
 * The groups area: all the church's groups, each with its join button.
 */
class GroupsListFragment : AbstractGroupsListFragment() {
    override val showJoinButton = true
    override val listViewModelClass = UserGroupsListViewModel::class.java
}
