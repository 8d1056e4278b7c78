/*
 * Lists members as one-line rows in the platform's simple_list_item_1 layout, each showing first
 * and last name separated by a space. Selection goes through the callback set by
 * setOnSelectMentionUser, which does nothing until it is set.
 */
package com.vallenor.library.features.common.chats

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.model.PeopleGroupMember

/**
 * The members offered in the mentions popup; a tap picks one.
 */
class MentionsListAdapter(
    private val context: Context,
    fragment: AbstractChatMessageListFragment<*, *>,
) : RecyclerView.Adapter<MentionsListAdapter.MemberViewHolder>() {
    private var members: List<PeopleGroupMember> = listOf()
    val dataList: List<PeopleGroupMember>
        get() = members
    private var onSelectMentionUser: (PeopleGroupMember) -> Unit = {}

    class MemberViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    fun setOnSelectMentionUser(callback: (PeopleGroupMember) -> Unit) {
        onSelectMentionUser = callback
    }

    fun setDataList(list: List<PeopleGroupMember>) {
        // Only replaces the list; redrawing is left to the caller.
        members = list
    }

    override fun getItemCount() = members.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MemberViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = members[position]
        holder.name.text = "${member.firstName} ${member.lastName}"
        // The listener is set again on every bind, so it always refers to the row's current
        // member.
        holder.name.setOnClickListener { onSelectMentionUser(member) }
    }
}
