package com.vallenor.library.features.common

import com.vallenor.library.area.AbstractStylableFeedArea
import com.vallenor.library.databinding.ListitemStylableGridBinding
import com.vallenor.library.model.Entry
import com.vallenor.library.util.ThemeHelper

/**
 * A card of a stylable grid: the entry's image and title, raised when the area shows shadows.
 */
class StylableGridItemHolder(binding: ListitemStylableGridBinding, fragment: StylableFeedFragment) :
    AreaItemHolder<Entry, ListitemStylableGridBinding, StylableGridAdapter, StylableFeedFragment>(binding, fragment) {

    init {
        binding.root.setOnClickListener { fragment.onEntryClick(entry!!, bindingAdapterPosition) }
    }

    override fun bindViewEntry() {
        val area = fragment.area
        val elevations = getElevations(area)
        binding!!.root.cardElevation = ThemeHelper.dipToPixels(if (area.isShowTextDropShadow) elevations[1] else elevations[0])
        binding.itemTitle.text = entry!!.title
        loadImage(fragment, entry!!.imageURL, binding.itemImage)
    }

    companion object {
        /**
         * Card elevations in dp: without and with the drop shadow.
         */
        @JvmStatic
        fun getElevations(area: AbstractStylableFeedArea<*, *>): FloatArray = floatArrayOf(1f, 4f)
    }
}
