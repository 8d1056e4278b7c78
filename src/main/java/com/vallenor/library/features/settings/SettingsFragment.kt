/*
 * Shows the settings layout and wires its two buttons to click listeners that the owning
 * ChurchActivity provides. The fragment adds no behavior of its own.
 */
package com.vallenor.library.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.SettingsArea
import com.vallenor.library.features.common.AbstractFragment

/**
 * The settings area: contact the app's support, or rate the app on the store.
 */
class SettingsFragment : AbstractFragment<SettingsArea, ChurchActivity>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // owner must already be set when the view is created, since its listeners are read here.
        view.findViewById<View>(R.id.contactSupportButton).setOnClickListener(owner.contactSupportOnCLickListener)
        view.findViewById<View>(R.id.rateAppButton).setOnClickListener(owner.rateAppOnStoreOnClickListener)
        return view
    }

    companion object {
        /**
         * Passes the given extras through as the fragment's arguments.
         */
        @JvmStatic
        fun newInstance(extras: Bundle?): SettingsFragment = SettingsFragment().apply { arguments = extras }
    }
}
