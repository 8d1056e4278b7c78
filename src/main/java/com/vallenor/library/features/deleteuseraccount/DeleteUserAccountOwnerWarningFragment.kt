/*
 * Shows the warning screen the parent adds on the INVALID_ACCOUNT step, offering only ways out of
 * the deletion flow. Once the church is known it fetches the activity-scoped view model. Both the
 * got-it button and the email support button end with cancelProcess, so either choice leaves the
 * flow through the parent's step observer.
 */
package com.vallenor.library.features.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.DeleteUserAccountArea
import com.vallenor.library.databinding.FragmentDeleteAccountOwnerWarningBinding
import com.vallenor.library.externalapps.Email
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

class DeleteUserAccountOwnerWarningFragment : AbstractFragment<DeleteUserAccountArea, ChurchActivity>() {

    companion object {
        private val TAG = DeleteUserAccountOwnerWarningFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args: Bundle?): DeleteUserAccountOwnerWarningFragment {
            val fragment = DeleteUserAccountOwnerWarningFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // With a null church neither button gets a listener.
        newChurch?.let { church ->
            val viewModelFactory = ChurchDependantViewModelFactory(
                libApplication!!, church
            )
            _model = ViewModelProvider(requireActivity(), viewModelFactory).get(
                DeleteUserAccountViewModel::class.java
            )

            binding.gotItButton.setOnClickListener {
                model.cancelProcess()
            }

            // Builds a support email from string resources and the current area id, hands it to
            // the mail helper, then cancels so the flow closes behind the mail app.
            binding.emailSupportButton.setOnClickListener {
                val to = getString(R.string.default_email_support)
                val subject = getString(R.string.delete_account_owner_email_subject)
                val body = getString(R.string.delete_account_owner_email_message)
                val activity = owner!!
                // The owner and its current area must be non-null at click time, as both are
                // forced with !!.
                val areaId = owner!!.currentArea!!.id

                Email.sendEmail(activity, to, subject, body, areaId, null)

                model.cancelProcess()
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
    private var _binding: FragmentDeleteAccountOwnerWarningBinding? = null
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is assigned before refreshChurch so any onChurchChanged it leads to can
        // reach the buttons.
        _binding = FragmentDeleteAccountOwnerWarningBinding.inflate(inflater, container, false)
        refreshChurch()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both references are cleared with the view; a later view gets a model only when
        // onChurchChanged runs again.
        _binding = null
        _model = null
    }

    /*
    ViewModel
    */
    private var _model: DeleteUserAccountViewModel? = null
    private val model get() = _model!!
}
