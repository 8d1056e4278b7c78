/*
 * Shows the explanation screen of the account deletion flow and lets the user go on, back out or
 * read more. Once the church is known it fetches the activity-scoped view model and wires three
 * buttons. Delete moves to the password confirmation step, cancel ends the process, and more info
 * opens a help page in an external app. The parent deletion fragment observes the resulting steps
 * and changes screens, so this fragment only reports choices.
 */
package com.vallenor.library.features.deleteuseraccount

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.DeleteUserAccountArea
import com.vallenor.library.databinding.FragmentDeleteAccountInfoBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

class DeleteUserAccountInfoFragment : AbstractFragment<DeleteUserAccountArea, ChurchActivity>() {

    companion object {
        private val TAG = DeleteUserAccountInfoFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args: Bundle?): DeleteUserAccountInfoFragment {
            val fragment = DeleteUserAccountInfoFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // With a null church no listener is set and the buttons do nothing.
        newChurch?.let { church ->
            val viewModelFactory = ChurchDependantViewModelFactory(
                libApplication!!, church
            )
            // Same instance the parent created, because the provider is scoped to the activity.
            _model = ViewModelProvider(requireActivity(), viewModelFactory).get(
                DeleteUserAccountViewModel::class.java
            )

            binding.deleteButton.setOnClickListener {
                model.stepToConfirmPassword()
            }

            binding.cancelButton.setOnClickListener {
                model.cancelProcess()
            }

            binding.moreInfo.setOnClickListener {
                // An implicit view intent, so the system picks the app that opens the page; this
                // fragment keeps no result from it.
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/en/articles/account-deletion-within-apps"))
                startActivity(webIntent)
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
    private var _binding: FragmentDeleteAccountInfoBinding? = null
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is set before refreshChurch because onChurchChanged, which this may lead to,
        // reads it when wiring buttons.
        _binding = FragmentDeleteAccountInfoBinding.inflate(inflater, container, false)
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
