package com.vallenor.library.media

/**
 * Stands in for the HTML5 web player (not rebuilt): shows the player page and the second it would start at.
 */
class HTML5VideoFragment : VideoStandInFragment() {
    companion object {
        @JvmStatic
        fun newInstance(url: String, startSeconds: Int) = withLabel(HTML5VideoFragment(), "HTML5 $url from ${startSeconds}s")
    }
}
