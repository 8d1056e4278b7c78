/*
 * Creates the grid's card holders by inflating the card layout without attaching it to the parent,
 * and hands each holder the fragment so taps and area styling reach it.
 */
package com.vallenor.library.features.common

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vallenor.library.databinding.ListitemStylableGridBinding
import com.vallenor.library.model.Entry

class StylableGridAdapter(private val fragment: StylableFeedFragment) : AreaItemAdapter<Entry, StylableGridItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StylableGridItemHolder =
        StylableGridItemHolder(ListitemStylableGridBinding.inflate(LayoutInflater.from(parent.context), parent, false), fragment)
}
