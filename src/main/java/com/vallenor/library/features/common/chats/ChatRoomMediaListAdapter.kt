/*
 * Shows each picked media item as a square, center-cropped image sized by the
 * chat_media_preview_size dimension. It loads giphyUrl when that is not null and imageUri
 * otherwise. setDataList swaps the whole list, and a tap on any preview clears the fragment's
 * mediaPicked value rather than editing dataList.
 */
package com.vallenor.library.features.common.chats

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenor.library.R
import com.vallenor.library.features.common.mediapicker.MediaItem

/**
 * The preview of the media picked for the next message; a tap removes it.
 */
class ChatRoomMediaListAdapter(
    private val activity: Activity,
    private val fragment: AbstractChatMessageListFragment<*, *>,
) : RecyclerView.Adapter<ChatRoomMediaListAdapter.MediaViewHolder>() {
    private var dataList: MutableList<MediaItem> = mutableListOf()

    class MediaViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun setDataList(list: MutableList<MediaItem>) {
        // The caller's list is kept by reference, not copied, and every row is redrawn.
        dataList = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val size = activity.resources.getDimensionPixelSize(R.dimen.chat_media_preview_size)
        return MediaViewHolder(ImageView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = dataList[position]
        Glide.with(activity).load(item.giphyUrl ?: item.imageUri).into(holder.image)
        holder.image.setOnClickListener { fragment.mediaPicked.value = null }
    }
}
