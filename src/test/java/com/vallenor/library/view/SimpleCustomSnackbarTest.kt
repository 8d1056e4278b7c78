/*
 * Robolectric test that builds the custom banner on the church activity's toolbar and checks its
 * title, message, tint, icon and action click, then builds a second one from an image URL and
 * aligns it to the top.
 */
package com.vallenor.library.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.vallenor.library.R
import com.vallenor.library.features.alerts.AlertsTestSupport
import com.vallenor.library.features.alerts.AlertsTestSupport.launchChurch
import com.vallenor.library.features.alerts.AlertsTestSupport.waitFor
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimpleCustomSnackbarTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AlertsTestSupport.startChurchServer()
    }

    @Test
    fun bannerShowsTitleMessageIconAndActionAtTheBottomOrTop() {
        val activity = launchChurch().get()
        val anchor = activity.getToolbar() as View
        val clicked = mutableListOf<View>()
        // LENGTH_INDEFINITE keeps the banner up until something dismisses it, so the later wait
        // for dismissal can pass only through the action click; the lambda records the view it
        // receives.
        val bar = SimpleCustomSnackbar.make(anchor, "Welcome", "New alerts", Snackbar.LENGTH_INDEFINITE,
            Color.RED, R.mipmap.ic_launcher, "Open") { clicked += it }!!
        val content = bar.content
        assertEquals("Welcome", content.tvTitle.text.toString())
        assertEquals("New alerts", content.tvMsg.text.toString())
        assertEquals(Color.RED, content.layRoot.backgroundTintList!!.defaultColor)

        bar.show()
        // The icon drawable is polled together with the shown state, so the checks below run only
        // once both hold.
        waitFor("banner shown") { bar.isShownOrQueued && content.ivIcon.drawable != null }
        assertTrue(bar.view.parent is CoordinatorLayout)
        assertEquals(View.VISIBLE, content.tvAction.visibility)
        content.tvAction.performClick()
        assertSame(content.tvAction, clicked.single())
        waitFor("banner dismissed") { !bar.isShownOrQueued }

        // No action text is passed here, so the action view is expected to be GONE; alignTop
        // returns the banner, so its layout gravity can be read at once.
        val top = SimpleCustomSnackbar.make(anchor, "Top", "Aligned", Snackbar.LENGTH_LONG, Color.BLUE,
            "http://127.0.0.1:8401/images/blue.png")!!.alignTop()
        assertEquals(Gravity.TOP, (top.view.layoutParams as CoordinatorLayout.LayoutParams).gravity)
        assertEquals(View.GONE, top.content.tvAction.visibility)
    }
}
