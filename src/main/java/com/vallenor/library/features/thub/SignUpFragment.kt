/*
 * A three-step sign-up form (email and password, first and last name, then a four-digit PIN) that
 * creates an account and then logs in with the same credentials. Keyboard actions and button
 * clicks go through nextStep, which validates the current step with verifyStep and then either
 * animates to the following step or, after the last one, calls createAccount. The `step` field is
 * the shared state: the title, divider and field arrays are indexed by its ordinal, and
 * animateToStep reads it as the step being left before overwriting it. createAccount runs the
 * account call on the IO dispatcher and hands success to login, which runs another coroutine to
 * decide how the hosting activity continues. The view binding is usable only between onCreateView
 * and onDestroyView, which is why every coroutine is launched in the view lifecycle scope.
 */
package com.vallenor.library.features.thub

import android.animation.ObjectAnimator
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import arrow.core.Either

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentThubSignUpBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager.LOGIN_RESULT
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.ClearErrorTextWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment is its own click and editor-action listener, so onClick and onEditorAction dispatch
 * on view id for every control registered in onCreateView. owner is dereferenced with !!
 * throughout, so these paths assume it is set.
 */
class SignUpFragment : AbstractFragment<UserProfileArea, ChurchActivity>(), View.OnClickListener, TextView.OnEditorActionListener {

    companion object {
        private val TAG = SignUpFragment::class.java.simpleName
        /**
         * DEBUG is a compile-time false constant, so the Log.d call in onBackPressed is skipped
         * unless this value is changed.
         */
        private const val DEBUG = false

        /**
         * onCreateView reads these keys to prefill the form. newInstanceWithData writes them.
         */
        const val ARGS_EMAIL = "ARGS_EMAIL"
        const val ARGS_FIRST_NAME = "ARGS_FIRST_NAME"
        const val ARGS_LAST_NAME = "ARGS_LAST_NAME"

        fun newInstance(): SignUpFragment {
            return newInstance(null)
        }

        /**
         * The bundle is kept as given. It is later forwarded unchanged to the password-login and
         * Facebook screens and to afterSuccessfulLogin.
         */
        fun newInstance(args: Bundle?): SignUpFragment {
            val fragment = SignUpFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * When the caller passes a bundle, that same object receives the three keys, and any
         * existing values under them are overwritten. A null email or first name is stored as
         * null, which onCreateView treats as absent.
         */
        fun newInstanceWithData(args: Bundle?, email: String?, firstName: String?, lastName: String?): SignUpFragment {
            val signUpFragment = SignUpFragment()
            val bundle = args ?: Bundle()
            bundle.putString(ARGS_EMAIL, email)
            bundle.putString(ARGS_FIRST_NAME, firstName)
            bundle.putString(ARGS_LAST_NAME, lastName)
            signUpFragment.arguments = bundle
            return signUpFragment
        }
    }

    private var _binding: FragmentThubSignUpBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window. Coroutines use viewLifecycleOwner's
     * scope, so they are cancelled before they could reach a nulled binding.
     */
    private val binding get() = _binding!!
    private var cpd: CircularProgressDrawable? = null
    private var step: Step = Step.EMAIL
    /**
     * Each array holds one entry per Step, indexed by ordinal. buttons has only two: index 0 is
     * the bottom group shown on EMAIL, and index 1 is shared by NAME and PIN.
     */
    private val dividers: Array<View?> = arrayOfNulls(3)
    private val titles: Array<View?> = arrayOfNulls(3)
    private val fields: Array<View?> = arrayOfNulls(3)
    private val buttons: Array<View?> = arrayOfNulls(2)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentThubSignUpBinding.inflate(inflater, container, false)

        binding.toolbar.title = null
        binding.toolbar.navigationIcon = null
        binding.toolbar.inflateMenu(R.menu.menu_user_login)
        // The click listener below ignores which item was pressed, so every menu item closes the
        // sheet.
        binding.toolbar.menu.findItem(R.id.menu_close).icon.setTint(ResourcesCompat.getColor(resources, R.color.lightGray, null))
        binding.toolbar.setOnMenuItemClickListener {
            owner!!.closeUserBottomSheet()
            return@setOnMenuItemClickListener true
        }

        titles[0] = binding.title1
        titles[1] = binding.title2
        titles[2] = binding.title3

        dividers[0] = binding.divider1
        dividers[1] = binding.divider2
        dividers[2] = binding.divider3

        fields[0] = binding.fieldsGroup1
        fields[1] = binding.fieldsGroup2
        fields[2] = binding.fieldsGroup3

        buttons[0] = binding.bottomGroup1
        buttons[1] = binding.bottomGroup2

        // waitSpinner setup
        cpd = CircularProgressDrawable(requireContext())
        // The progress drawable becomes the spinner image's background. createAccount and login
        // start and stop it around the network calls.
        cpd!!.setColorSchemeColors(
            ResourcesCompat.getColor(resources, R.color.cyvaroTHubPrimary, null),
            ResourcesCompat.getColor(resources, R.color.cyvaroTHubSecondary, null)
        )
        cpd!!.setStrokeWidth(ThemeHelper.dipToPixels(4.0f))
        binding.waitSpinnerImage.background = cpd
        binding.waitSpinner.visibility = View.GONE

        // Each watcher is paired with the TextInputLayout that wraps its edit text (email with the
        // username layout), which is the layout verifyStep sets errors on.
        binding.email.addTextChangedListener(ClearErrorTextWatcher(binding.username))
        binding.passwordText.addTextChangedListener(ClearErrorTextWatcher(binding.password))
        binding.firstnameText.addTextChangedListener(ClearErrorTextWatcher(binding.firstname))
        binding.lastnameText.addTextChangedListener(ClearErrorTextWatcher(binding.lastname))
        binding.pinText.addTextChangedListener(ClearErrorTextWatcher(binding.pin))
        binding.confirmpinText.addTextChangedListener(ClearErrorTextWatcher(binding.confirmpin))

        binding.email.setOnEditorActionListener(this)
        binding.passwordText.setOnEditorActionListener(this)
        binding.firstnameText.setOnEditorActionListener(this)
        binding.lastnameText.setOnEditorActionListener(this)
        binding.pinText.setOnEditorActionListener(this)
        binding.confirmpinText.setOnEditorActionListener(this)

        binding.loginButton.setOnClickListener(this)
        binding.prevButton.setOnClickListener(this)
        binding.nextButton.setOnClickListener(this)
        binding.signinMessage.setOnClickListener(this)
        binding.fbButton.setOnClickListener(this)

        // A non-blank email fills the field, disables its layout and swaps the first title to the
        // password title, so the EMAIL step effectively asks only for a password.
        arguments?.let { args ->
            val email = args.getString(ARGS_EMAIL)
            if (email != null && !email.isBlank()) {
                binding.email.setText(email)
                binding.username.isEnabled = false
                binding.title1.setText(R.string.activity_thub_signup_password_title)
            }
            val firstName = args.getString(ARGS_FIRST_NAME)
            val lastName = args.getString(ARGS_LAST_NAME)
            // lastName is forced with !! whenever firstName is non-blank, so a caller passing a
            // first name must also pass a non-null last name or this throws.
            if (firstName != null && !firstName.isBlank()) {
                binding.firstnameText.setText(firstName.trim())
                binding.lastnameText.setText(lastName!!.trim())
            }
        }

        // step is compared with itself here, so animateToStep takes its non-animated branch and
        // lays out the EMAIL-step views directly.
        animateToStep(step)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Back moves the form one step back. On EMAIL there is no previous step, so the base class
     * decides.
     */
    override fun onBackPressed(): Boolean {
        if (DEBUG) Log.d(TAG, "onBackPressed() step: ${step}")
        var result = false
        step.previousStep()?.let { previousStep ->
            animateToStep(previousStep)
            result = true
        } ?: run {
            result = super.onBackPressed()
        }
        return result
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both buttons advance. On the PIN step, nextStep ends in createAccount.
            R.id.next_button, R.id.login_button -> nextStep(v)
            // On EMAIL previousStep is null, so the prev button does nothing.
            R.id.prev_button -> step.previousStep()?.let { animateToStep(it) }
            R.id.signin_message -> owner!!.openUserPasswordLogin(arguments)
            R.id.fb_button -> owner!!.openFacebookLoginForSignUp(arguments)
        }
    }

    /**
     * IME_ACTION_NEXT on the first field of a pair moves focus to the second field's layout. On
     * the second field (password, last name, confirm PIN) it behaves like Done and tries to
     * advance. Returning true consumes the action so the keyboard's default handling does not run.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                when (v.id) {
                    R.id.email -> binding.password.requestFocus()
                    R.id.firstname_text -> binding.lastname.requestFocus()
                    R.id.pin_text -> binding.confirmpin.requestFocus()
                    else -> nextStep(v)
                }
                return true
            }
            EditorInfo.IME_ACTION_DONE -> {
                nextStep(v)
                return true
            }
            else -> return false
        }
    }

    /**
     * Nothing happens unless verifyStep passes. After PIN there is no next step, so the form is
     * submitted instead.
     */
    private fun nextStep(v: View) {
        if (verifyStep()) {
            step.nextStep()?.let {
                animateToStep(it)
            } ?: run {
                createAccount(v)
            }
        }
    }

    /**
     * Validates only the fields of the current step. The first field's error is set directly,
     * while the second field's error (or the single PIN error) is recorded in
     * validateTextInputLayout and errorStringID and applied at the end, so both fields can show
     * errors at once.
     */
    private fun verifyStep(): Boolean {
        val ok: Boolean
        var validateTextInputLayout: TextInputLayout? = null
        var errorStringID: Int? = null

        when (step) {
            Step.EMAIL -> {
                val email = binding.email.text.toString()
                val password = binding.passwordText.text.toString()
                val emailCorrected = email.isNotBlank()
                val passwordCorrected = password.isNotBlank()

                if (!emailCorrected) {
                    binding.username.error = getString(R.string.activity_thub_signup_error_required_field)
                }
                if (!passwordCorrected) {
                    validateTextInputLayout = binding.password
                    errorStringID = R.string.activity_thub_signup_error_required_field
                }

                ok = emailCorrected && passwordCorrected
            }
            Step.NAME -> {
                val firstName = binding.firstnameText.text.toString()
                val lastName = binding.lastnameText.text.toString()
                val firstNameCorrected = firstName.isNotBlank()
                val lastNameCorrected = lastName.isNotBlank()

                if (!firstNameCorrected) {
                    binding.firstname.error = getString(R.string.activity_thub_signup_error_required_field)
                }
                if (!lastNameCorrected) {
                    validateTextInputLayout = binding.lastname
                    errorStringID = R.string.activity_thub_signup_error_required_field
                }

                ok = firstNameCorrected && lastNameCorrected
            }
            // The PIN checks run in order: blank, then exactly four characters, then equal to the
            // confirmation. Only the first failure is shown. Example: "123" puts the length error
            // on the pin layout; "1234" against "1243" puts the mismatch error on the confirm
            // layout. Length counts characters, not digits.
            Step.PIN -> {
                val pin1 = binding.pinText.text.toString()
                val pin2 = binding.confirmpinText.text.toString()
                val pin1Corrected = pin1.isNotBlank()
                val pinLengthCorrected = pin1Corrected && pin1.length == 4
                val pin1IsEqualPin2 = pin1Corrected && pin1 == pin2

                if (!pin1Corrected) {
                    validateTextInputLayout = binding.pin
                    errorStringID = R.string.activity_thub_signup_error_required_field
                } else if (!pinLengthCorrected) {
                    validateTextInputLayout = binding.pin
                    errorStringID = R.string.activity_thub_signup_error_pin_length_field
                } else if (!pin1IsEqualPin2) {
                    validateTextInputLayout = binding.confirmpin
                    errorStringID = R.string.activity_thub_signup_error_pin2_not_equal_field
                }

                ok = pin1Corrected && pinLengthCorrected && pin1IsEqualPin2
            }
        }

        // A safe-call assignment evaluates its right side only when the receiver is non-null, so
        // errorStringID!! is reached only when a layout was chosen together with it.
        validateTextInputLayout?.error = getString(errorStringID!!)

        return ok
    }

    /**
     * Moves the form from `step` to finalStep. The outgoing divider shrinks from weight 3 to 1 and
     * the incoming one grows from 1 to 3 over 500 ms, while both TransitionDrawables cross-fade.
     * Titles and field groups slide; outgoing views go GONE when their animation ends and incoming
     * views turn VISIBLE when theirs starts.
     */
    private fun animateToStep(finalStep: Step) {
        val fromDivider = dividers[step.ordinal]!!
        val toDivider = dividers[finalStep.ordinal]!!

        if (step != finalStep) {
            // Enum comparison uses ordinals, so a forward move slides out to the left and in from
            // the right, and a backward move does the reverse.
            val deTitle = AnimationUtils.loadAnimation(context, if (step < finalStep) R.anim.slide_out_left else R.anim.slide_out_right)
            val enTitle = AnimationUtils.loadAnimation(context, if (step < finalStep) R.anim.slide_in_right else R.anim.slide_in_left)
            // step is replaced at the end, listeners must use the step we are leaving
            val currentStep = step
            deTitle.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    titles[currentStep.ordinal]!!.visibility = View.GONE
                }
            })
            enTitle.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {
                    titles[finalStep.ordinal]!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
            })

            // ObjectAnimator drives the wrapper's weight property through its setter on each
            // frame. This gives the active divider weight 3 against weight 1 for the others.
            val animToSmall = ObjectAnimator.ofFloat(ViewWeightAnimationWrapper(fromDivider), "weight", 3f, 1f)
            animToSmall.duration = 500
            val animToBig = ObjectAnimator.ofFloat(ViewWeightAnimationWrapper(toDivider), "weight", 1f, 3f)
            animToBig.duration = 500

            (fromDivider.background as TransitionDrawable).reverseTransition(500)
            (toDivider.background as TransitionDrawable).startTransition(500)

            val deFields = AnimationUtils.loadAnimation(context, if (step < finalStep) R.anim.slide_out_left else R.anim.slide_out_right)
            val enFields = AnimationUtils.loadAnimation(context, if (step < finalStep) R.anim.slide_in_right else R.anim.slide_in_left)
            deFields.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    fields[currentStep.ordinal]!!.visibility = View.GONE
                }
            })
            enFields.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {
                    fields[finalStep.ordinal]!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Focus moves to the incoming field group only once its slide has finished.
                    fields[finalStep.ordinal]!!.requestFocus()
                }
            })

            // Button groups change only when leaving or returning to EMAIL. Example: EMAIL to NAME
            // slides group 0 out and group 1 in; NAME to PIN leaves both views null, so no button
            // animation is built and group 1 stays.
            val animatingToNextStep = step == Step.EMAIL
            val animatingToPrevStep = finalStep == Step.EMAIL

            val deButtonView: View? = if (animatingToNextStep) buttons[0] else if (animatingToPrevStep) buttons[1] else null
            val enButtonView: View? = if (animatingToNextStep) buttons[1] else if (animatingToPrevStep) buttons[0] else null

            var deButtons: Animation? = null
            var enButtons: Animation? = null

            if (deButtonView != null && enButtonView != null) {
                deButtons = AnimationUtils.loadAnimation(context, if (step < finalStep) R.anim.slide_out_left else R.anim.slide_out_right)
                enButtons = AnimationUtils.loadAnimation(context, if (step < finalStep) R.anim.slide_in_right else R.anim.slide_in_left)

                deButtons.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        deButtonView.visibility = View.GONE
                    }
                })
                enButtons.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {
                        enButtonView.visibility = View.VISIBLE
                        enButtonView.requestFocus()
                    }

                    override fun onAnimationEnd(animation: Animation) {}
                })
            }

            // All animations start together. `step` still holds the old value here, so
            // step.ordinal selects the outgoing views.
            animToSmall.start()
            animToBig.start()

            titles[step.ordinal]!!.startAnimation(deTitle)
            titles[finalStep.ordinal]!!.startAnimation(enTitle)

            fields[step.ordinal]!!.startAnimation(deFields)
            fields[finalStep.ordinal]!!.startAnimation(enFields)

            if (deButtons != null) {
                deButtonView!!.startAnimation(deButtons)
            }
            if (enButtons != null) {
                enButtonView!!.startAnimation(enButtons)
            }
        } else {
            // Non-animated reset: every divider returns to weight 1 with its transition reset.
            // Then the first divider gets weight 3, and startTransition(0) shows the end drawable
            // of the current step's divider at once.
            dividers.forEach {
                ViewWeightAnimationWrapper(it!!).weight = 1f
                (it.background as TransitionDrawable).resetTransition()
            }
            ViewWeightAnimationWrapper(dividers[0]!!).weight = 3f
            (fromDivider.background as TransitionDrawable).startTransition(0)

            // The views are set to the EMAIL-step arrangement, whatever value finalStep has.
            titles[0]!!.visibility = View.VISIBLE
            titles[1]!!.visibility = View.GONE
            titles[2]!!.visibility = View.GONE

            fields[0]!!.visibility = View.VISIBLE
            fields[1]!!.visibility = View.GONE
            fields[2]!!.visibility = View.GONE

            buttons[0]!!.visibility = View.VISIBLE
            buttons[1]!!.visibility = View.GONE
        }

        // Assigned last so that everything above reads the old value as the step being left.
        step = finalStep
    }

    /**
     * Hides the keyboard and shows the spinner, then reads every field on the main thread before
     * the coroutine switches to IO.
     */
    private fun createAccount(v: View) {
        DeviceUtil.hideSoftKeyboard(v, owner)

        // show waitSpinner
        binding.waitSpinner.visibility = View.VISIBLE
        cpd!!.start()

        val username = binding.email.text.toString()
        val password = binding.passwordText.text.toString()
        val firstName = binding.firstnameText.text.toString()
        val lastName = binding.lastnameText.text.toString()
        val pin = binding.pinText.text.toString()

        binding.pin.clearFocus()
        binding.confirmpin.clearFocus()

        // The account call runs on the IO dispatcher, and the UI is updated back on Main. Tied to
        // the view, so the sheet's form going away cancels it instead of touching the binding.
        viewLifecycleOwner.lifecycleScope.launch {
            var createAccountResult: Any? = null
            withContext(Dispatchers.IO) {
                createAccountResult = THubManager.createAccount(username, password, firstName, lastName, pin)
            }

            // Any result other than Either.Right is cast to Either.Left<ErrorResult>. On success
            // the spinner keeps running and login reuses the same email and password.
            if (createAccountResult is Either.Right<*>) {
                login(username, password)
            } else {
                // stop waitSpinner
                cpd!!.stop()
                binding.waitSpinner.visibility = View.GONE
                // step is set before animateToStep, so the call sees equal steps and resets the
                // form to EMAIL without animation.
                step = Step.EMAIL
                animateToStep(step)

                val error = (createAccountResult as Either.Left<ErrorResult>).value
                // A null message becomes an empty string, so the dialog shows only its fixed first
                // line.
                errorDialog(error.message ?: "")
            }
        }
    }

    /**
     * The positive button hides the spinner and leaves the form on EMAIL for another attempt. The
     * negative button also closes the bottom sheet.
     */
    private fun errorDialog(errorMessage: String) {
        owner!!.showDialog(
            MaterialAlertDialogBuilder(owner!!)
                .setTitle(R.string.activity_thub_signup_dialog_title)
                .setMessage("Error creating the account.\n$errorMessage")
                .setPositiveButton("Ok, try again") { dialog, _ ->
                    binding.waitSpinner.visibility = View.GONE
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, which ->
                    dialog.dismiss()
                    owner!!.closeUserBottomSheet()
                }
        )
    }

    /**
     * Runs in its own coroutine, re-showing the spinner. A Left result and any thrown exception
     * both become NOT_LOGGED_IN, but only a Left supplies errorMessage; after an exception the
     * dialog message is null.
     */
    private fun login(email: String, password: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            // set waitspinner again
            binding.waitSpinner.visibility = View.VISIBLE
            cpd!!.start()

            var loginResult: LOGIN_RESULT? = null
            var errorMessage: String? = null
            withContext(Dispatchers.IO) {
                loginResult = try {
                    val result = THubManager.loginWithEmailPassword(owner!!, email, password)
                    if (result is Either.Right) {
                        result.value
                    } else {
                        errorMessage = (result as Either.Left<ErrorResult>).value.message
                        LOGIN_RESULT.NOT_LOGGED_IN
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LOGIN_RESULT.NOT_LOGGED_IN
                }
            }

            // stopping waitspinner
            binding.waitSpinner.visibility = View.GONE
            cpd!!.stop()

            when (loginResult) {
                // LOGGED_IN_AND_DATA_RESTORED finishes the owner activity, and LOGGED_IN hands the
                // original arguments to afterSuccessfulLogin. The else branch covers a null result
                // and any other value.
                LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED -> owner!!.finish()
                LOGIN_RESULT.LOGGED_IN -> (activity as ChurchActivity).afterSuccessfulLogin(arguments)
                LOGIN_RESULT.NOT_LOGGED_IN -> {
                    // The account already exists at this point, and step is still PIN. Try again
                    // only dismisses the dialog, so advancing once more calls createAccount again
                    // before login. Skip closes the bottom sheet.
                    owner!!.showDialog(
                        MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(R.string.activity_thub_userpassword_authenticating_error_dialog_title)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.activity_thub_userpassword_authenticating_error_dialog_tryagain_button) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .setNegativeButton(R.string.activity_thub_userpassword_authenticating_error_dialog_skip_button) { dialog, _ ->
                                dialog.dismiss()
                                (activity as ChurchActivity).closeUserBottomSheet()
                            }
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Declaration order defines the array indices and the slide direction. Example:
     * NAME.nextStep() returns values()[2], which is PIN. nextStep returns null at PIN and
     * previousStep returns null at EMAIL.
     */
    private enum class Step {
        EMAIL,
        NAME,
        PIN;

        fun nextStep(): Step? {
            return if (this == PIN) null
            else values()[ordinal + 1]
        }

        fun previousStep(): Step? {
            return if (this == EMAIL) null
            else values()[ordinal - 1]
        }
    }

    /**
     * Exposes a layout weight as a float property that ObjectAnimator can set, and is also used
     * directly for the instant reset in animateToStep.
     */
    class ViewWeightAnimationWrapper(val view: View) {
        init {
            // A null layoutParams also fails this `!is` check, so a view without params throws
            // here as well.
            if (view.layoutParams !is LinearLayout.LayoutParams) { // fail-fast if the wrapped view does not have Linear layout params set
                throw IllegalArgumentException("The view should have LinearLayout as parent")
            }
        }

        var weight: Float
            get() = (view.layoutParams as LinearLayout.LayoutParams).weight
            set(weight) {
                (view.layoutParams as LinearLayout.LayoutParams).weight = weight
                // The weight is changed in place on the existing params object, which does not
                // trigger a layout pass by itself. The parent must remeasure for the new weight to
                // take effect.
                view.parent.requestLayout()
            }
    }
}
