/*
 * Hosts the pay store in a child container, choosing a shop panel or a login prompt from the
 * user's identification state and stacking a checkout panel on top when the shared view model asks
 * for it. onCreateView inflates the layout, calls refreshChurch, starts watching the user and adds
 * a first panel only while the container is empty. When a non-null church arrives, onChurchChanged
 * sets up the payment environment with the church's organization id and gets the activity-scoped
 * view model, whose showCheckout flag then pushes or pops the checkout panel. Back presses pop the
 * checkout panel first and otherwise go to the base class.
 */
package com.vallenor.library.features.paystore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.PayStoreArea
import com.vallenor.library.databinding.FragmentPaystoreBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.NoLogedInFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.User
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.cyvaro.kmm.pay.TCMPayDataManager

/**
 * PayStore fragment, it shows the shop or a login prompt and the checkout panel
 */
class PayStoreFragment() : AbstractFragment<PayStoreArea, ChurchActivity>()   {
    private var _binding : FragmentPaystoreBinding? = null
    private val binding get() = _binding!!
    private var _model : PayStoreViewModel? = null
    private val model get() = _model!!

    /**
     * Last identification state onUserChange acted on; it starts false, so the first identified
     * emission swaps the panel even though onCreateView already picked one.
     */
    private var wasLoggedIn = false;

    /**
     * called when entering checkout panel
     */
    private val onCheckoutPanel = object : Observer<Boolean> {
        override fun onChanged(show: Boolean) {
            if (show) {
                // Added through the back stack, so popLatestFragment or back returns to the panel
                // beneath.
                addFragment(PayStoreCheckoutFragment.newInstance())
            } else {
                // back to shop panel
                popLatestFragment()
            }
        }
    }

    private val onUserChange = object : Observer<User?> {
        override fun onChanged(t: User?) {
            val isIdentified = THubManager.isIdentified()
            // Only a flip between identified and not identified rebuilds the panel; user updates
            // that keep the same state do nothing.
            if (wasLoggedIn != isIdentified) {
                wasLoggedIn = isIdentified
                updatePanelWithUser()
            }
        }
    }

    private fun updatePanelWithUser() {
        // The login branch needs arguments, because of the !! below; newInstance(null) leaves them
        // unset, and then this branch throws.
        val panel =
            if (THubManager.isIdentified()) PayStoreShopFragment.newInstance(arguments) else
                NoLogedInFragment.newInstance(-1, R.string.paystore_nologin_title, R.string.paystore_nologin_message, arguments!!)
        // replace removes every fragment in the content container, including a checkout panel on
        // top, and this transaction is not put on the back stack.
        childFragmentManager.beginTransaction().replace(R.id.content, panel).commit()
    }

    public fun addFragment(fragment : Fragment) {
        // Enter slides in from the right and the covered panel fades out; on pop there is no enter
        // animation and the panel slides out right. addToBackStack lets popLatestFragment undo
        // this.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.fade_out,
                0,
                R.anim.slide_out_right)
            .add(R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // A null church leaves the current model and observers as they are.
        newChurch?.also { church ->
            TCMPayDataManager.setupEnvironment(RetrofitServiceBuilder.TCM_PAY_ENV, church.requireOrganizationId())
            val factory = ChurchDependantViewModelFactory(libApplication!!, church)
            // Scoped to the activity, so other paystore fragments asking the same provider share
            // this instance; the factory is only used when no instance exists yet.
            _model = ViewModelProvider(requireActivity(), factory).get(
                PayStoreViewModel::class.java
            )

            model.showCheckout.observe( this, onCheckoutPanel)
        }
    }

    override fun onBackPressed(): Boolean {
        // findFragmentById returns the fragment added last to the container, so back is handled
        // here only while checkout is on top.
        return if (childFragmentManager.findFragmentById(R.id.content) is PayStoreCheckoutFragment) {
            popLatestFragment()
            true;
        } else  {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPaystoreBinding.inflate(inflater, container, false)

        refreshChurch()
        // LiveData hands the current value to a new observer once the view starts, so onUserChange
        // also runs for the initial user.
        THubManager.userViewModel.user.observe(
            viewLifecycleOwner, onUserChange)
        // The first panel depends on whether a user value exists; later switches use
        // THubManager.isIdentified(). A recreated view keeps the panels the child manager holds.
        val panel = if (THubManager.userViewModel.user.value == null) {
            NoLogedInFragment.newInstance(-1, R.string.paystore_nologin_title, R.string.paystore_nologin_message, arguments!!)
        } else {
            PayStoreShopFragment.newInstance(arguments)
        }

        // Keeps a recreated view from stacking a second first panel over the ones the child
        // manager restored.
        if (childFragmentManager.findFragmentById(R.id.content) == null) addFragment(panel)
        return binding.root
    }

    override fun onDestroyView() {

        super.onDestroyView()
        // After this the binding getter throws until the next onCreateView.
        _binding = null
    }

    fun popLatestFragment() {
        childFragmentManager.popBackStack()
    }

    companion object {
        @JvmStatic
        private val TAG = PayStoreFragment::class.java.simpleName

        @JvmStatic
        private val DEBUG = false

        /**
         * A null args leaves arguments unset.
         */
        fun newInstance(args: Bundle?): PayStoreFragment =
            PayStoreFragment().apply {
                args?.also { this.arguments = it }
            }
    }
}
