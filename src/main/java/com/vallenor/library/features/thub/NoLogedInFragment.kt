/*
 * Shows a signed-out prompt with an optional image, an optional title and a message, all read from
 * the fragment arguments, plus buttons that open the login or sign-up sheet on the hosting
 * ChurchActivity. newInstance copies any caller bundle and adds the three resource ids. The whole
 * bundle, caller keys included, is then handed on to UserPasswordFragment or SignUpFragment. A
 * host fragment calls handleUser to add the prompt to a container of its child fragment manager,
 * or to remove it, depending on THubManager.isIdentified(). handleUser puts the area id under
 * ChurchActivity.XTRA_AFTER_LOGIN in those arguments.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.databinding.FragmentNotLogedInBinding

/**
 * Asks a signed-out user to log in or sign up; the user sheet opens on the chosen screen.
 */
class NoLogedInFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentNotLogedInBinding.inflate(inflater, container, false)
        // requireArguments throws when the fragment has no arguments, so it must be created
        // through newInstance.
        val args = requireArguments()
        // The default of -1 makes a missing key act the same as an explicit -1, and both hide the
        // image.
        val image = args.getInt(ARGS_IMAGE, -1)
        if (image == -1) binding.noGroupImage.visibility = View.GONE else binding.noGroupImage.setImageResource(image)
        val title = args.getInt(ARGS_TITLE)
        // getInt returns 0 for a missing key, so a bundle without a title also hides the title
        // view.
        if (title == 0) binding.title.visibility = View.GONE else binding.title.setText(title)
        binding.message.setText(args.getInt(ARGS_MESSAGE))

        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        val owner = requireActivity() as ChurchActivity
        binding.loginButton.setOnClickListener {
            // The full argument bundle goes to the login screen, so extras such as
            // XTRA_AFTER_LOGIN travel with it.
            owner.openUserBottomSheet(UserPasswordFragment.newInstance(args), ChurchActivity.BOTTOM_SHEET_TYPE.LOGIN, false, true)
        }
        binding.signupButton.setOnClickListener {
            owner.openUserBottomSheet(SignUpFragment.newInstance(args), ChurchActivity.BOTTOM_SHEET_TYPE.SETUP_ACCOUNT, false, true)
        }
        return binding.root
    }

    companion object {
        private const val ARGS_IMAGE = "ARGS_IMAGE"
        private const val ARGS_TITLE = "ARGS_TITLE"
        private const val ARGS_MESSAGE = "ARGS_MESSAGE"

        /**
         * image -1 and title 0 leave out the picture and the title.
         */
        @JvmStatic
        fun newInstance(@DrawableRes image: Int, @StringRes title: Int, @StringRes message: Int, args: Bundle?): NoLogedInFragment {
            // The puts below go into a copy, so the caller's bundle is left unchanged; a null
            // bundle starts empty.
            val bundle = if (args == null) Bundle() else Bundle(args)
            bundle.putInt(ARGS_IMAGE, image)
            bundle.putInt(ARGS_TITLE, title)
            bundle.putInt(ARGS_MESSAGE, message)
            return NoLogedInFragment().apply { arguments = bundle }
        }

        /**
         * Shows the prompt in the container while nobody is signed in, and removes it once a user
         * is; after a login from the prompt the area opens again. Returns whether a user is signed in.
         */
        @JvmStatic
        fun handleUser(
            fragment: Fragment,
            container: FragmentContainerView,
            areaId: String,
            @DrawableRes image: Int,
            @StringRes title: Int,
            @StringRes message: Int,
        ): Boolean {
            val identified = THubManager.isIdentified()
            val fragmentManager = fragment.childFragmentManager
            // Whatever fragment sits in the container counts as the prompt.
            val prompt = fragmentManager.findFragmentById(container.id)
            if (identified) {
                // commit only schedules the removal, so the fragment can still be found until the
                // transaction runs.
                prompt?.let { fragmentManager.beginTransaction().remove(it).commit() }
            } else if (prompt == null) {
                // A prompt is added only when none is present, so repeated calls while signed out
                // keep the existing one instead of replacing it.
                val args = Bundle().apply { putString(ChurchActivity.XTRA_AFTER_LOGIN, areaId) }
                fragmentManager.beginTransaction().replace(container.id, newInstance(image, title, message, args)).commit()
            }
            // The container's visibility follows the sign-in state on every call, whether or not a
            // transaction was made.
            container.visibility = if (identified) View.GONE else View.VISIBLE
            return identified
        }
    }
}
