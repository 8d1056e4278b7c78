/*
 * Runs the e-mail and password login. It checks that both fields are filled, shows a spinner, and
 * calls THubManager.loginWithEmailPassword on the IO dispatcher. Back on the main thread it shows
 * an error dialog, finishes the activity, or calls afterSuccessfulLogin. The fragment's arguments
 * pass unchanged to the forgot-password, create-account, Facebook and after-login steps. cpd is
 * created in onCreateView and started and stopped around each login.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import arrow.core.Either
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager.LOGIN_RESULT
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.view.ClearErrorTextWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The login screen: e-mail and password, with the ways to Facebook, sign-up and password reset.
 */
class UserPasswordFragment : AbstractFragment<UserProfileArea, ChurchActivity>() {
    /**
     * Set in onCreateView and used as the background of waitSpinnerImage; login dereferences it
     * with !!, so login must not run before onCreateView.
     */
    private var cpd: CircularProgressDrawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_thub_user_password, container, false)
        val username = view.findViewById<TextInputLayout>(R.id.username)
        val password = view.findViewById<TextInputLayout>(R.id.password)
        username.editText!!.addTextChangedListener(ClearErrorTextWatcher(username))
        password.editText!!.addTextChangedListener(ClearErrorTextWatcher(password))
        cpd = CircularProgressDrawable(requireContext())
        view.findViewById<View>(R.id.waitSpinnerImage).background = cpd

        view.findViewById<View>(R.id.login_button).setOnClickListener { login(view, username, password) }
        view.findViewById<View>(R.id.close_button).setOnClickListener { owner!!.closeUserBottomSheet() }
        view.findViewById<View>(R.id.forgot_password_button).setOnClickListener { owner!!.openForgotPassword(arguments) }
        view.findViewById<View>(R.id.signup_button).setOnClickListener { owner!!.openCreateAccount(arguments) }
        view.findViewById<View>(R.id.fb_button).setOnClickListener { owner!!.openFacebookLogin(arguments) }
        return view
    }

    private fun login(view: View, username: TextInputLayout, password: TextInputLayout) {
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
        val email = username.editText!!.text.toString().trim()
        val pass = password.editText!!.text.toString()
        // Both fields are checked before returning, so when both are empty both show the
        // required-field error at once.
        if (email.isEmpty()) username.error = getString(R.string.activity_thub_signup_error_required_field)
        if (pass.isEmpty()) password.error = getString(R.string.activity_thub_signup_error_required_field)
        if (email.isEmpty() || pass.isEmpty()) return

        DeviceUtil.hideSoftKeyboard(view, owner)
        val waitSpinner = view.findViewById<View>(R.id.waitSpinner)
        waitSpinner.visibility = View.VISIBLE
        cpd!!.start()
        // The login call runs on the IO dispatcher, and everything after withContext runs back on
        // the main thread, where views may be touched.
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) { THubManager.loginWithEmailPassword(owner!!, email, pass) }
            waitSpinner.visibility = View.GONE
            cpd!!.stop()
            // Either.Left carries an error whose message fills the dialog; Either.Right carries a
            // LOGIN_RESULT.
            when {
                result is Either.Left -> owner!!.showDialog(
                    MaterialAlertDialogBuilder(requireActivity())
                        .setTitle(R.string.activity_thub_userpassword_authenticating_error_dialog_title)
                        .setMessage(result.value.message)
                        .setPositiveButton(R.string.activity_thub_userpassword_authenticating_error_dialog_tryagain_button) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.activity_thub_userpassword_authenticating_error_dialog_skip_button) { dialog, _ ->
                            dialog.dismiss()
                            // The skip button also closes the bottom sheet, leaving the user
                            // signed out; the try-again button only dismisses the dialog and keeps
                            // the form open.
                            owner!!.closeUserBottomSheet()
                        }
                )
                (result as Either.Right).value == LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED -> owner!!.finish()
                else -> owner!!.afterSuccessfulLogin(arguments)
            }
        }
    }

    companion object {
        /**
         * The bundle is stored as given, with no copy, and may be null.
         */
        fun newInstance(args: Bundle?): UserPasswordFragment {
            val fragment = UserPasswordFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
