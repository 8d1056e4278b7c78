/*
 * Shows a checkout screen that pages through the saved payment cards and lets the user add a card
 * from a bottom-sheet form. onCreateView inflates the binding and fetches the activity-scoped
 * PayStoreViewModel. It then observes two streams: errors become snackbars, and each creditCards
 * list updates the detail text and the pager's adapter. The pager, its transformer and its tabs
 * are built only on the first list emission for a view. Saving a card builds a PayStoreCreditCard
 * from the form and hands it to model.addCard; the pager changes only when creditCards emits
 * again.
 */
package com.vallenor.library.features.paystore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.PayStoreArea
import com.vallenor.library.databinding.FragmentPaystoreCheckoutBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.paystore.models.PayStoreCreditCard
import com.vallenor.library.model.Church
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.math.abs

class PayStoreCheckoutFragment : AbstractFragment<PayStoreArea, ChurchActivity>() {
    companion object {
        private val TAG = PayStoreCheckoutFragment::class.java.simpleName
        private const val DEBUG = false

        /**
         * The bundle is attached only when it is non-null, so newInstance() leaves arguments null
         * rather than setting an empty Bundle.
         */
        fun newInstance(args: Bundle? = null): PayStoreCheckoutFragment {
            val fragment = PayStoreCheckoutFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    private var _binding: FragmentPaystoreCheckoutBinding? = null
    /**
     * Reading this throws before onCreateView assigns _binding, and again after onDestroy clears
     * it.
     */
    private val binding get() = _binding!!

    /**
     * This is valid only after onCreateView has fetched the view model; reading it earlier throws.
     */
    val model: PayStoreViewModel get() = _model!!
    private var _model: PayStoreViewModel? = null

    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    /**
     * It is assigned during the first creditCards emission for a view, so reading it before any
     * list arrives throws.
     */
    val adapter: PayStorePaymentMethodPagerAdapter get() = _adapter!!
    private var _adapter: PayStorePaymentMethodPagerAdapter? = null

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)

        // This goes through binding, so it needs the view to exist when the church changes.
        themeHelper.setChurchButtonInverseTheme(binding.buttonPaystoreCheckoutPay, binding.buttonPaystoreCheckoutAddNewCard)
    }

    /**
     * Pops this fragment's own back stack; with nothing to pop, the press is left to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (this.childFragmentManager.backStackEntryCount == 0) return super.onBackPressed()
        this.childFragmentManager.popBackStack()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        _binding = FragmentPaystoreCheckoutBinding.inflate(inflater, container, false)

        // Scoped to the activity, so every fragment of that activity shares this instance.
        // libApplication and church must already be non-null here.
        _model = ViewModelProvider(
            requireActivity(),
            ChurchDependantViewModelFactory(libApplication!!, church!!)
        )[PayStoreViewModel::class.java]

        // Each error shows an indefinite snackbar with the error's cause and message, and it stays
        // until dismissed or replaced.
        model.error.observe(viewLifecycleOwner) {
            Snackbar.make(binding.root, "${it.cause}: ${it.message}", Snackbar.LENGTH_INDEFINITE).apply {
                show()
            }
        }

        // setup the bottom sheet for add card
        binding.buttonPaystoreCheckoutAddCard.setOnClickListener {
            showBottomSheet()
        }

        // The detail text is picked per emission: an empty list gets the no-cards string, and any
        // other list gets the cards string.
        model.creditCards.observe(viewLifecycleOwner) { creditCards ->
            binding.paystoreCheckoutDetail.setText(
                getString(
                    if (creditCards.isEmpty()) R.string.paystore_checkout_detail_no_cards
                    else R.string.paystore_checkout_detail_cards
                )
            )

            val viewPager2 = binding.paystoreCheckoutCardList
            // The observer fires on every list change, so the pager setup runs only on the first
            // emission for this view.
            if (viewPager2.adapter == null) {
                viewPager2.offscreenPageLimit = 1
                // Both lengths are converted from dp to whole pixels, and the fractional part is
                // truncated by toInt().
                val nextItemVisibleLength = ThemeHelper.dipToPixels(32f).toInt()
                val currentItemVisibleLength = ThemeHelper.dipToPixels(24f).toInt()
                viewPager2.setPageTransformer { page: View, position: Float ->
                    page.translationX = -(2 * currentItemVisibleLength + nextItemVisibleLength) * position
                    // This is 0.75 − 0.1 × |position|, so the current page (0) is drawn at 0.75
                    // and a page one step away (±1) at 0.65.
                    val scaleFactor = 0.75f - (0.85f - 0.75f) * abs(position)
                    page.scaleX = scaleFactor
                    page.scaleY = scaleFactor
                    page.alpha = (1 - abs(position)) + 0.3f
                }

                // The adapter receives this fragment; the pager adapter's items come only from
                // setItems below.
                _adapter = PayStorePaymentMethodPagerAdapter(this@PayStoreCheckoutFragment)
                viewPager2.adapter = _adapter

                // The callback leaves tabs unconfigured, so the tabs only mark which page is shown.
                // The mediator follows the adapter's later changes itself.
                TabLayoutMediator(binding.paystoreCreditCardsTabLayout, viewPager2) { _, _ ->
                }.attach()
            }

            // This runs on every emission, including the first, so the pager always holds the
            // newest list.
            adapter.setItems(creditCards)

        }

        // save new credit card
        binding.buttonPaystoreCheckoutAddNewCard.setOnClickListener {
            // The number field feeds three values: the full number, its last four characters, and
            // the brand from its first digit. takeLast(4) returns the whole string when it is
            // shorter than four characters.
            PayStoreCreditCard(
                null,
                "${binding.checkoutAddCardName.text}",
                "${binding.checkoutAddCardNumber.text}",
                "${binding.checkoutAddCardExpdate.text}",
                "${binding.checkoutAddCardCcv.text}",
                "${binding.checkoutAddCardNumber.text}".takeLast(4),
                cardBrand("${binding.checkoutAddCardNumber.text}")
            ).apply {
                // fire off the add event
                model.addCard(this)
            }
            // The sheet is hidden right after addCard, and the form fields keep their text.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // from() throws unless the view's layout params carry a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetPaystoreCheckoutAddCard)
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(view: View, slideOffset: Float) {
            }
        })

        // The sheet starts hidden, so it appears only when the add-card button expands it.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        refreshChurch()

        return binding.root
    }

    /**
     * Only the first character decides the brand: "4111…" gives "Visa", and an empty number or any
     * other leading digit gives null.
     */
    private fun cardBrand(number: String) = when (number.take(1)) {
        "3" -> "American Express"
        "4" -> "Visa"
        "5" -> "Mastercard"
        "6" -> "Discover"
        else -> null
    }

    private fun showBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * These references are dropped so the fragment keeps no views or adapter past its destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        _adapter = null
        bottomSheetBehavior = null
    }

}
