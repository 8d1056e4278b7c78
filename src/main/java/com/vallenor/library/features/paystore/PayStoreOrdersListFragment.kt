/*
 * Lists order items from the activity-scoped PayStoreViewModel, with pull-to-refresh, an empty
 * state that leads to another tab, and snackbars for errors. onCreateView needs a church already
 * set, since it builds the view model from it. The adapter calls back into getOrderItemImage,
 * which reads the model's products, so products must hold a value once rows bind.
 */
package com.vallenor.library.features.paystore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.PayStoreArea
import com.vallenor.library.databinding.FragmentPaystoreOrdersItemListBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.google.android.material.snackbar.Snackbar

/**
 * PayStore Orders List fragment
 */
class PayStoreOrdersListFragment : AbstractFragment<PayStoreArea, ChurchActivity>() {
    private var _binding : FragmentPaystoreOrdersItemListBinding? = null
    private val binding get() = _binding!!
    private var _model : PayStoreViewModel? = null
    private val model get() = _model!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPaystoreOrdersItemListBinding.inflate(inflater, container, false)

        // church!! throws if no church is set before the view is created.
        val factory = ChurchDependantViewModelFactory(libApplication!!, church!!)
        _model = ViewModelProvider(requireActivity(), factory).get(
            PayStoreViewModel::class.java
        )

        val adapter = PayStoreOrdersListAdapter(this)
        binding.payStoreOrderItemsList.adapter = adapter
        model.orders.observe(viewLifecycleOwner) { orders ->
            adapter.submitList(orders) {
                if (orders.isNotEmpty()) {
                    binding.payStoreOrderItemsList.scrollToPosition(0)
                }
            }
            if (orders.isNotEmpty()) {
                // INVISIBLE hides the empty notice but keeps its layout space.
                binding.noOrderItems.visibility = View.INVISIBLE
            } else {
                binding.noOrderItems.visibility = View.VISIBLE
                // Themed again each time an empty list arrives.
                themeHelper.setChurchButtonInverseTheme(binding.noOrderItemsButton)
            }
        }
        binding.noOrderItemsButton.setOnClickListener {
            // 1st see if we have items in the cart
            model.payStoreTab.postValue(if (model.cartItems.value!!.isNotEmpty()) 1 else 0)
        }
        model.error.observe(viewLifecycleOwner, { error ->
            val snack = Snackbar.make(binding.root, "${error.cause}: ${error.message}", Snackbar.LENGTH_INDEFINITE)
            snack.show()
        })

        binding.swipeRefresh.apply {
            setOnRefreshListener {
                // The spinner is turned off by the networkStatusOrders observer, not here.
                model.ordersRefresh()
            }
        }

        model.networkStatusOrders.observe(viewLifecycleOwner) { netStatus ->
            binding.swipeRefresh.isRefreshing = (netStatus == NetworkState.Status.RUNNING)
        }
        refreshChurch()
        return binding.root
    }

    fun getOrderItemImage(id: String) : String? {
            // A linear search on each row bind; products must have a value or !! throws.
            val prod = model.products.value!!.find { product -> product.id == id }
            return prod?.image
    }
    override fun onDestroy() {

        super.onDestroy()
        _binding = null
    }

    companion object {
        @JvmStatic
        private val TAG = PayStoreOrdersListFragment::class.java.simpleName

        @JvmStatic
        private val DEBUG = false

        /**
         * A null args leaves arguments unset.
         */
        fun newInstance(args: Bundle?): PayStoreOrdersListFragment =
            PayStoreOrdersListFragment().apply {
                args?.also { this.arguments = it }
            }
    }
}
