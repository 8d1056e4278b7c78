package com.vallenor.library.features.paystore

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.PayStoreArea
import com.vallenor.library.databinding.FragmentPaystoreCartItemsListBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.paystore.models.PayStoreCartItem
import com.vallenor.library.features.paystore.models.PayStoreCartTotals
import com.vallenor.library.features.paystore.models.PayStoreProduct
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import java.text.NumberFormat
import java.util.Locale

/**
 * AbstractFragment representing a list of items in a user's PayStore shopping Cart.
 */
class PayStoreCartListFragment : AbstractFragment<PayStoreArea?, ChurchActivity>() {

    private var _binding: FragmentPaystoreCartItemsListBinding? = null
    /**
     * Valid only from onCreateView until onDestroy; using it outside that window throws.
     */
    private val binding get() = _binding!!
    // Bottom Sheet view
    private var _bottomSheetBehavior:BottomSheetBehavior<ConstraintLayout>? = null
    fun getBottomSheetBehavior():BottomSheetBehavior<ConstraintLayout> {
        return _bottomSheetBehavior!!
    }
    private var _numberPicker:NumberPicker? = null
    private fun getNumberPicker():NumberPicker {
        return _numberPicker!!
    }

    private var _model: PayStoreViewModel? = null
    val model: PayStoreViewModel get() = _model!!

    /**
     * Product whose quantity the sheet is editing. It must be set before the sheet is hidden by a
     * user action, because the hide callback reads it with !!.
     */
    private var selectedProduct: PayStoreProduct? = null

    @RequiresApi(api = Build.VERSION_CODES.S)
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // Requires API S because of the annotation on this override.
        themeHelper.setChurchButtonInverseTheme(binding.paystoreOrderSummaryButton, binding.noCartItemsButton)
    }

    fun changeProductQuantity(cartItem: PayStoreCartItem) {
        selectedProduct = cartItem.product
        // set the current value.
        getNumberPicker().value = cartItem.quantity
        getBottomSheetBehavior().state = BottomSheetBehavior.STATE_EXPANDED
    }

    // this callback will be called when the cart totals change.
    private val onCartChange = Observer<PayStoreCartTotals> { cartTotals ->
        if (cartTotals.itemCount != 0) {
            // Totals are always shown in US dollars, whatever the device locale. Example: 2550
            // cents shows as "$25.50".
            val formatter = NumberFormat.getCurrencyInstance(Locale.US)
            formatter.maximumFractionDigits = 2
            // Money is in cents, we need to convert to dollars:
            val formattedPrice = formatter.format(cartTotals.totalPrice.toFloat() / 100)
            binding.orderSummaryTotalQuantity.text = getString(R.string.paystore_order_summary_total_quantity, cartTotals.itemCount.toString())
            binding.orderSummaryTotalPrice.text = formattedPrice
            binding.orderSummary.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the summary's layout space, so the list does not shift when the cart
            // empties.
            binding.orderSummary.visibility = View.INVISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPaystoreCartItemsListBinding.inflate(inflater, container, false)

        // Scoped to the activity, so the model and cart are shared with other fragments in the
        // same activity. libApplication and church must not be null here.
        _model = ViewModelProvider(requireActivity(), ChurchDependantViewModelFactory(libApplication!!, church!!)).get(PayStoreViewModel::class.java)

        // Bottom Sheet view
        _bottomSheetBehavior = BottomSheetBehavior.from<ConstraintLayout>(binding.bottomSheetPaystoreQuantityPicker)
        // Hidden before the callback is added further down, so this first hide never triggers
        // updateCartItem while selectedProduct is still null.
        _bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN // start hidden
        _numberPicker = binding.numberPicker

        model.error.observe(viewLifecycleOwner, Observer { result: ErrorResult ->
            Snackbar.make(binding.root, "${result.cause}: ${result.message}", Snackbar.LENGTH_INDEFINITE).show()
        })

        // Set the adapter
        val itemAdapter = PayStoreCartListAdapter(this)
        binding.payStoreCartItemsList.adapter = itemAdapter

        // The submitList callback runs after the diff is applied, so the empty-state check and
        // scroll act on the new list.
        model.cartItems.observe(viewLifecycleOwner) { cartItems: List<PayStoreCartItem> ->
            itemAdapter.submitList(cartItems) {
                // check for empty cart scenarios
                if (cartItems.isEmpty()) {
                    binding.noCartItems.visibility = View.VISIBLE
                    // switch to the first tab
                    binding.noCartItemsButton.setOnClickListener {
                        // Index 0 selects the first tab. postValue delivers the value on the main
                        // thread.
                        model.payStoreTab.postValue(0)
                    }
                } else {
                    binding.noCartItems.visibility = View.GONE
                    // make sure the list is scrolled to the top
                    binding.payStoreCartItemsList.scrollToPosition(0)
                }
            }
        }

        binding.paystoreOrderSummaryButton.setOnClickListener {
            model.showCheckoutPanel()
            model.loadQRCode()
        }

        model.cartTotals.observe(viewLifecycleOwner, onCartChange)

        // init the number picker
        getNumberPicker().minValue = 1
        getNumberPicker().maxValue = 30
        getNumberPicker().wrapSelectorWheel = false

        // define the buttons for the Bottom Sheet
        binding.paystoreQuantityPickerCloseButton.setOnClickListener {
            getBottomSheetBehavior().state = BottomSheetBehavior.STATE_HIDDEN
        }
        getBottomSheetBehavior().addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Every change to hidden saves the picker value, including closing through the
                // close button or the delete action.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) // when we reach a hidden state, we'll update the model
                    model.updateCartItem(selectedProduct!!, getNumberPicker().value)
            }

            override fun onSlide(view: View, slideOffset: Float) {
                // nothing
            }
        })

        refreshChurch()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        _model = null
        _bottomSheetBehavior = null
        _numberPicker = null
    }

    companion object {
        private const val DEBUG = false
        private val TAG: String = PayStoreCartListFragment::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment PayStoreCartListFragment.
         */
        fun newInstance(args: Bundle?): PayStoreCartListFragment {
            return PayStoreCartListFragment().apply {
                // Arguments are left unset when args is null.
                args?.let {
                    arguments = it
                }
            }
        }
    }
}
