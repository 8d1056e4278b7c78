/*
 * Shows one people group, which arrives in the intent as the group's JSON text and is rebuilt
 * against the current church. It must be started through newIntent, because onCreate reads that
 * extra with a non-null assertion. The row of member avatars comes from a companion helper that
 * takes its size in dp and can fill any LinearLayout.
 */
package com.vallenor.library

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.util.ThemeHelper
import org.json.JSONObject

/**
 * One people group: its banner, meeting, members and whether it is private.
 */
class PeopleGroupDetailsActivity : AppCompatActivity() {
    companion object {
        private const val XTRA_GROUP = "com.vallenor.library.PeopleGroupDetailsActivity.XTRA_GROUP"

        fun newIntent(context: Context, group: PeopleGroup): Intent =
            Intent(context, PeopleGroupDetailsActivity::class.java).putExtra(XTRA_GROUP, group.json.toString())

        /**
         * One round avatar in the church's theme colour, with the member's initials, per member.
         */
        fun fillMembersList(fragment: Fragment?, membersList: LinearLayout, group: PeopleGroup, sizeDp: Float) {
            // Existing views are removed first, so refilling the same layout does not duplicate
            // avatars.
            membersList.removeAllViews()
            val size = ThemeHelper.dipToPixels(sizeDp).toInt()
            for (member in group.members) {
                val avatar = TextView(membersList.context)
                // The gap is an eighth of the avatar size in whole pixels; for example, 80 px
                // gives a 10 px end margin.
                avatar.layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 8 }
                avatar.gravity = Gravity.CENTER
                avatar.setTextColor(Color.WHITE)
                // Takes the first letter of each name, uppercased: "ada" and "lovelace" give "AL",
                // and an empty name adds nothing.
                avatar.text = listOf(member.firstName, member.lastName).joinToString("") { it.take(1).uppercase() }
                avatar.setBackgroundResource(R.drawable.bg_member_avatar)
                // mutate() gives this avatar its own drawable state, so the tint does not spread
                // to other views sharing the resource.
                avatar.background.mutate().setTint(group.church.themeColor)
                membersList.addView(avatar)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a current church there is nothing to rebuild the group against, so the screen
        // closes at once.
        val church = ChurchRepository.getCurrentChurch() ?: return finish()
        val group = PeopleGroup(church, JSONObject(intent.getStringExtra(XTRA_GROUP)!!))
        setContentView(R.layout.activity_people_group_details)
        title = group.title
        Glide.with(this).load(group.imageURL ?: R.drawable.bg_groups_default).centerCrop()
            .into(findViewById<ImageView>(R.id.group_banner))
        // A meeting description replaces the count when present; otherwise the plural string is
        // chosen by membersCount and filled with it.
        findViewById<TextView>(R.id.group_member_count).text = group.meetingString
            ?: resources.getQuantityString(R.plurals.peoplegroups_list_item_members_count, group.membersCount, group.membersCount)
        findViewById<ImageView>(R.id.group_private).isVisible = group.isPrivate
        fillMembersList(null, findViewById(R.id.members_list), group, 40f)
        findViewById<TextView>(R.id.group_member_names).text =
            group.members.joinToString("\n") { it.firstName + " " + it.lastName }
    }
}
