/*
 * Draws a string in the given typeface, size and colour, centred in the drawable's bounds, and
 * reports boxSize as both intrinsic dimensions.
 */
package com.vallenor.library.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A font glyph in the given colour, centred in a square box of boxSize pixels.
 */
class TextDrawable(
    private val text: String,
    textSize: Float,
    private val boxSize: Int,
    typeface: Typeface,
    color: Int
) : Drawable() {

    /**
     * With CENTER alignment, the x given to drawText is the middle of the text.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.typeface = typeface
        this.textSize = textSize
        this.color = color
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        val box = bounds
        val textBounds = getTextBounds(paint.typeface, text, paint.textSize)
        // Text is drawn from its baseline. Subtracting the glyph bounds' centre moves the ink onto
        // the box centre. For example, bounds from -30 to 0 give a centre of -15, so the baseline
        // sits 15 px below the middle.
        canvas.drawText(text, box.exactCenterX(), box.exactCenterY() - textBounds.exactCenterY(), paint)
    }

    override fun getIntrinsicWidth() = boxSize

    override fun getIntrinsicHeight() = boxSize

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        /**
         * Measures with a new Paint holding only typeface and size, and draw calls it on each
         * frame.
         */
        fun getTextBounds(typeface: Typeface, text: String, textSize: Float): Rect {
            val paint = Paint()
            paint.typeface = typeface
            paint.textSize = textSize
            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)
            return bounds
        }
    }
}
