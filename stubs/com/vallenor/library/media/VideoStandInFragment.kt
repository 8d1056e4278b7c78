package com.vallenor.library.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Stands in for a video player or web chat, which are renderers and not rebuilt here: it shows what would play.
 */
open class VideoStandInFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = requireArguments().getString(XTRA_LABEL) }

    companion object {
        const val XTRA_LABEL = "com.vallenor.VideoStandInFragment.XTRA_LABEL"

        fun <F : Fragment> withLabel(fragment: F, label: String, args: Bundle? = null): F = fragment.apply {
            arguments = (args?.let { Bundle(it) } ?: Bundle()).apply { putString(XTRA_LABEL, label) }
        }
    }
}
