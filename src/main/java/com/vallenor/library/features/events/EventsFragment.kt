/*
 * A pull-to-refresh list fragment for an events area. Its only work of its own is creating an
 * EventsAdapter, styled by the area's image style flag. newInstance carries the given extras as
 * the fragment's arguments.
 */
package com.vallenor.library.features.events

import android.os.Bundle
import com.vallenor.library.area.EventsArea
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment
import com.vallenor.library.features.common.AreaItemAdapter
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Event

class EventsFragment :
    AbstractPullToRefreshListAreaFragment<Event, EventsArea, EventsFragment, AreaItemHolder<Event, *, EventsAdapter, EventsFragment>>() {

    override fun createAdapter(savedInstanceState: Bundle?): AreaItemAdapter<Event, AreaItemHolder<Event, *, EventsAdapter, EventsFragment>> =
        EventsAdapter(this, area.isImageStyle)

    companion object {
        @JvmStatic
        fun newInstance(extras: Bundle?): EventsFragment = EventsFragment().apply { arguments = extras }
    }
}
