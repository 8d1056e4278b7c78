/*
 * Lets a user request a password reset by email address. The reset button is enabled only while
 * the typed address passes Utils.isEmailValid, and that check reruns on every text change.
 * Pressing the button shows a spinning progress drawable and runs THubRepository.resetPassword on
 * the IO dispatcher. It then returns to the password login with this fragment's arguments and
 * shows a confirmation dialog that cannot be cancelled. Cancel returns to the same login without
 * making any request.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentForgotPasswordBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.util.Utils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgotPasswordFragment : AbstractFragment<AbstractArea, ChurchActivity>() {
    private var _binding: FragmentForgotPasswordBinding? = null

    val networkStatus = MutableLiveData<NetworkState.Status>()

    /**
     * Throws if read before onCreateView or after onDestroyView, so every view access must fall
     * inside that window.
     */
    private val binding get() = _binding!!

    private var cpd: CircularProgressDrawable? = null

    private fun checkEmail() {
        // The button's enabled state follows the current text only, so it must be refreshed
        // whenever the text changes.
        binding.resetPassword.isEnabled = Utils.isEmailValid(binding.email.text.toString())
    }

    private fun resetPassword() {
        // Tied to the view, so leaving the form while the call runs cancels it instead of
        // touching the released binding.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.waitSpinner.visibility = View.VISIBLE
            cpd?.start()
            // Only the repository call leaves the main thread; the coroutine resumes on the main
            // thread before it hides the spinner and stops the drawable.
            withContext(Dispatchers.IO) {
                THubRepository.resetPassword(binding.email.text.toString())
            }
            binding.waitSpinner.visibility = View.GONE
            cpd?.stop()
            // The login screen is opened and the dialog shown once the call returns, with no check
            // of its outcome.
            owner?.openUserPasswordLogin(arguments)
            val builder = MaterialAlertDialogBuilder(requireActivity())
            builder
                .setMessage(R.string.activity_thub_forgot_password_dialog_message)
                .setTitle(R.string.activity_thub_forgot_password_dialog_title)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
            owner?.showDialog(builder)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentForgotPasswordBinding.inflate(inflater, container, false)
        // The drawable is kept in a field so resetPassword can start and stop its animation.
        cpd = CircularProgressDrawable(requireContext()).apply {
            setColorSchemeColors(
                resources.getColor(R.color.cyvaroTHubPrimary), resources.getColor(R.color.cyvaroTHubSecondary)
            )
        }
        cpd?.setStrokeWidth(ThemeHelper.dipToPixels(4f))
        binding.waitSpinnerImage.background = cpd
        binding.waitSpinner.visibility = View.GONE

        // Runs once at creation so the button's state matches any text already in the field.
        checkEmail()
        binding.email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkEmail()
            }
        })

        binding.cancelButton.setOnClickListener {
            owner?.openUserPasswordLogin(arguments)
        }
        binding.resetPassword.setOnClickListener {
            resetPassword()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views; the binding getter throws from here until the next onCreateView.
        _binding = null
    }

    companion object {
        private const val DEBUG = false
        private val TAG = ForgotPasswordFragment::class.java.simpleName

        /**
         * The given bundle is later passed on to openUserPasswordLogin by both buttons.
         */
        fun newInstance(args: Bundle? = null) = ForgotPasswordFragment().apply {
            arguments = args
        }

    }
}
