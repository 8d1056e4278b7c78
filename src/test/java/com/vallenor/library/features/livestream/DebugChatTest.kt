package com.vallenor.library.features.livestream

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugChatTest {
    @Test
    fun sizes() {
        ChatsTestSupport.startServers(start = -10)
        val (c, room) = ChatsTestSupport.openChat()
        val rows = room.requireView().findViewById<RecyclerView>(R.id.messages_list)
        ChatsTestSupport.waitFor("x") { false.also { Thread.sleep(50) } || rows.childCount > 0 }
        var v: View? = rows
        while (v != null) {
            println("DBG ${v.javaClass.simpleName} id=${v.id} ${v.width}x${v.height} vis=${v.visibility} children=${(v as? android.view.ViewGroup)?.childCount}")
            v = v.parent as? View
        }
        println("DBG adapter=${rows.adapter?.itemCount} lm=${rows.layoutManager}")
    }
}
