/*
 * Hosts a three-page pay store screen: a ViewPager2 with tabs for products, cart and orders, plus
 * a QR code button that opens a dialog. Page changes go through the shared view model's
 * payStoreTab value. The back handler and the dialog's orders button post a page index, and an
 * observer moves the pager to it. The view model is scoped to the activity and built for the
 * current church. The QR button stays dimmed and disabled until the orders list is non-empty.
 */
package com.vallenor.library.features.paystore

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.PayStoreArea
import com.vallenor.library.databinding.FragmentPaystoreQrCodeBinding
import com.vallenor.library.databinding.FragmentPaystoreShopBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cyvaro.kmm.pay.TCMPayDataManager

class PayStoreShopFragment: AbstractFragment<PayStoreArea, ChurchActivity>() {

    companion object {
        /**
         * Arguments are set only when a bundle is given; the same bundle is later handed to every
         * page fragment.
         */
        fun newInstance(
            args: Bundle? = null
        ): PayStoreShopFragment {
            return PayStoreShopFragment().apply {
                if (args != null) {
                    arguments = args
                }
            }
        }

        private const val DEBUG = false

        /** logging */
        private val TAG: String = PayStoreShopFragment::class.java.simpleName
    }

    private var _binding: FragmentPaystoreShopBinding? = null
    private var _model: PayStoreViewModel? = null
    private var _qrCodebinding: FragmentPaystoreQrCodeBinding? = null
    private var _tabsAdapter: PayStoreCollectionAdapter? = null

    /**
     * Builds the pages in a fixed order: products, cart, orders. Every page receives the host
     * fragment's arguments, and any position above 1 falls through to the orders list.
     */
    class PayStoreCollectionAdapter(val fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 3

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> {
                    PayStoreProductsListFragment.newInstance(
                        fragment.arguments
                    )
                }

                1 -> {
                    PayStoreCartListFragment.newInstance(
                        fragment.arguments
                    )
                }

                else -> {
                    PayStoreOrdersListFragment.newInstance(
                        fragment.arguments
                    )
                }
            }
        }
    }

    /**
     * A null church leaves everything as it was. For a non-null church, this sets up the pay data
     * manager with the environment and the church's organisation id, then fetches the
     * activity-scoped view model through a factory built for that church. It also observes
     * payStoreTab with this fragment as the lifecycle owner.
     */
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        if (newChurch != null) {
            TCMPayDataManager.setupEnvironment(RetrofitServiceBuilder.TCM_PAY_ENV, newChurch.requireOrganizationId())

            val app = libApplication!!
            _model = ViewModelProvider(requireActivity(), ChurchDependantViewModelFactory(app, newChurch)).get(
                PayStoreViewModel::class.java
            )
            _model!!.payStoreTab.observe(this, onPayStoreTab)
            themeHelper.setChurchButtonInverseTheme(qrCodebinding.paystoreQrCodeButton)
        }
    }

    /**
     * intercept the backPressed to see if we are on the first pageer. If we aren't then we walk backwards.
     * Otherwise we allow the super to process the requested back.
     */
    override fun onBackPressed(): Boolean {
        // Example: on the cart page (1), back posts 0 and returns true, so the press is consumed.
        // On page 0 the parent class decides.
        var retValue = true
        if (binding.pager.currentItem > 0) {
            model.payStoreTab.postValue(binding.pager.currentItem - 1)
        } else {
            retValue = super.onBackPressed()
        }
        return retValue
    }

    /**
     * lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPaystoreShopBinding.inflate(inflater, container, false)
        // Inflated with no parent so the root can later be placed inside a dialog; it is created
        // once per view and reused for each showing.
        _qrCodebinding = FragmentPaystoreQrCodeBinding.inflate(inflater, null, false)

        val app = libApplication!!
        // Requires church to be set before the view is created; the double-bang throws otherwise.
        _model = ViewModelProvider(requireActivity(), ChurchDependantViewModelFactory(app, church!!)).get(
            PayStoreViewModel::class.java
        )

        val tabLayout: TabLayout = binding.tabLayout
        val viewPager: ViewPager2 = binding.pager

        _tabsAdapter = PayStoreCollectionAdapter(this)
        viewPager.adapter = this.tabsAdapter
        // Tab titles use the same position order as the adapter, so index 2 is the orders page in
        // both.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(
                when (position) {
                    0 -> R.string.paystore_lists_store
                    1 -> R.string.paystore_lists_cart
                    else -> R.string.paystore_lists_orders
                }
            )
        }.attach()

        // Starts in the same state as updateQrCode(false) until the orders observer reports.
        _binding!!.qrCode.isEnabled = false
        _binding!!.qrCode.isClickable = false
        _binding!!.qrCode.alpha = 0.3f

        model.orders.observe(viewLifecycleOwner) { updateQrCode(!it.isEmpty()) }

        _binding!!.qrCode.setOnClickListener {
            // Only requests the QR code. The image is filled in later by the qrCode observer,
            // possibly after the dialog is already showing.
            model.loadQRCode()

            (qrCodebinding.root.parent as? ViewGroup)?.removeView(qrCodebinding.root)
            // The reused root is first detached from any earlier parent, because a view can have
            // only one parent and a second showing would otherwise fail.
            val dlg = MaterialAlertDialogBuilder(requireContext())
                .setView(qrCodebinding.root)
                .setOnDismissListener {}
                .create()

            qrCodebinding.paystoreQrCodeButton.setOnClickListener {
                // Switches to the orders page (index 2) through the view model rather than the
                // pager directly.
                model.payStoreTab.postValue(2)
                dlg.dismiss()
            }

            qrCodebinding.paystoreQrCodeCloseButton.setOnClickListener {
                dlg.dismiss()
            }

            dlg.show()
        }

        model.qrCode.observe(viewLifecycleOwner) {
            // Empty values are ignored. Otherwise the first 22 characters are dropped and the rest
            // is Base64-decoded into a bitmap for the dialog image.
            if (it.isNotEmpty()) {
                val base64 = it.subSequence(22, it.length)
                val decodedBytes: ByteArray = Base64.decode(base64.toString(), Base64.DEFAULT)
                val decodedBitmap = BitmapFactory
                    .decodeByteArray(decodedBytes, 0, decodedBytes.size)
                qrCodebinding.paystoreQrCodeImage.setImageBitmap(decodedBitmap)
            }
        }

        refreshChurch()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _tabsAdapter = null
    }

    /**
     * Enabled gives full opacity and a clickable button; disabled gives alpha 0.3 and no clicks.
     */
    private fun updateQrCode(enabled: Boolean) {
        binding.apply {
            qrCode.isEnabled = enabled
            qrCode.isClickable = enabled
            qrCode.alpha = if (enabled) 1.0f else 0.3f
        }
    }

    /**
     * helpers
     */

    /**
     * Observer for the selected pay store tab
     */
    private val onPayStoreTab  = Observer<Int> { position ->
        if (position != binding.pager.currentItem) {
            binding.pager.setCurrentItem(position, true)
        }
    }

    /**
     * These getters throw if read outside the view's lifetime or before a view model has been
     * obtained.
     */
    private val binding get() = _binding!!
    private val qrCodebinding get() = _qrCodebinding!!
    private val model: PayStoreViewModel get() = _model!!
    private val tabsAdapter: PayStoreCollectionAdapter get() = _tabsAdapter!!
}
