/*
 * Shows the user's name, church name and profile picture, and lets the user pick, crop and send a
 * new picture to the view model. The UserViewModel is taken from THubManager in onAttach, and
 * onViewCreated reads it at once, so attach must come before view creation. onViewCreated finds
 * the views and observes the model's user, picture and error streams. A user change redraws the
 * name and reloads the avatar URL, and a picture change loads a bitmap or file into the image
 * view. The control button leads through an optional source dialog into the cropper, whose result
 * goes back through updatePicture.
 */
package com.vallenor.library.features.thub

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import arrow.core.Either
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.canhub.cropper.CropException
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.DialogImageSourceSelectBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.viewmodel.UserViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.io.File

/**
 * Subclasses fix the area type and may override updateUser; the protected view getters return null
 * until onViewCreated has run.
 */
abstract class AbstractUserDetailsFragment<A: AbstractArea> : AbstractFragment<A, ChurchActivity>(), View.OnClickListener {
    private var _viewModel: UserViewModel? = null
    private var profileImageView: ImageView? = null
    protected val profileImage: ImageView?
        get() = profileImageView
    private var profileControlButton: FloatingActionButton? = null
    private var userNameView: TextView? = null
    protected val userName: TextView?
        get() = userNameView
    private var churchNameView: TextView? = null
    protected val churchName: TextView?
        get() = churchNameView
    /**
     * Set from the avatar URL in updateProfilePicture and cleared by showNoPicture when there is
     * no URL or the load fails.
     */
    private var hasPhoto = false
    /**
     * Throws if read before onAttach, the only place _viewModel is set.
     */
    protected val viewModel: UserViewModel
        get() = _viewModel!!

    private var outputUri: Uri? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model comes from THubManager instead of being created by this fragment.
        _viewModel = THubManager.userViewModel
    }

    /**
     * Only the picture control button is handled. Its listener is attached in updateUser, so the
     * button does nothing until the first user value arrives.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.profile_image_control ->
                chooseProfileImage(
                    libApplication!!,
                    getString(R.string.activity_thub_my_details_picture_selector_title),
                    getString(R.string.activity_thub_my_details_picture_cropper_title),
                    true,
                    true
                )
        }
    }

    private fun chooseProfileImage(
        context: Context,
        selectorTitle: CharSequence,
        cropperTitle: CharSequence,
        includeDocuments: Boolean,
        includeCamera: Boolean
    ) {
        // With both sources allowed, the user first picks one in a dialog and the cropper opens
        // with just that source. Otherwise the cropper opens straight away with the given flags.
        // From onClick both flags are true, so that path always shows the dialog.
        if (includeCamera && includeDocuments) {
            val bindingDialog = DialogImageSourceSelectBinding.inflate(LayoutInflater.from(requireContext()), null, false)
            val dialog = MaterialAlertDialogBuilder(requireActivity())
                .setTitle(selectorTitle)
                .setView(bindingDialog.root)
                .show()
            // Each button dismisses the dialog before launching, so the dialog does not stay
            // behind the cropper.
            bindingDialog.cameraButton.setOnClickListener {
                dialog.dismiss()
                startCropper(cropperTitle, true, false)
            }
            bindingDialog.documentsButton.setOnClickListener {
                dialog.dismiss()
                startCropper(cropperTitle, false, true)
            }
        } else {
            startCropper(cropperTitle, includeCamera, includeDocuments)
        }
    }

    override fun onStart() {
        super.onStart()
        // Logs the area each time the fragment starts; owner must be set by then or this throws.
        Stats.logArea(owner!!.church, area)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileImageView = view.findViewById(R.id.profile_image)
        profileControlButton = view.findViewById(R.id.profile_image_control)
        userNameView = view.findViewById(R.id.user_name)
        churchNameView = view.findViewById(R.id.church_name)
        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so the
        // callbacks that touch the view fields stop with it.
        viewModel.user.observe(viewLifecycleOwner, onUserChange)
        viewModel.profilePicture.observe(viewLifecycleOwner, onProfilePictureChange)
        // Each non-null error shows an indefinite snackbar reading "cause: message", which stays
        // until it is dismissed or replaced; a null error shows nothing.
        viewModel.error.observe(viewLifecycleOwner, Observer<ErrorResult?> { error ->
            if (error != null) {
                val snackbar = Snackbar.make(view, "${error.cause}: ${error.message}", Snackbar.LENGTH_INDEFINITE)
                snackbar.show()
            }
        })
    }

    /**
     * Runs for every user value, null included. The picture is reloaded from THubManager.user, not
     * from the user argument.
     */
    protected open fun updateUser(user: User?) {
        updateProfilePicture()
        profileControlButton!!.setOnClickListener(this)
        var userFullName = user?.fullName
        // A null or blank name gives the label a light grey background and a run of spaces, so it
        // shows as a placeholder bar instead of collapsing to an empty line.
        if (userFullName == null || userFullName.isBlank()) {
            userNameView!!.setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.lighterGray, null
                )
            )
            userFullName = "                 "
        } else {
            userNameView!!.setBackgroundColor(Color.TRANSPARENT)
        }
        userNameView!!.text = userFullName

        // church must be non-null here, or this throws on every user update.
        churchNameView!!.text = church!!.name
    }

    /**
     * Loads the current user's avatar with Glide, or shows the default picture when there is none.
     */
    private fun updateProfilePicture() {
        val avatarImageUrl = THubManager.user?.avatarImageUrl
        // Only a non-null, non-blank URL counts as a photo; for example "" or "   " goes straight
        // to showNoPicture.
        hasPhoto = !(avatarImageUrl == null || avatarImageUrl.isBlank())
        if (hasPhoto) {
            // Memory and disk caches are both skipped, so a new picture stored at the same URL is
            // fetched again rather than served from cache.
            Glide
                .with(this)
                .load(avatarImageUrl)
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_person_24)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(object : CustomTarget<Drawable?>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        // Clearing the tint lets the photo show in its own colours instead of the
                        // single colour showNoPicture applies.
                        profileImageView!!.imageTintList = null
                        profileImageView!!.setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // A failed load falls back to the default icon and resets hasPhoto.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        showNoPicture()
                    }
                })
        } else {
            showNoPicture()
        }
    }

    private fun showNoPicture() {
        hasPhoto = false
        // The default person icon is tinted a fixed colour, and the control button switches to the
        // add-a-photo icon.
        profileImageView!!.imageTintList = ColorStateList.valueOf(Color.parseColor("#181F36"))
        profileImageView!!.setImageResource(R.drawable.ic_person_24)
        profileControlButton!!.setImageResource(R.drawable.ic_add_a_photo_24)
        // tooltipText exists only from API 26, so older devices get no tooltip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            profileControlButton!!.tooltipText = getString(R.string.activity_thub_my_details_picture_takephoto)
        }
    }

    private val onUserChange =
        Observer<User?> { user -> updateUser(user) }

    /**
     * Left carries a bitmap and Right a file; both go into the image view with the same uncached,
     * circle-cropped Glide options. A null value changes nothing and keeps any tint.
     */
    private val onProfilePictureChange = Observer<Either<Bitmap, File>?> { source ->
        // A new picture drops the tint that showNoPicture set on the default icon.
        if (source != null) profileImageView!!.imageTintList = null
        when (source) {
            is Either.Left -> {
                val bitmap = source.value
                Glide
                    .with(this)
                    .load(bitmap)
                    .circleCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_person_24)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(profileImageView!!)
            }
            is Either.Right -> {
                val file = source.value
                Glide
                    .with(this)
                    .load(file)
                    .circleCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_person_24)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(profileImageView!!)
            }
            null -> {}
        }
    }

    /**
     * Produces a circular JPEG at quality 90, at least 128 px wide and high. RESIZE_INSIDE only
     * shrinks to fit 512x512: a 1000x1000 crop becomes 512x512, while a 300x300 crop stays as it
     * is.
     */
    private fun startCropper(title: CharSequence, includeCamera: Boolean, includeGallery: Boolean) {
        customCropImage.launch(
            CropImageContractOptions(null, CropImageOptions(
                imageSourceIncludeGallery = includeGallery,
                imageSourceIncludeCamera = includeCamera,
                scaleType = CropImageView.ScaleType.FIT_CENTER,
                // An oval shape with a fixed 1:1 ratio (fixAspectRatio below) gives a circle
                // that matches the circleCrop display.
                cropShape = CropImageView.CropShape.OVAL,
                guidelines = CropImageView.Guidelines.ON,
                aspectRatioX = 1,
                aspectRatioY = 1,
                autoZoomEnabled = true,
                multiTouchEnabled = true,
                centerMoveEnabled = true,
                showCropOverlay = true,
                allowFlipping = true,
                snapRadius = 3f,
                touchRadius = 48f,
                initialCropWindowPaddingRatio = 0.1f,
                borderLineThickness = 3f,
                borderLineColor = Color.argb(170, 255, 255, 255), // Transparent white
                borderCornerThickness = 2f,
                borderCornerOffset = 5f,
                borderCornerLength = 14f,
                borderCornerColor = Color.WHITE,
                guidelinesThickness = 1f,
                guidelinesColor = Color.WHITE,
                backgroundColor = Color.argb(119, 0, 0, 0), // Transparent black
                minCropWindowWidth = 128,
                minCropWindowHeight = 128,
                minCropResultWidth = 128,
                minCropResultHeight = 128,
                activityTitle = title,
                activityMenuIconColor = 0,
                outputCompressFormat = Bitmap.CompressFormat.JPEG,
                outputCompressQuality = 90,
                outputRequestWidth = 512,
                outputRequestHeight = 512,
                outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE,
                initialCropWindowRectangle = null,
                initialRotation = 0,
                allowCounterRotation = false,
                flipHorizontally = false,
                flipVertically = false,
                cropMenuCropButtonTitle = null,
                cropMenuCropButtonIcon = 0,
                allowRotation = true,
                noOutputImage = false,
                fixAspectRatio = true,
            )))
    }

    /**
     * The launcher is a field initializer because registerForActivityResult must be called before
     * the fragment reaches the created state.
     */
    private val customCropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            val uriContent = result.uriContent
            val uriFilePath = result.getUriFilePath(requireContext(), true)
            // A content URI is replaced by a file URI built from the cropped file's path
            val fixedUri =
                if (uriContent != null && uriContent.scheme != null && uriContent.scheme!!.contains("content"))
                    Uri.Builder().scheme("file").appendPath(uriFilePath.toString()).build()
                else uriContent
            viewModel.updatePicture(fixedUri!!)
        } else {
            // A user cancellation gets a short notice. Any other error is printed and a generic
            // error message is shown.
            if (result.error is CropException.Cancellation) {
                Snackbar.make(view!!, R.string.activity_thub_my_details_picture_taken_cancelled, Snackbar.LENGTH_LONG)
                    .show()
            } else {
                result.error?.printStackTrace()
                Snackbar.make(view!!, R.string.activity_thub_my_details_picture_taken_error, Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }

    companion object {
        private val TAG = AbstractUserDetailsFragment::class.java.simpleName
        private const val DEBUG = false
    }
}
