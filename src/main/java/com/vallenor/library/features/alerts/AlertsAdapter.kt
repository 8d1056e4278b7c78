/*
 * Creates alert rows, each inflated detached from the RecyclerView and tied to the fragment.
 * Binding entries to rows is handled by AreaItemAdapter.
 */
package com.vallenor.library.features.alerts

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vallenor.library.databinding.ListitemAlertBinding
import com.vallenor.library.features.common.AreaItemAdapter
import com.vallenor.library.model.Alert

class AlertsAdapter(private val fragment: AlertsFragment) : AreaItemAdapter<Alert, AlertItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertItemHolder =
        AlertItemHolder(ListitemAlertBinding.inflate(LayoutInflater.from(parent.context), parent, false), fragment)
}
