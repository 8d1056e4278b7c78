package com.vallenor.library.features.peoplegroups.pendingrequest

import androidx.fragment.app.Fragment
import com.vallenor.library.features.peoplegroups.AbstractGroupsListFragment
import java.lang.ref.WeakReference

/**
 * A panel over the screen with the groups whose join request waits for approval. Back closes it
 * before anything else.
 */
class PendingRequestsFragment : AbstractGroupsListFragment() {
    /**
     * An activity that can host the panel over its content.
     */
    interface SupportsPendingRequestPanel

    override val showJoinButton = false
    override val listViewModelClass = PendingRequestViewModel::class.java

    companion object {
        private var shown: WeakReference<PendingRequestsFragment>? = null

        fun show(from: Fragment) {
            val activity = from.requireActivity()
            if (activity !is SupportsPendingRequestPanel) return
            val panel = PendingRequestsFragment()
            panel.arguments = from.arguments
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commit()
        }

        fun onBackPressed(): Boolean {
            val panel = shown?.get() ?: return false
            panel.parentFragmentManager.beginTransaction().remove(panel).commitNow()
            return true
        }
    }

    override fun onStart() {
        super.onStart()
        shown = WeakReference(this)
    }

    override fun onStop() {
        if (shown?.get() === this) shown = null
        super.onStop()
    }
}
