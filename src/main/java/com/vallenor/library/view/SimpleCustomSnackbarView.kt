/*
 * Builds the content view of a custom snackbar and the helpers around it. SimpleCustomSnackbarView
 * finds its child views once inflation finishes. It fades its root box in and out when
 * BaseTransientBottomBar calls the ContentViewCallback methods. Both callbacks set the icon only
 * once the bar reports it is shown, reaching it through snackbar.content. findSuitableParent walks
 * up the view tree to choose the container a bar is attached to.
 */
package com.vallenor.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bumptech.glide.Glide
import com.vallenor.library.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback

/**
 * The content of [SimpleCustomSnackbar]: layout `snackbar`, a tinted box with icon, title,
 * message and an optional action.
 */
class SimpleCustomSnackbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ContentViewCallback {

    lateinit var layRoot: View
    lateinit var ivIcon: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvMsg: TextView
    lateinit var tvAction: TextView

    /**
     * The lateinit fields hold nothing until this runs, and reading them earlier throws.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        layRoot = findViewById(R.id.snackbar_root)
        ivIcon = findViewById(R.id.snackbar_icon)
        tvTitle = findViewById(R.id.snackbar_title)
        tvMsg = findViewById(R.id.snackbar_message)
        tvAction = findViewById(R.id.snackbar_action)
    }

    override fun animateContentIn(delay: Int, duration: Int) {
        // Alpha is reset first so each fade runs from 0 to 1, whatever value an earlier animation
        // left.
        layRoot.alpha = 0f
        layRoot.animate().alpha(1f).setDuration(duration.toLong()).setStartDelay(delay.toLong()).start()
    }

    override fun animateContentOut(delay: Int, duration: Int) {
        layRoot.alpha = 1f
        layRoot.animate().alpha(0f).setDuration(duration.toLong()).setStartDelay(delay.toLong()).start()
    }
}

/** Sets the icon from a drawable resource when the bar shows. */
class IconResCallback(private val view: View, private val iconResId: Int, private val snackbar: SimpleCustomSnackbar) :
    BaseTransientBottomBar.BaseCallback<SimpleCustomSnackbar>() {
    override fun onShown(transientBottomBar: SimpleCustomSnackbar?) {
        snackbar.content.ivIcon.setImageResource(iconResId)
    }
}

/** Loads the icon from a URL when the bar shows. */
class IconUrlCallback(private val view: View, private val iconUrl: String, private val snackbar: SimpleCustomSnackbar) :
    BaseTransientBottomBar.BaseCallback<SimpleCustomSnackbar>() {
    override fun onShown(transientBottomBar: SimpleCustomSnackbar?) {
        // Glide ties the request to view's lifecycle, and the image appears when loading ends,
        // after the bar is already on screen.
        Glide.with(view).load(iconUrl).into(snackbar.content.ivIcon)
    }
}

/**
 * The nearest CoordinatorLayout above [view], else the window's content frame, else the top-most
 * frame found.
 */
fun findSuitableParent(view: View?): ViewGroup? {
    var current = view
    var fallback: ViewGroup? = null
    while (current != null) {
        if (current is CoordinatorLayout) return current
        if (current is FrameLayout) {
            // For example, with a FrameLayout inside the content frame, the inner one becomes the
            // fallback, but the walk goes on and returns the content frame.
            if (current.id == android.R.id.content) return current
            fallback = current
        }
        // The walk stops at a parent that is not a View, so fallback ends as the top-most
        // FrameLayout passed.
        current = current.parent as? View
    }
    return fallback
}
