package com.vallenor.library.features.common.chats

import android.view.View

internal class MentionSelectionHandler(private val adapter: MentionsListAdapter,
                              private val fragment: AbstractChatMessageListFragment<*, *>) : (String?) -> Unit {

    /**
     * With exactly one match it is inserted and the popup hidden; with no match the popup is only
     * hidden; with several it stays open.
     */
    override fun invoke(query: String?) {
        // if there is only one match we select it automatically
        if (adapter.dataList.size == 1) {
            val member = adapter.dataList[0]
            val name = member.firstName.capitalize() + member.lastName.capitalize()
            fragment.getChatMessagesListBinding().textInput.setNameForCurrentMention(name, member.peopleUserId)
        } else if (adapter.dataList.size > 1) {
            // we have more than one match so we don't take any action, we just wait for the user to make a selection
            return
        }

        // either there is one match and we already selected it, or there is no match

        // we hide the popup as we are done either way
        fragment.getChatMessagesListBinding().mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
    }
}
