/*
 * A picked media item, either a device image URI or a GIPHY URL, that travels as the media
 * picker's result: toIntent writes it into a result intent's extras and fromIntent reads it back
 * on the caller's side.
 */
package com.vallenor.library.features.common.mediapicker

import android.content.Intent
import android.net.Uri

class MediaItem(
    val mediaType: MediaType,
    val imageUri: Uri? = null,
    val giphyUrl: String? = null,
    val giphyWidth: Int? = null,
    val giphyHeight: Int? = null,
) {
    enum class MediaType { IMAGE, GIPHY }

    fun toIntent(): Intent = Intent()
        .putExtra(XTRA_TYPE, mediaType.name)
        .putExtra(XTRA_URI, imageUri)
        .putExtra(XTRA_GIPHY_URL, giphyUrl)

    override fun toString() = "MediaItem($mediaType, ${imageUri ?: giphyUrl})"

    companion object {
        private const val XTRA_TYPE = "com.vallenor.MediaItem.XTRA_TYPE"
        private const val XTRA_URI = "com.vallenor.MediaItem.XTRA_URI"
        private const val XTRA_GIPHY_URL = "com.vallenor.MediaItem.XTRA_GIPHY_URL"

        @Suppress("DEPRECATION")
        fun fromIntent(intent: Intent): MediaItem? = intent.getStringExtra(XTRA_TYPE)?.let {
            MediaItem(MediaType.valueOf(it), intent.getParcelableExtra(XTRA_URI), intent.getStringExtra(XTRA_GIPHY_URL))
        }
    }
}
