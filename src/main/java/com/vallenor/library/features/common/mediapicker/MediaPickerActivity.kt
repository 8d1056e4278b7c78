/*
 * Lets the user pick one media item and returns it to the caller. PickMedia starts this activity
 * with an optional title resource, the activity finishes with the chosen item packed by
 * MediaItem.toIntent, and PickMedia turns the result back into a MediaItem. A device image comes
 * through the system content chooser, and a GIPHY link comes from the text field.
 */
package com.vallenor.library.features.common.mediapicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.vallenor.library.R

/**
 * Picks one media item for a chat message: an image from the device, or a GIPHY link.
 */
class MediaPickerActivity : AppCompatActivity() {

    class MediaPickerOptions {
        /**
         * Zero means no title, and onCreate then keeps the activity's default title.
         */
        @StringRes
        internal var titleRes = 0

        fun setTitleResId(@StringRes resId: Int) {
            titleRes = resId
        }
    }

    class PickMedia : ActivityResultContract<MediaPickerOptions, MediaItem?>() {
        override fun createIntent(context: Context, input: MediaPickerOptions): Intent =
            Intent(context, MediaPickerActivity::class.java).putExtra(XTRA_TITLE, input.titleRes)

        /**
         * Null when the picker ends without RESULT_OK, when no intent comes back, or when the
         * intent has no type extra.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): MediaItem? =
            if (resultCode == Activity.RESULT_OK && intent != null) MediaItem.fromIntent(intent) else null
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, as the result
     * API requires. A null URI, as when the chooser is dismissed, keeps the picker open.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { finishWith(MediaItem(MediaItem.MediaType.IMAGE, imageUri = it)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_picker)
        intent.getIntExtra(XTRA_TITLE, 0).takeIf { it != 0 }?.let { setTitle(it) }
        findViewById<Button>(R.id.media_picker_image).setOnClickListener { pickImage.launch("image/*") }
        findViewById<Button>(R.id.media_picker_giphy).setOnClickListener {
            val url = findViewById<EditText>(R.id.media_picker_giphy_url).text.toString().trim()
            // A link that is blank after trimming does nothing.
            if (url.isNotEmpty()) {
                finishWith(MediaItem(MediaItem.MediaType.GIPHY, giphyUrl = url))
            }
        }
    }

    private fun finishWith(item: MediaItem) {
        setResult(Activity.RESULT_OK, item.toIntent())
        finish()
    }

    companion object {
        private const val XTRA_TITLE = "com.vallenor.MediaPickerActivity.XTRA_TITLE"
    }
}
