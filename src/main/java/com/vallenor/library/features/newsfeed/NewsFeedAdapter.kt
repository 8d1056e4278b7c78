package com.vallenor.library.features.newsfeed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vallenor.library.databinding.ListitemNewsfeedBinding
import com.vallenor.library.features.common.AreaItemAdapter
import com.vallenor.library.model.Church
import com.vallenor.library.model.RecentEntry

/**
 * The home feed's rows. Image heights measured once are kept by URL, so rows keep their size
 * while their images load again.
 */
class NewsFeedAdapter(private val fragment: NewsFeedFragment, val church: Church?) :
    AreaItemAdapter<RecentEntry, NewsFeedItemHolder>() {

    val imageHeights = HashMap<String, Int>()

    fun flushImageHeightSize() {
        imageHeights.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsFeedItemHolder {
        val binding = ListitemNewsfeedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewsFeedItemHolder(binding, fragment, this)
    }
}
