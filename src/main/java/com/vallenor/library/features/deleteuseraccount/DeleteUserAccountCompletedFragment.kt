/*
 * Shows the last screen of the account deletion flow, which the parent deletion fragment adds on
 * the SUCCESS step. Once the church is known it fetches the view model shared across the activity
 * and wires the dismiss button to stepToFinish. The parent observes that step to log out and leave
 * the flow. The binding and model live only as long as the view and are cleared in onDestroyView,
 * so neither may be touched after the view is gone.
 */
package com.vallenor.library.features.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.DeleteUserAccountArea
import com.vallenor.library.databinding.FragmentDeleteAccountCompletedBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

class DeleteUserAccountCompletedFragment : AbstractFragment<DeleteUserAccountArea, ChurchActivity>() {

    companion object {
        private val TAG = DeleteUserAccountCompletedFragment::class.java.simpleName
        private const val DEBUG = false

        /**
         * Arguments are only set when a bundle is given; the parent passes its own arguments
         * along, so a null bundle leaves this fragment with none.
         */
        fun newInstance(args: Bundle?): DeleteUserAccountCompletedFragment {
            val fragment = DeleteUserAccountCompletedFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // With a null church no view model is fetched and the dismiss button gets no listener.
        newChurch?.let { church ->
            val viewModelFactory = ChurchDependantViewModelFactory(
                libApplication!!, church
            )
            // The provider is scoped to the activity, so this returns the instance the parent
            // already created; the factory is only used if none exists yet.
            _model = ViewModelProvider(requireActivity(), viewModelFactory).get(
                DeleteUserAccountViewModel::class.java
            )

            binding.dismissButton.setOnClickListener {
                model.stepToFinish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    /*
        View
         */
    private var _binding: FragmentDeleteAccountCompletedBinding? = null
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeleteAccountCompletedBinding.inflate(inflater, container, false)
        refreshChurch()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _model = null
    }

    /*
    ViewModel
    */
    private var _model: DeleteUserAccountViewModel? = null
    private val model get() = _model!!
}
