package com.vallenor.library.features.common.chats

import android.view.View
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea

/**
 * Once the list has laid out the draft, shows the newest end and stops listening.
 */
class OnNextLayoutListener<A, AC : LibAbstractActivity<out LibApplication>>(
    private val fragment: AbstractChatMessageListFragment<A, AC>
) : View.OnLayoutChangeListener where A : AbstractArea, A : ChatAwareArea {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.removeOnLayoutChangeListener(this)
        fragment.recyclerView.scrollToPosition(0)
    }
}
