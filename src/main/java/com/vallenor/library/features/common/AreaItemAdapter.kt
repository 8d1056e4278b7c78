/*
 * Adapter base that holds the current entries. Each bind stores the entry in the holder before
 * asking it to draw, so bindViewEntry can read entry.
 */
package com.vallenor.library.features.common

import androidx.recyclerview.widget.RecyclerView

abstract class AreaItemAdapter<E, H : AreaItemHolder<E, *, *, *>> : RecyclerView.Adapter<H>() {

    private var entries: List<E> = emptyList()

    fun setEntries(entries: List<E>) {
        this.entries = entries
        // setEntries refreshes the whole list, so every visible row is bound again.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = entries.size

    override fun onBindViewHolder(holder: H, position: Int) {
        holder.entry = entries[position]
        holder.bindViewEntry()
    }
}
