/*
 * Builds the row holders for an events list, choosing one layout for every row from imageStyle. A
 * tap on any row hands that row's event to the hosting ChurchActivity, which adds it to the
 * calendar.
 */
package com.vallenor.library.features.events

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.databinding.ListitemEventDateBinding
import com.vallenor.library.databinding.ListitemEventImageBinding
import com.vallenor.library.features.common.AreaItemAdapter
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Event

/**
 * Event rows in the area's style; a tap on a row adds the event to the calendar.
 */
class EventsAdapter(private val fragment: EventsFragment, private val imageStyle: Boolean) :
    AreaItemAdapter<Event, AreaItemHolder<Event, *, EventsAdapter, EventsFragment>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaItemHolder<Event, *, EventsAdapter, EventsFragment> {
        val inflater = LayoutInflater.from(parent.context)
        val holder = if (imageStyle) {
            EventImageHolder(ListitemEventImageBinding.inflate(inflater, parent, false), fragment)
        } else {
            EventDetailHolder(ListitemEventDateBinding.inflate(inflater, parent, false), fragment)
        }
        // The entry is read at tap time, after binding, and the fragment's activity is taken to be
        // a ChurchActivity.
        holder.itemView.setOnClickListener { (fragment.activity as ChurchActivity).addEventToCalendar(holder.entry!!) }
        return holder
    }
}
