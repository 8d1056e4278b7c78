package com.vallenor.library.features.livestream

import android.os.Bundle
import com.vallenor.library.media.VideoStandInFragment

/**
 * Stands in for the TalkJS web chat (an outside service, not rebuilt): shows that the stream's chat is there.
 */
class TalkJSChatFragment : VideoStandInFragment() {
    companion object {
        @JvmStatic
        fun newInstance(args: Bundle) = withLabel(TalkJSChatFragment(), "TalkJS chat", args)
    }
}
