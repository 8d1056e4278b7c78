/*
 * Binds one recent entry to a news feed row and loads its image with Glide. It shares a per-URL
 * height cache with the adapter, so a row whose image was measured before gets its final height
 * before the image arrives again.
 */
package com.vallenor.library.features.newsfeed

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.vallenor.library.databinding.ListitemNewsfeedBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.RecentEntry

/**
 * A recent entry: its image as wide as the screen, title and text; a tap opens it, Share shares it.
 */
class NewsFeedItemHolder(
    binding: ListitemNewsfeedBinding,
    fragment: NewsFeedFragment,
    private val adapter: NewsFeedAdapter
) : AreaItemHolder<RecentEntry, ListitemNewsfeedBinding, NewsFeedAdapter, NewsFeedFragment>(binding, fragment) {

    init {
        // The entry is read at tap time, and when there is no owner the tap does nothing.
        binding.root.setOnClickListener { fragment.owner?.handleClick(entry!!) }
        binding.shareButton.setOnClickListener { fragment.owner?.shareEntry(entry!!) }
    }

    override fun bindViewEntry() {
        binding!!.itemTitle.text = entry!!.title
        binding.itemDescription1.text = entry!!.contentOrSummary
        val url = entry!!.imageURL
        // Without an image URL, the image view is hidden and no load starts.
        if (url == null) {
            binding.itemImage.visibility = View.GONE
            return
        }
        binding.itemImage.visibility = View.VISIBLE
        // A URL that has not been measured starts at WRAP_CONTENT.
        binding.itemImage.layoutParams.height = adapter.imageHeights[url] ?: ViewGroup.LayoutParams.WRAP_CONTENT
        Glide.with(fragment).load(url).listener(object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                val width = fragment.screenWidth
                if (width > 0 && resource.intrinsicWidth > 0) {
                    // The height is scaled to the screen width in integer arithmetic: with width
                    // 1080 and an 800 by 600 image, 1080 * 600 / 800 gives 810.
                    adapter.imageHeights[url] = width * resource.intrinsicHeight / resource.intrinsicWidth
                }
                // False lets Glide go on to put the drawable into the view.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                      isFirstResource: Boolean): Boolean = false
        }).into(binding.itemImage)
    }
}
