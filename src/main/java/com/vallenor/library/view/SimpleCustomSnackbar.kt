/*
 * Builds a transient bar from an inflated SimpleCustomSnackbarView that shows a title, a message,
 * a tinted background and an optional action. Both make overloads run basicMake and then attach a
 * callback that carries either an icon resource id or an icon URL. basicMake throws when no
 * suitable parent is found, but returns null when inflation or setup fails, so callers of make
 * must handle both outcomes. alignTop can be chained onto the result of make to move the bar to
 * the top of its parent.
 */
package com.vallenor.library.view

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.vallenor.library.R
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * Simple Custom Snackbar with single View that has title, message, action Tv and Icon View
 */
class SimpleCustomSnackbar(parent: ViewGroup, val content: SimpleCustomSnackbarView) :
        BaseTransientBottomBar<SimpleCustomSnackbar>(parent, content, content) {

    /**
     * The bar's own view is made transparent and unpadded so that only the inflated content, whose
     * layRoot is tinted in basicMake, is visible.
     */
    init {
        view.setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.transparent))
        view.setPadding(0, 0, 0, 0)
    }

    /**
     * The cast needs the parent to be a CoordinatorLayout; with any other parent it throws a
     * ClassCastException. Gravity and the slide animation are changed together, and the same
     * instance is returned so calls can be chained.
     */
    fun alignTop(): SimpleCustomSnackbar {
        val params = view.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.TOP
        view.layoutParams = params
        animationMode = ANIMATION_MODE_SLIDE
        return this
    }


    companion object {
        private val DEBUG: Boolean = false
        private val TAG: String = SimpleCustomSnackbar::class.java.simpleName

        /**
         * @param view View to find a suitable parent from. The parent is used to host the Snackbar. It should be a [CoordinatorLayout]
         */
        private fun basicMake(
            view: View,
            title: CharSequence,
            message: CharSequence,
            duration: Int,
            bg_color: Int,
            action_label: String?,
            listener: View.OnClickListener?
        ): SimpleCustomSnackbar? {

            // This throw is outside the try block, so it reaches the caller instead of becoming a
            // null return.
            val parent = findSuitableParent(view)
                    ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")

            try {
                // The view is inflated with attachToRoot false so that it is added only once, by
                // BaseTransientBottomBar. If the layout root is not a SimpleCustomSnackbarView,
                // the cast fails and the catch below returns null.
                val content = LayoutInflater.from(view.context)
                        .inflate(R.layout.snackbar, parent, false) as SimpleCustomSnackbarView
                content.tvTitle.text = title
                content.tvMsg.text = message
                // ColorStateList.valueOf applies the same tint in every view state.
                content.layRoot.backgroundTintList = ColorStateList.valueOf(bg_color)
                // The content is passed twice, once as the bar's view and once as its
                // ContentViewCallback.
                val snackbar: SimpleCustomSnackbar = SimpleCustomSnackbar(parent, content).setDuration(duration)
                // When action_label is null, tvAction keeps the visibility set in the layout.
                if (action_label != null) {
                    content.tvAction.text = action_label
                    content.tvAction.visibility = View.VISIBLE
                    // The bar is dismissed first. The listener then receives tvAction as the
                    // clicked view, not the lambda parameter, which shadows the outer view.
                    content.tvAction.setOnClickListener { view ->
                        snackbar.dismiss()
                        listener?.onClick(content.tvAction)
                    }
                }
                return snackbar
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun make(
            view: View,
            title: CharSequence,
            message: CharSequence,
            duration: Int,
            bg_color: Int,
            iconResId: Int,
            action_label: String? = null,
            listener: View.OnClickListener? = null
        ): SimpleCustomSnackbar? {

            val snackbar = basicMake(
                view,
                title,
                message,
                duration,
                bg_color,
                action_label,
                listener
            )

            // addCallback returns the same bar, so the chain yields the configured snackbar. A
            // null result from basicMake passes through unchanged.
            return snackbar?.addCallback(IconResCallback(view, iconResId, snackbar))
        }

        fun make(
            view: View,
            title: CharSequence,
            message: CharSequence,
            duration: Int,
            bg_color: Int,
            iconUrl: String,
            action_label: String? = null,
            listener: View.OnClickListener? = null
        ): SimpleCustomSnackbar? {

            val snackbar = basicMake(
                view,
                title,
                message,
                duration,
                bg_color,
                action_label,
                listener
            )

            // This works the same way as the resource overload, but passes the icon URL to the
            // callback.
            return snackbar?.addCallback(IconUrlCallback(view, iconUrl, snackbar))
        }
    }
}
