/*
 * Base for the group list screens. The subclass picks whether join buttons and the pending
 * requests button show, and which list view model feeds the list. Each time a church is set,
 * onChurchChanged builds a view model provider for that church, attaches a new GroupsListAdapter,
 * and observes the model's groups and errors for the view's lifetime.
 */
package com.vallenor.library.features.peoplegroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.area.GroupsArea
import com.vallenor.library.databinding.FragmentGroupsListBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

/**
 * A list of group cards, fed by the list view model of the subclass.
 */
abstract class AbstractGroupsListFragment : AbstractFragment<GroupsArea, ChurchActivity>() {
    lateinit var binding: FragmentGroupsListBinding
    var viewModelProvider: ViewModelProvider? = null

    protected abstract val showJoinButton: Boolean
    protected abstract val listViewModelClass: Class<out UserGroupsListViewModel>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGroupsListBinding.inflate(inflater, container, false)
        // The pending requests button shows only where join buttons do.
        binding.pendingRequestsButton.isVisible = showJoinButton
        binding.pendingRequestsButton.setOnClickListener { PendingRequestsFragment.show(this) }
        return binding.root
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // Relies on the view already existing, since it uses binding and viewLifecycleOwner. A
        // null church changes nothing.
        newChurch?.let { church ->
            viewModelProvider = ViewModelProvider(this, ChurchDependantViewModelFactory(libApplication!!, church))
            val adapter = GroupsListAdapter(this, showJoinButton)
            binding.groupsList.adapter = adapter
            val model = viewModelProvider!!.get(listViewModelClass)
            model.groups.observe(viewLifecycleOwner) { groups ->
                adapter.submitList(groups)
                // The empty message shows only when the loaded list is empty.
                binding.emptyMessage.isVisible = groups.isEmpty()
            }
            // Errors go to the owner's snackbar with the error's cause and message.
            model.error.observe(viewLifecycleOwner) { owner!!.showErrorSnackbar(binding.root, it.cause, it.message) }
        }
    }

    fun selectItem(group: PeopleGroup) {
        startActivity(PeopleGroupDetailsActivity.newIntent(requireContext(), group))
    }
}
