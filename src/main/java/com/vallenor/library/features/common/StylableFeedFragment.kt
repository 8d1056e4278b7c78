/*
 * Shows a stylable feed area's entries in a two-column grid, with a decoration built from the
 * area. Entry clicks are passed back to the area along with this fragment.
 */
package com.vallenor.library.features.common

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.area.AbstractStylableFeedArea
import com.vallenor.library.model.Entry

/**
 * The entries of a stylable feed area in a two-column grid.
 */
class StylableFeedFragment :
    AbstractPullToRefreshListAreaFragment<Entry, AbstractStylableFeedArea<*, *>, StylableFeedFragment, StylableGridItemHolder>() {

    override fun createAdapter(savedInstanceState: Bundle?): AreaItemAdapter<Entry, StylableGridItemHolder> =
        StylableGridAdapter(this)

    override fun createLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(owner, 2)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each onViewCreated adds one decoration to the RecyclerView just created, using the area
        // as it stands after super has run.
        mRecyclerView.addItemDecoration(StyleableGridItemDecoration(area))
    }

    @Suppress("UNCHECKED_CAST")
    fun onEntryClick(entry: Entry, position: Int) {
        (area as AbstractStylableFeedArea<Entry, StylableFeedFragment>).onEntryClick(this, entry, position)
    }

    companion object {
        @JvmStatic
        fun newInstance(extras: Bundle?): StylableFeedFragment = StylableFeedFragment().apply { arguments = extras }
    }
}
