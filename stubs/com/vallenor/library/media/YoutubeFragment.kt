package com.vallenor.library.media

/**
 * Stands in for the YouTube player (not rebuilt): shows the video id and the second it would start at.
 */
class YoutubeFragment : VideoStandInFragment() {
    companion object {
        @JvmStatic
        fun newInstance(videoId: String?, startSeconds: Int) =
            withLabel(YoutubeFragment(), "YouTube $videoId from ${startSeconds}s")
    }
}
