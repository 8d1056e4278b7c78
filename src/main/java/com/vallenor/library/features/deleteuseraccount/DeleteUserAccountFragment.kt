/*
 * Hosts the account deletion flow and turns each step emitted by the shared view model into a
 * child screen. When the church arrives it gets the activity-scoped view model and starts the
 * process. It then observes the step LiveData and asks the view model to pick the first step from
 * whether the signed-in user owns the account. Child fragments call the same view model, so their
 * button presses come back here through onStepChange. That observer stacks the next screen or
 * closes the flow, and on FINISHED it logs out and returns to the church's home area.
 */
package com.vallenor.library.features.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.DeleteUserAccountArea
import com.vallenor.library.databinding.FragmentDeleteAccountBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

/**
 * This is the main parent fragment for deleting a THub Account.
 * It looks after the state changes and when a step completes we handle it in this parent.
 */
class DeleteUserAccountFragment : AbstractFragment<DeleteUserAccountArea, ChurchActivity>() {

    companion object {
        private val TAG = DeleteUserAccountFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args: Bundle?): DeleteUserAccountFragment {
            val fragment = DeleteUserAccountFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    /**
     * Adds rather than replaces, so earlier steps stay beneath the new one. Each step goes on the
     * back stack, so back removes only the top screen. When a screen is popped, the one revealed
     * gets no enter animation and the leaving one slides out to the right.
     */
    fun addFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in_bottom,
            R.anim.fade_out,
            0,
            R.anim.slide_out_right // back
        )
            .add(R.id.content, fragment)
            .addToBackStack(null)
        transaction.commit()
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        newChurch?.let { church ->
            val viewModelFactory = ChurchDependantViewModelFactory(
                libApplication!!, church
            )
            // The provider is keyed to the activity, so this fragment and every child screen get
            // one shared instance; the factory only matters the first time.
            _model = ViewModelProvider(requireActivity(), viewModelFactory).get(
                DeleteUserAccountViewModel::class.java
            )

            // Trigger the start of the process
            model.startProcess()

            // Listen to step changes from here on out
            // START THE PROCESS
            THubManager.user?.let { thubUser ->
                model.deleteUserAccountProcessStep.observe(
                    this,
                    onStepChange
                )
                model.stepToInfoOrAccountOwner(
                    thubUser.isAccountOwner
                )
            }

            // CLOSE BUTTON

            binding.closeButton.setOnClickListener { model.cancelProcess() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    /**
     * Each step is handled only once it is emitted, and steps not listed here are ignored. Every
     * child gets the same arguments bundle this fragment was created with.
     */
    private val onStepChange = Observer<STEPS> {
        when (it) {
            STEPS.CANCEL -> {
                owner!!.onBackPressed()
            }
            STEPS.INVALID_ACCOUNT -> {
                addFragment(DeleteUserAccountOwnerWarningFragment.newInstance(arguments))
            }
            STEPS.INFO -> {
                addFragment(DeleteUserAccountInfoFragment.newInstance(arguments))
            }
            STEPS.CONFIRM_PASSWORD -> {
                addFragment(DeleteUserAccountVerifyPasswordFragment.newInstance(arguments))
            }
            STEPS.SUCCESS -> {
                addFragment(DeleteUserAccountCompletedFragment.newInstance(arguments))
            }
            // Logout runs before the sheet closes and the area changes. The church must be
            // non-null here, since it is forced with !!.
            STEPS.FINISHED -> {

                // Logout
                THubManager.logout()

                // Close the user's bottom sheet
                owner!!.closeUserBottomSheet()


                // Select the homeAreaId for the church
                owner!!.selectArea(
                    church!!.homeAreaId
                )
            }
            else -> {}
        }
    }

    /*
    View
    */
    private var _binding: FragmentDeleteAccountBinding? = null
    private val binding get() = _binding!!

    /*
    ViewModel
    */
    private var _model: DeleteUserAccountViewModel? = null
    private val model get() = _model!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeleteAccountBinding.inflate(inflater, container, false)
        refreshChurch()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _model = null
    }
}
