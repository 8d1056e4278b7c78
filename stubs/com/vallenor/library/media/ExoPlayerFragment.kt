package com.vallenor.library.media

/**
 * Stands in for the ExoPlayer stream player (not rebuilt): shows the stream it would play.
 */
class ExoPlayerFragment : VideoStandInFragment() {
    companion object {
        @JvmStatic
        fun newInstance(url: String?, autoPlay: Boolean) = withLabel(ExoPlayerFragment(), "Stream $url")
    }
}
