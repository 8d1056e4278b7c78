/*
 * Fills one date-style event row with the title, a formatted start line, separate month and day
 * labels, and an optional registration button. bindViewEntry sets every view from the current
 * entry. The single click listener reads entry again at click time, so it opens the URL of
 * whichever event is bound then.
 */
package com.vallenor.library.features.events

import android.text.format.DateFormat
import android.view.View
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.EventsArea
import com.vallenor.library.databinding.ListitemEventDateBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Event

class EventDetailHolder(
    binding: ListitemEventDateBinding,
    fragment: EventsFragment
): AreaItemHolder<Event, ListitemEventDateBinding, EventsAdapter, EventsFragment>(binding,fragment) {

    companion object {
        private const val DEBUG = false
        private val TAG: String = EventDetailHolder::class.java.simpleName
    }

    /**
     * Created once per holder, so it follows later binds. Null or blank URLs do nothing, and
     * others open in the ChurchActivity with the area and event title.
     */
    private val registrationOnClickListener = View.OnClickListener { _ ->
        entry!!.registrationUrl?.let {
            if (!it.isBlank()) {
                val activity = fragment.activity!! as ChurchActivity
                activity.goUrl(it, fragment.area!!.id, fragment.area, entry!!.title, false)
            }
        }
    }

    override fun bindViewEntry() {
        // bind the view to the title passed
        binding!!.itemTitle.text = entry!!.title
        binding.itemDescription1.text = EventsArea.formatEventStartDate(fragment.context!!, entry!!)
        entry?.let {
            if (it.start != null) {
                // A start on 5 March gives "Mar" and "05", and both labels then take the church
                // theme color.
                binding.month.text = DateFormat.format("MMM", it.start)
                binding.day.text = DateFormat.format("dd", it.start)
                fragment.themeHelper.setChurchThemeColor(binding.month, binding.day)
            } else {
                // Cleared so labels from an earlier bind of this view don't linger.
                binding.month.text = ""
                binding.day.text = ""
            }
        }

        // A null entry also yields null here, which hides the button.
        entry?.registrationUrl.let {
            if (it.isNullOrBlank()) {
                binding.itemRegistrationButton.visibility = View.GONE
            } else {
                binding.itemRegistrationButton.visibility = View.VISIBLE
                fragment.themeHelper.setChurchButtonInverseTheme(binding.itemRegistrationButton)
                binding.itemRegistrationButton .setOnClickListener(registrationOnClickListener)
            }
        }

    }

}
