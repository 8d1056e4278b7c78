package com.vallenor.library.features.alerts

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.vallenor.library.R
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment
import com.vallenor.library.features.common.AreaItemAdapter
import com.vallenor.library.model.Alert

/**
 * The alerts area: its alerts with their read and archived state; the menu marks them all read.
 */
class AlertsFragment : AbstractPullToRefreshListAreaFragment<Alert, AlertsArea, AlertsFragment, AlertItemHolder>() {

    override fun createAdapter(savedInstanceState: Bundle?): AreaItemAdapter<Alert, AlertItemHolder> = AlertsAdapter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each read or archive change ends with a new count, and the rows follow it. A shown alert
        // resets the area's entries, so they load again once its read is stored.
        libApplication.unreadAlertsViewModel.unreadAlerts.observe(viewLifecycleOwner) {
            if (area.isLoaded) mAdapter.notifyDataSetChanged() else area.loadEntriesAsync()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_alerts, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_alerts_read_all) {
            @Suppress("UNCHECKED_CAST")
            libApplication.alertsNotificationUtils.setAlertsRead(area.entries as List<Alert>, church.id)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmStatic
        fun newInstance(extras: Bundle?): AlertsFragment = AlertsFragment().apply {
            arguments = extras
            setHasOptionsMenu(true)
        }
    }
}
