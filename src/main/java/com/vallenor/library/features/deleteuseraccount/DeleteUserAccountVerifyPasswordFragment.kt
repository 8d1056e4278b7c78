package com.vallenor.library.features.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.DeleteUserAccountArea
import com.vallenor.library.databinding.FragmentDeleteAccountVerifyPasswordBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.google.android.material.snackbar.Snackbar

class DeleteUserAccountVerifyPasswordFragment : AbstractFragment<DeleteUserAccountArea, ChurchActivity>() {
    private var _binding: FragmentDeleteAccountVerifyPasswordBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var _model: DeleteUserAccountViewModel? = null
    private val model get() = _model!!


    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // wait until we have a church before setting up the viewModel
        newChurch?.let { church ->
            val factory = ChurchDependantViewModelFactory(libApplication!!, church)
            val activity = requireActivity()
            // Scoped to the activity, so every screen of the delete flow shares this model and its
            // state outlives this fragment.
            _model = ViewModelProvider(activity, factory)[DeleteUserAccountViewModel::class.java]

            // Listeners are attached only once a non-null church arrives; until then both buttons
            // do nothing.
            binding.cancelButton.setOnClickListener {
                model.cancelProcess()
            }

            binding.confirmDeleteButton.setOnClickListener {
                val currentPassword = binding.deleteAccountPasswordInput.text.toString()
                // does the password look valid?
                if (currentPassword.isEmpty() || currentPassword.length < 3) {
                    // no
                    binding.invalidPasswordMessage.visibility = View.VISIBLE
                } else {
                    // yes
                    doDeleteAccount(currentPassword)
                }
                // Runs for both branches so the keyboard is dismissed whether or not the request
                // was sent.
                DeviceUtil.hideSoftKeyboard(
                    binding.deleteAccountPasswordInput.rootView,
                    this@DeleteUserAccountVerifyPasswordFragment.activity
                )
            }
        }

    }

    private fun doDeleteAccount(password: String) {
        listOf(model.error, model.passwordValid, model.networkStatus).forEach { it.removeObservers(this) }
        // call API to delete the account
        model.stepToDeleteAccount(password)

        // listen for error.  Show if appropriate
        model.error.observe(this) {error ->
            val snack = Snackbar.make(binding.root, "${error.cause}: ${error.message}", Snackbar.LENGTH_INDEFINITE )
            snack.show()
        }

        // listen for password being rejected by the server.  Show if appropriate
        model.passwordValid.observe(this) { isValid ->
            // do we show a message about invalid password?  That depends on the password validation result
            binding.invalidPasswordMessage.visibility = if (isValid) View.INVISIBLE else View.VISIBLE
        }

        // listen for spinner change
        model.networkStatus.observe(this) {
            when (it) {
                NetworkState.Status.RUNNING -> showLoader()
                // The waiting screen is left up here; the flow moves straight on to the success
                // step.
                NetworkState.Status.SUCCESS -> {
                    // success!
                    // step to the next screen
                    model.stepToDeleteSuccess()
                }
                else -> binding.waitingScreen.visibility = View.GONE
            }
        }
    }

    private fun showLoader() {
        binding.waitingScreen.visibility = View.VISIBLE
        // Create the rotate animation
        val animation = RotateAnimation(
            0f, 360f, // Start and end angles
            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot X
            Animation.RELATIVE_TO_SELF, 0.5f  // Pivot Y (center of image)
        )

        // One full turn every 3 seconds, about 120 degrees per second.
        animation.duration = 3000 // milliseconds
        animation.repeatCount = Animation.INFINITE // looping

        binding.waitingScreenSpinner.startAnimation(animation)
    }


    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the model as well means the next onChurchChanged fetches it again before the
        // buttons are wired up.
        _binding = null
        _model = null
    }

    companion object {
        @Suppress("unused")
        private const val DEBUG = false
        private val TAG: String = DeleteUserAccountVerifyPasswordFragment::class.java.simpleName

        fun newInstance(args: Bundle?): DeleteUserAccountVerifyPasswordFragment {
            val fragment = DeleteUserAccountVerifyPasswordFragment()
            // Null args leaves arguments unset instead of assigning an empty bundle.
            args?.let { fragment.arguments = args }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must be assigned before refreshChurch, which may read binding.
        _binding = FragmentDeleteAccountVerifyPasswordBinding.inflate(inflater, container, false)
        refreshChurch()

        return binding.root
    }


}
