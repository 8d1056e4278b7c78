/*
 * Fills one image-style event row by showing and loading the event image and setting the title and
 * formatted start line. It shows a registration button only when the event has a non-blank
 * registration URL. The holder's one click listener reads entry when tapped and opens that URL in
 * the ChurchActivity, passing the area's id, the area and the event title.
 */
package com.vallenor.library.features.events

import android.view.View
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.EventsArea
import com.vallenor.library.databinding.ListitemEventImageBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Event

class EventImageHolder(
    binding: ListitemEventImageBinding?,
    fragment: EventsFragment
): AreaItemHolder<Event, ListitemEventImageBinding, EventsAdapter, EventsFragment>(binding,fragment) {

    companion object {
        private const val DEBUG = false
        private val TAG: String = EventImageHolder::class.java.simpleName
    }

    private val registrationOnClickListener = View.OnClickListener { _ ->
        entry!!.registrationUrl?.let {
            if (!it.isBlank()) {
                val activity = fragment.activity!! as ChurchActivity
                activity.goUrl(it, fragment.area!!.id, fragment.area, entry!!.title, false)
            }
        }
    }

    override fun bindViewEntry() {
        binding!!.itemImage.visibility = View.VISIBLE
        loadImage(fragment, entry!!.imageURL, binding.itemImage)
        binding.itemTitle.text = entry!!.title
        binding.itemDescription1.text = EventsArea.formatEventStartDate(fragment.context!!, entry!!)

        // The button is hidden for a null or blank URL, and also when entry is null, since the let
        // then receives null. Otherwise it gets the inverse church button theme and the shared
        // listener.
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
