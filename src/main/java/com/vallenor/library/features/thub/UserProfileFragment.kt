/*
 * Builds the user profile screen by looking up the alert, my-details, giving and giving-history
 * areas on church and showing only the toolbar badge and buttons whose area or email exists.
 * onCreateView registers the buttons with onClick, which passes each tap to owner to open an area,
 * a URL or an email. When giving history exists, a view model selects that area and
 * onGivingHistoryAreaChange fills the quick-give button from its first entry, while
 * onUnreadAlertsChange toggles the alerts badge. Both observers write to binding and badgeView,
 * which onCreateView sets first.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.R
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.area.GivingArea
import com.vallenor.library.area.GivingHistoryArea
import com.vallenor.library.area.UserDetailsArea
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentUserProfileBinding
import com.vallenor.library.viewmodel.FeedAreaViewModel
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Ce fragment affiche le profil de l'utilisateur.
 *
 */
class UserProfileFragment : AbstractUserDetailsFragment<UserProfileArea>() {
    /**
     * Handles taps from the four buttons that onCreateView registers with this listener; any other
     * view id goes to the parent fragment.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.my_details_button-> {
                // Not null here, because the listener is only set when the my-details area was
                // found.
                owner!!.closeUserBottomSheetAndOpenArea(userDetailsArea)
            }
            R.id.giving_history_button-> {
                owner!!.closeUserBottomSheetAndOpenArea(givingHistoryArea)
            }
            R.id.quick_give_button-> {
                // Opens the URL that onGivingHistoryAreaChange stored from the giving history
                // area.
                owner!!.goUrl(quickGiveURl, null, null, null, true)
            }
            R.id.help_support_button-> {
                // Reached only when the church has a non-blank email, since the listener is set
                // only then.
                owner!!.sendChurchEmail(null)
            }
            else ->  super.onClick(v)
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - M E M B E R   V A R I A B L E S - - - - - - - - - - - - -
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private var _binding: FragmentUserProfileBinding? = null
    /**
     * Throws if read before onCreateView inflates the layout.
     */
    private val binding get() = _binding!!

    /**
     * Each area is null when the church has no area of that type, and a null area hides its
     * matching control.
     */
    private var alertsArea: AlertsArea? = null
    private var userDetailsArea: UserDetailsArea? = null
    private var givingHistoryArea: GivingHistoryArea? = null

    /**
     * Stays null until the giving history observer runs; a null URL keeps the quick-give button
     * hidden.
     */
    private var quickGiveURl: String? = null

    /**
     * Set only when an alerts area exists, which is also the only case that registers
     * onUnreadAlertsChange to dereference it.
     */
    private var badgeView: View? = null

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - B U I L D E R   S T U F F - - - - - - - - - - - - - - - -
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var area: GivingArea?

        alertsArea = church!!.getAreaByType("alert") as AlertsArea?
        userDetailsArea = church!!.getAreaByType("my-details") as UserDetailsArea?
        area = church!!.getAreaByType("giving") as GivingArea?
        givingHistoryArea = church!!.getAreaByType("giving-history") as GivingHistoryArea?

        _binding = FragmentUserProfileBinding.inflate(inflater, container, false)
        // The cast selects the CharSequence overload so the toolbar shows no title.
        binding.toolbar.setTitle(null as CharSequence?)
        binding.toolbar.setNavigationOnClickListener { owner!!.onBackPressed() }

        if (alertsArea != null) {
            binding.toolbar.inflateMenu(R.menu.menu_user_profile)
            val menuItem: MenuItem = binding.toolbar.getMenu().findItem(R.id.menu_alerts)
            // The badge is a child of the alerts menu item's custom action view.
            badgeView = (menuItem.actionView as ViewGroup).findViewById<View>(R.id.menu_alerts_badge)

            // Hidden until the unread-alerts observer reports a count above zero.
            badgeView!!.visibility = View.GONE

            menuItem.actionView!!.setOnClickListener {
                owner!!.closeUserBottomSheetAndOpenArea(alertsArea)
            }
        }

        if (userDetailsArea != null) {
            binding.myDetailsButton.setOnClickListener(this)
        } else {
            binding.myDetailsButton.visibility = View.GONE
        }

        // Starts in the centered layout (title and amount only); the observer switches to the
        // detailed layout once a history entry exists.
        binding.quickGiveButtonTitle.visibility = View.GONE
        binding.quickGiveButtonVisa.visibility = View.GONE
        binding.quickGiveButtonAmount.visibility = View.GONE
        binding.quickGiveButtonFund.visibility = View.GONE

        binding.quickGiveButtonTitleCentered.visibility = View.VISIBLE
        binding.quickGiveButtonAmountCentered.visibility = View.VISIBLE

        binding.quickGiveButton.setOnClickListener(this)
        if(givingHistoryArea!=null) {
            binding.givingHistoryButton.visibility = View.VISIBLE
            binding.givingHistoryButton.setOnClickListener(this)
            // ViewModelProvider returns the raw view model type, so the generic cast is unchecked.
            @Suppress("UNCHECKED_CAST")
            val viewModel = ViewModelProvider(this).get(
                FeedAreaViewModel::class.java
            ) as FeedAreaViewModel<GivingHistoryArea>
            val area: LiveData<GivingHistoryArea> = viewModel.area
            // The area is selected before observing; observing with viewLifecycleOwner stops
            // updates when this view is destroyed.
            viewModel.selectArea(church!!, givingHistoryArea!!.id)
            area.observe(viewLifecycleOwner, onGivingHistoryAreaChange)

        } else {
            binding.quickGiveButton.visibility = View.GONE
            binding.givingHistoryButton.visibility = View.GONE
        }


        val email: String? = church!!.getEmail()
        if(email==null || email.isBlank()) {
            binding.helpSupportButton.visibility = View.GONE
        } else {
            binding.helpSupportButton.setOnClickListener(this)
        }

        if(alertsArea!=null) {
            val viewModel = libApplication!!.getUnreadAlertsViewModel()
            viewModel.getUnreadAlerts().observe(viewLifecycleOwner, onUnreadAlertsChange)
            // Loads alert entries only when not yet loaded; the badge count itself comes from the
            // application-wide view model.
            if(!alertsArea!!.isLoaded) alertsArea!!.loadEntriesAsync()
        }

        return binding.root
    }


    // ============= O B S E R V E R S  &  L I S T E N E R S =========


    private val onGivingHistoryAreaChange = Observer<GivingHistoryArea> { area ->
        quickGiveURl = area.quickGiveUrl
        // A null quick-give URL hides the whole button, whatever the entries hold.
        if(quickGiveURl != null) {
            binding.quickGiveButton.visibility = View.VISIBLE

            if(area.getEntriesCount()>0) {
                // Only the first entry supplies the payment method, fund and amount shown on the
                // button.
                val item: GivingHistoryItem = area.entries[0] as GivingHistoryItem

                // Starts as the default locale's currency; when the entry's code is unknown,
                // getInstance throws, the warning is logged and the locale currency stays, so
                // "usd" becomes "USD" but an unknown code falls back.
                val formatter: NumberFormat = NumberFormat.getCurrencyInstance()
                try {
                    val currency: Currency = Currency.getInstance(item.currency.uppercase(Locale.getDefault()))
                    formatter.setCurrency(currency)
                } catch(e: Exception) {
                    Log.w(TAG, "Currency not found! ID: ${item.id}, CURRENCY ${item.currency}")
                }

                var brandOrg: String? = item.brand
                // A null brand becomes empty so the length check and formatting below cannot fail.
                if(brandOrg == null) brandOrg = ""

                // Brands over 15 characters keep their first 13 and get an ellipsis appended, so
                // "American Express Co" (19) becomes "American Expr" and the ellipsis.
                if(brandOrg.length > 15) brandOrg = brandOrg.substring(0, 13) + "\u2026"

                var method: String
                var info: String

                // Cards and banks get the same text, for example brand "VISA" and card4 "4242"
                // give "VISA *4242"; the hint keeps the full, unshortened brand.
                if(item.paymentType == "card")  {
                    method = String.format("%1\$s *%2\$s", brandOrg, item.card4)
                    info = item.brand + " *" + item.card4
                } else if(item.paymentType == "bank") {
                    method = String.format("%1\$s *%2\$s", brandOrg, item.card4)
                    info = item.brand + " *" + item.card4
                } else {
                    // payment type cut to 5 characters, followed by the brand
                    method = String.format("%1\$.5s *%2\$s", item.paymentType, item.brand)
                    info = item.paymentType + " / " + brandOrg
                }

                // Capitalises only the first character and lowercases the rest, so "paypa *Visa"
                // becomes "Paypa *visa" and "VISA *4242" becomes "Visa *4242"; method always
                // contains " *", so it is never empty here.
                method = method.substring(0, 1).uppercase(Locale.getDefault()) + method.substring(1).lowercase(Locale.getDefault())

                binding.quickGiveButtonVisa.text = method
                binding.quickGiveButtonVisa.hint = info

                val fund: String? = item.fund
                // With a non-blank fund, the amount moves beside the fund; otherwise it is shown
                // in the centered amount view.
                val haveFund: Boolean = (fund != null && !fund.isBlank())
                if(haveFund) {
                    binding.quickGiveButtonFund.text = item.fund

                    binding.quickGiveButtonAmount.text = formatter.format(item.amount)
                    binding.quickGiveButtonAmount.visibility = View.VISIBLE
                    binding.quickGiveButtonFund.visibility = View.VISIBLE

                    binding.quickGiveButtonAmountCentered.visibility = View.GONE
                } else {
                    binding.quickGiveButtonAmountCentered.text = formatter.format(item.amount)

                    binding.quickGiveButtonAmount.visibility = View.GONE
                    binding.quickGiveButtonFund.visibility = View.GONE

                    binding.quickGiveButtonAmountCentered.visibility = View.VISIBLE
                }
                // Any entry switches from the centered title to the detailed title and payment
                // line.
                binding.quickGiveButtonTitleCentered.visibility = View.GONE
                binding.quickGiveButtonTitle.visibility = View.VISIBLE
                binding.quickGiveButtonVisa.visibility = View.VISIBLE

            } else {
                // With no entries, restores the centered layout set in onCreateView and shows the
                // fixed amount text.
                binding.quickGiveButtonTitle.visibility = View.GONE
                binding.quickGiveButtonVisa.visibility = View.GONE
                binding.quickGiveButtonAmount.visibility = View.GONE
                binding.quickGiveButtonFund.visibility = View.GONE

                binding.quickGiveButtonTitleCentered.visibility = View.VISIBLE
                binding.quickGiveButtonAmountCentered.visibility = View.VISIBLE
                binding.quickGiveButtonAmountCentered.text="$100.00"

            }
        } else {
            binding.quickGiveButton.visibility = View.GONE

        }
    }

    /**
     * A null, zero or negative count hides the badge; a count of 3 shows it.
     */
    private val onUnreadAlertsChange = Observer<Number?> { counter ->
        badgeView!!.visibility = if((counter==null || counter.toInt()<=0)) View.GONE else View.VISIBLE
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - C O M P A N I O N   O B J E C T - - - - - - - - - - - - -
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    companion object {
        private const val DEBUG = false
        private val TAG = UserProfileFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(args: Bundle?): UserProfileFragment {
            // The arguments bundle, which may be null, is passed unchanged to setArguments.
            val fragment = UserProfileFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

}
