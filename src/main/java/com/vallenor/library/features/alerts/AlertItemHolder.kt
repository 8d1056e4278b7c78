package com.vallenor.library.features.alerts

import android.view.View
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemAlertBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Alert

/**
 * An alert's subject, marked while unread. A tap shows it as a tapped push alert does and marks it
 * read; the button archives or unarchives it.
 */
class AlertItemHolder(
    binding: ListitemAlertBinding,
    fragment: AlertsFragment
) : AreaItemHolder<Alert, ListitemAlertBinding, AlertsAdapter, AlertsFragment>(binding, fragment) {

    init {
        val utils = LibApplication.getInstance().alertsNotificationUtils
        binding.root.setOnClickListener {
            val alert = entry!!
            val owner = fragment.owner
            // Shown first: the dialog resets the area's entries, and the count the read then posts
            // makes the fragment load them again.
            utils.showAndResetAlertDialog(owner, alert.church.id, owner.applicationInfo.loadLabel(owner.packageManager).toString(),
                alert.title, alert.contentOrSummary, null, alert.imageURL, null)
            utils.setAlertRead(alert, true)
        }
        binding.archiveButton.setOnClickListener {
            entry!!.isArchived = !entry!!.isArchived
            utils.setAlertArchived(entry!!, entry!!.isArchived)
        }
    }

    override fun bindViewEntry() {
        binding!!.itemTitle.text = entry!!.title
        binding.unreadMark.visibility = if (entry!!.isRead) View.INVISIBLE else View.VISIBLE
        binding.archiveButton.setText(if (entry!!.isArchived) R.string.alerts_unarchive else R.string.alerts_archive)
    }
}
