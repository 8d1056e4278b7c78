/*
 * Computes the spacing around each item of a two-column RecyclerView grid from a feed area's
 * margin and text-shadow settings. getItemOffsets picks a column padding in dp, takes off the
 * shadow elevation when the shadow is shown, and converts the results to pixels. It gives the full
 * padding at the grid's outer edges and half padding between items. Subclasses can override the
 * two open hooks to change which position and item count decide the edges.
 */
package com.vallenor.library.features.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.area.AbstractStylableFeedArea
import com.vallenor.library.util.ThemeHelper

open class StyleableGridItemDecoration internal constructor(private val area: AbstractStylableFeedArea<*, *>) :
	RecyclerView.ItemDecoration() {

	/**
	 * Returns the adapter position from the view's layout params; the even/odd and first-row
	 * checks use it directly as the grid index.
	 */
	protected open fun getItemPosition(view: View, parent: RecyclerView?, state: RecyclerView.State?): Int {
		val lp = view.layoutParams as RecyclerView.LayoutParams
		return lp.absoluteAdapterPosition
	}

	/**
	 * Throws if no adapter is attached; the count decides which positions form the last row.
	 */
	protected open fun getAdapterItemCount(view: View?, parent: RecyclerView, state: RecyclerView.State?): Int {
		return parent.adapter!!.itemCount
	}

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		val position = getItemPosition(view, parent, state)
		val itemCount = getAdapterItemCount(view, parent, state).toLong()
		val gContentMarginDP = area.margin.toFloat()
		val hasShadow = area.isShowTextDropShadow
		val elevations = StylableGridItemHolder.getElevations(area)
		val elevation = if (hasShadow) elevations[1] else 0f
		val elevationSpacingDP = if (hasShadow) elevations[1] * 1.5f else 0f
		// Example: margin 8 and second elevation 2 give max(6, 8) = 8 dp total and 4 dp half. With
		// the shadow shown, horizontal is 6 dp outer and 2 dp inner, and vertical is 5 dp outer
		// and 1 dp inner.
		val columnTotalPadding = (elevations[1] * 1.5f * 2.0f).coerceAtLeast(gContentMarginDP)
		val columnHalfPadding = columnTotalPadding / 2
		val outerHorizontalPadding = ThemeHelper.dipToPixels(columnTotalPadding - elevation)
		val innerHorizontalPadding = ThemeHelper.dipToPixels(columnHalfPadding - elevation)
		val outerVerticalPadding = ThemeHelper.dipToPixels(columnTotalPadding - elevationSpacingDP)
		val innerVerticalPadding = ThemeHelper.dipToPixels(columnHalfPadding - elevationSpacingDP)
		// Two-column grid: even positions are in the left column, odd ones in the right column
		val left: Int
		val right: Int
		if (position % 2 == 0) {
			left = outerHorizontalPadding.toInt()
			right = innerHorizontalPadding.toInt()
		} else {
			left = innerHorizontalPadding.toInt()
			right = outerHorizontalPadding.toInt()
		}
		// Positions 0 and 1 make up the first row and get the outer top padding.
		val top = if (position < 2) outerVerticalPadding.toInt() else innerVerticalPadding.toInt()
		// The last row is positions 4 and 5 when there are 6 items, but only position 4 when there
		// are 5.
		val bottom = if (if (itemCount % 2 == 0L) position >= itemCount - 2 else position >= itemCount - 1) outerVerticalPadding.toInt() else innerVerticalPadding.toInt()
		outRect.set(left, top, right, bottom)
	}

	companion object {

		private val TAG = StyleableGridItemDecoration::class.java.simpleName
		private const val DEBUG = false
	}
}
