/*
 * Shows the store's product list with a horizontal strip of category chips, a search field, a
 * go-to-cart button and a cart-detail bottom sheet that briefly pops up. onCreateView gets a
 * PayStoreViewModel scoped to the activity and wires LiveData observers that feed the list
 * adapter, rebuild the chips and update the cart button and sheet. Chip clicks and search typing
 * write filters back into the model, and typing first clicks the "All" chip to reset the category.
 * The "no products" label is driven by two flags that triggerUpdate combines. A Timer hides the
 * sheet 1500 ms after each showing.
 */
package com.vallenor.library.features.paystore

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.PayStoreArea
import com.vallenor.library.databinding.FragmentPaystoreProductsListBinding
import com.vallenor.library.databinding.ListitemPaystoreCategoriesBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.paystore.models.PayStoreCartTotals
import com.vallenor.library.features.paystore.models.PayStoreProduct
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import java.text.NumberFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class PayStoreProductsListFragment : AbstractFragment<PayStoreArea, ChurchActivity>() {

    private var _binding: FragmentPaystoreProductsListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroy clears _binding.
     */
    private val binding get() = _binding!!

    private var _model: PayStoreViewModel? = null
    /**
     * Non-null only once onCreateView has run, so every observer and listener below relies on that
     * order.
     */
    val model get() = _model!!

    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    /**
     * Lazy, so the Timer and its thread are only created the first time the sheet is shown.
     */
    private val bsCartDetailTimer by lazy { Timer() }
    /**
     * Kept so a new showing can cancel the pending hide, which restarts the 1500 ms window.
     */
    private var bsCartDetailTimerTask: TimerTask? = null

    /**
     * The "no products" label only changes once both flags are true; a swipe refresh resets both
     * to false.
     */
    private var networkStatusSet = false
    private var productsCountSet = false

    /**
     * Non-blank ids clear the search, but "All" (null) keeps it, because typing clicks "All", and
     * clearing the text there would fire the watcher again. Each chip's tag must hold its binding
     * for the cast below to succeed.
     */
    private fun selectCategory(categoryId: String?, catBinding: ListitemPaystoreCategoriesBinding) {
        if (!categoryId.isNullOrBlank()) {
            binding.searchField.text?.clear()
            binding.search.clearFocus()
        }
        model.productCategoryFilter.value = categoryId
        binding.categories.children.forEach {
            val eachCatBinding = (it.tag as ListitemPaystoreCategoriesBinding)
            if (eachCatBinding != catBinding) {
                eachCatBinding.selected.visibility = View.GONE
                eachCatBinding.image.alpha = 0.7f
                TextViewCompat.setTextAppearance(eachCatBinding.name, R.style.Paystore_CategoryUnselected)
            }
        }
        catBinding.selected.visibility = View.VISIBLE
        catBinding.image.alpha = 1f
        TextViewCompat.setTextAppearance(catBinding.name, R.style.Paystore_CategorySelected)

        // Uses the count the model already holds; a count for the new filter that arrives later is
        // applied through triggerUpdate.
        if ((model.productsCount.value ?: 0) > 0) {
            binding.noProducts.visibility = View.GONE
        } else {
            binding.noProducts.visibility = View.VISIBLE
        }

        // For a real category the field lost focus above, so the keyboard is hidden; after typing
        // it stays open.
        if (!binding.searchField.hasFocus()) DeviceUtil.hideSoftKeyboard(binding.searchField.rootView, activity)
    }

    /**
     * The TimerTask runs on the Timer's own thread, so the state change is posted to the UI
     * thread, and it is skipped when the fragment has no activity.
     */
    private fun showBottomSheet() {
        bsCartDetailTimerTask?.cancel()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bsCartDetailTimerTask = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread { bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN }
            }
        }
        // hide the cart detail sheet again after a short delay
        bsCartDetailTimer.schedule(bsCartDetailTimerTask, 1500L)
    }

    /**
     * totalPrice is divided by 100 and formatted as US currency, for example 1999 gives "$19.99".
     * With no items the sheet is hidden and the button text is left as it was.
     */
    private val onCartChange = Observer<PayStoreCartTotals> {
        if (it.itemCount > 0) {
            val formatter = NumberFormat.getCurrencyInstance(Locale.US)
            formatter.maximumFractionDigits = 2
            val totalFormatted = formatter.format((it.totalPrice) / 100f)
            binding.buttonGotoCart.text = getString(
                R.string.paystore_list_goto_cart_button,
                it.itemCount.toString(),
                totalFormatted
            )
        } else {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Both flags are stored before they are checked. For example, after a refresh the label only
     * updates once the network status leaves RUNNING and a count of zero or more arrives.
     */
    private fun triggerUpdate(newNetworkStatusSet: Boolean, newProductsCountSet: Boolean) {
        networkStatusSet = newNetworkStatusSet
        productsCountSet = newProductsCountSet
        if (networkStatusSet && productsCountSet) {
            if ((model.productsCount.value ?: 0) > 0) {
                binding.noProducts.visibility = View.GONE
            } else {
                binding.noProducts.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null value is ignored. A product fills the sheet's name and image and then shows the
     * sheet.
     */
    private val onLastUpdatedCartItemChange = Observer<PayStoreProduct?> {
        it?.let {
            binding.paystoreCartDetailItemName.text = getString(R.string.paystore_list_goto_cart_summary, it.name)
            Glide.with(this)
                .load(it.image)
                .centerCrop()
                .into(binding.paystoreCartDetailItemImage)
            showBottomSheet()
        }
    }

    /**
     * Reapplies the inverse button theme to the cart button whenever the church changes.
     */
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        themeHelper.setChurchButtonInverseTheme(
            binding.buttonGotoCart
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPaystoreProductsListBinding.inflate(inflater, container, false)
        // Both libApplication and church must be set before the view is created, or the !! throws.
        val application = libApplication!!
        // Scoped to the activity, so any fragment in the same activity that asks the same way
        // shares this model and its filters.
        _model =
            ViewModelProvider(
                requireActivity(),
                ChurchDependantViewModelFactory(application, church!!)
            )[PayStoreViewModel::class.java]

        val adapter = PayStoreProductsListAdapter(this)
        binding.paystoreProductsList.adapter = adapter

        binding.swipeRefresh.setOnRefreshListener {
            model.productsRefresh()
            triggerUpdate(false, false)
        }

        model.error.observe(viewLifecycleOwner) {
            // An indefinite snackbar stays on screen until the user dismisses it.
            val snackbar = Snackbar.make(binding.root, "${it.cause}: ${it.message}", Snackbar.LENGTH_INDEFINITE)
            snackbar.show()
        }

        model.networkStatusProducts.observe(viewLifecycleOwner) {
            binding.swipeRefresh.isRefreshing = it == NetworkState.Status.RUNNING
            // The network flag counts as set whenever no load is running, and the existing count
            // flag is kept.
            triggerUpdate(it != NetworkState.Status.RUNNING, productsCountSet)
        }

        model.products.observe(viewLifecycleOwner) {
            // Scrolls back to the top after the diff is applied, so a new filter or search starts
            // at the first item.
            adapter.submitList(it) {
                binding.paystoreProductsList.scrollToPosition(0)
            }
        }

        // All chips are rebuilt on each emission. "All" is selected before it is added, which
        // resets the category filter to null every time the categories change.
        model.categories.observe(viewLifecycleOwner) { categories ->
            binding.categories.removeAllViews()

            val catBindingAll = ListitemPaystoreCategoriesBinding.inflate(inflater, binding.categories, false)
            catBindingAll.image.setImageResource(R.drawable.pay_all_category_thumb)
            catBindingAll.name.text = "All"
            catBindingAll.root.tag = catBindingAll
            selectCategory(null, catBindingAll)
            catBindingAll.root.setOnClickListener {
                selectCategory(null, catBindingAll)
            }
            binding.categories.addView(catBindingAll.root)

            // Chips follow ascending order values and come after "All".
            categories.sortedBy { it.order }.forEach { category ->
                val catBinding = ListitemPaystoreCategoriesBinding.inflate(inflater, binding.categories, false)
                Glide.with(this)
                    .load(category.image)
                    .centerCrop()
                    .into(catBinding.image)
                catBinding.name.text = category.name

                // selectCategory reads this tag to restyle every chip.
                catBinding.root.tag = catBinding
                catBinding.root.setOnClickListener {
                    selectCategory(category.id, catBinding)
                }

                binding.categories.addView(catBinding.root)
            }
        }

        model.productsCount.observe(viewLifecycleOwner) {
            // Any non-negative count, zero included, marks the count as set.
            triggerUpdate(networkStatusSet, it >= 0)
        }

        model.cartTotals.observe(viewLifecycleOwner, onCartChange)
        model.cartLastUpdatedItems.observe(viewLifecycleOwner, onLastUpdatedCartItemChange)

        binding.search.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing resets the filter to the "All" item, the first child once the
                // categories have arrived.
                binding.categories.children.firstOrNull()?.performClick()
                binding.categoriesScroll.scrollTo(0, 0)
                // Runs after the click above, so the category filter is already null when the text
                // filter changes.
                model.productsFilter.value = s.toString()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.buttonGotoCart.setOnClickListener {
            // Posts tab index 1 to the shared model; whatever observes payStoreTab does the
            // switch.
            model.payStoreTab.postValue(1)
        }

        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetPaystoreCartDetail)
        // Starts hidden, so the sheet only appears after a cart item update.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        // Asks the model for cart totals now, so the button text is current on entry.
        model.refreshCartTotals()

        refreshChurch()

        return binding.root
    }

    /**
     * Drops the view references and resets both flags. The Timer is only cancelled if a task was
     * ever scheduled, which avoids creating it just to cancel it.
     */
    override fun onDestroy() {
        super.onDestroy()
        this._binding = null

        this.bottomSheetBehavior = null

        this.networkStatusSet = false
        this.productsCountSet = false

        // The timer exists only once the sheet has been shown.
        if (bsCartDetailTimerTask != null) bsCartDetailTimer.cancel()
    }

    companion object {
        private const val DEBUG = false
        private val TAG = PayStoreProductsListFragment::class.java.simpleName

        /**
         * Sets arguments only when a bundle is given.
         */
        fun newInstance(args: Bundle?): PayStoreProductsListFragment {
            return PayStoreProductsListFragment().apply {
                if (args != null) arguments = args
            }
        }
    }
}
