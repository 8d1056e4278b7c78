/*
 * Icon pairs a kind with an integer code: for IMAGE the code is a drawable resource id, and for
 * the font kinds it is a Unicode code point drawn with a lazily loaded typeface. decode builds an
 * Icon from a text descriptor: "cl:" names look up bundled drawables, and "gi:" or "fa:" pick a
 * font with the rest read as hex. getDrawable combines an Icon with a SIZE preset, shrinking the
 * glyph until its measured width fits the box. SIZE presets are converted to pixels once, when the
 * enum is initialized, using the application instance's resources. Parceling writes the type and
 * then the code, and the Parcel constructor reads them back in that same order.
 */
package com.vallenor.library.model

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.util.ColorUtil
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.TextDrawable
import java.util.Locale

class Icon(val type: TYPE, val code: Int) : Parcelable {

    /**
     * Each constant may carry a font resource; 0 means none, so NONE and IMAGE never produce a
     * typeface.
     */
    enum class TYPE(private val fontRes: Int = 0) {

        NONE,
        IMAGE,
        FONTAWESOME_FONT(R.font.fontawesome_webfont),
        GLYPHICONS_FONT(R.font.glyphicons_regular);


        /**
         * Cached per constant after the first successful load and shared by every Icon of that
         * type.
         */
        private var typeface: Typeface? = null

        /**
         * Loads on first call. If getFont yields null, the cache stays null and the next call
         * tries again; getDrawable treats a null typeface as no drawable.
         */
        fun getTypeface(): Typeface? {
            if (typeface == null && fontRes != 0) {
                typeface = ResourcesCompat.getFont(LibApplication.getInstance(), fontRes)
            }
            return typeface
        }
    }

    /**
     * Each preset pairs a glyph text size (float pixels) with a square box edge (int pixels) that
     * the glyph must fit inside.
     */
    enum class SIZE {

        NEWSFEED_ACTION_MENU(26f, 30f),
        ACTION_MENU(20f, 24f),
        FLOAT_ACTION_BUTTON(24f, 24f),
        DRAWER_ITEM(R.dimen.fragment_drawer_glyph_fontawesome_text_size, 29f),
        MENU_ITEM(R.dimen.fragment_more_glyph_fontawesome_text_size, 35f),
        MORE_ITEM(R.dimen.fragment_drawer_glyph_fontawesome_text_size, 29f),
        ABOUT_US_BUTTON(R.dimen.fragment_about_us_glyph_image_size),
        PLAYER_BUTTON(R.dimen.fragment_player_glyph_image_size),
        PRAYERWALL_ICON(R.dimen.fragment_home_glyph_fontawesome_text_size),
        ALERT_READ(12f, 20f),
        PAYWALL_COMMENT(40f, 50f),
        ACTIVITY_ICON( 14f, 14f),
        PAGELAYOUT_LISTVIEW(35f, 45f),

        PAGELAYOUT_STACKED_HALF(R.dimen.pagelayout_stacked_icon_half_icon_glyph,
                                R.dimen.pagelayout_stacked_icon_half_icon_box),
        PAGELAYOUT_STACKED_FULL(R.dimen.pagelayout_stacked_icon_full_icon_glyph,
                                R.dimen.pagelayout_stacked_icon_full_icon_box),
        PAGELAYOUT_STACKED_THIRD(R.dimen.pagelayout_stacked_icon_third_icon_glyph,
                                 R.dimen.pagelayout_stacked_icon_third_icon_box),
        PAGELAYOUT_STACKED_FEATURE(R.dimen.pagelayout_stacked_icon_featured_icon_glyph,
                                   R.dimen.pagelayout_stacked_icon_featured_icon_box),
        EVENT_CALENDAR(R.dimen.event_detail_logo_width);


        val glyphSize: Float
        val boxSize: Int


        /**
         * Both values are dip and go through ThemeHelper; the box is truncated, so 20.7px becomes
         * 20.
         */
        constructor(glyphSizeDip: Float, boxSizeDip: Float) {
            glyphSize = ThemeHelper.dipToPixels(glyphSizeDip)
            boxSize = ThemeHelper.dipToPixels(boxSizeDip).toInt()
        }

        /**
         * The box is the glyph size truncated, so the glyph's text size sets the box's edge.
         */
        constructor(@DimenRes glyphSizeRes: Int) {
            glyphSize = glyphDimen(glyphSizeRes)
            boxSize = glyphSize.toInt()
        }

        constructor(@DimenRes glyphSizeRes: Int, boxSizeDip: Float) {
            glyphSize = glyphDimen(glyphSizeRes)
            boxSize = ThemeHelper.dipToPixels(boxSizeDip).toInt()
        }

        /**
         * The glyph uses getDimension (float) while the box uses getDimensionPixelSize, which
         * rounds to whole pixels.
         */
        constructor(@DimenRes glyphSizeRes: Int, @DimenRes boxSizeRes: Int) {
            glyphSize = glyphDimen(glyphSizeRes)
            boxSize = boxDimen(boxSizeRes)
        }

    }


/*--- Protected Constructors -------------------------------------------------------------------*/

    protected constructor(parcel: Parcel) : this(
        parcel.readSerializable() as TYPE,
        parcel.readInt())


/*--- Methods ----------------------------------------------------------------------------------*/

    override fun describeContents(): Int {
        // The parcel holds only a serializable enum and an int, so no special content flags apply.
        return 0
    }

    /**
     * A transparent background is later replaced by white.
     */
    fun getDrawable(size: SIZE): Drawable? = getDrawable(size, Color.TRANSPARENT)

    /**
     * For IMAGE, size and backgroundColor are ignored and the resource is returned as is.
     */
    fun getDrawable(size: SIZE, backgroundColor: Int): Drawable? {

        val context: Context = LibApplication.getInstance()

        return when (type) {

            TYPE.IMAGE -> ContextCompat.getDrawable(context, code)

            else -> {
                // NONE, or a font that fails to load, ends here with null.
                val typeface = type.getTypeface() ?: return null
                // toChars yields a surrogate pair for code points above the Basic Multilingual
                // Plane, so the glyph may be two chars long.
                val glyph = String(Character.toChars(code))
                val boxSize = size.boxSize
                var glyphSize = size.glyphSize
                // Only the width is tested against the box; the height is not measured here.
                var bounds = TextDrawable.getTextBounds(typeface, glyph, glyphSize)

                // Shrink the glyph until it fits inside the box
                while (bounds.width() > boxSize) {
                    // Steps down one pixel at a time. Example: box 24 with glyph 24 measuring 26
                    // wide goes to 23, then 22, stopping at the first size whose width is 24 or
                    // less.
                    glyphSize--
                    bounds = TextDrawable.getTextBounds(typeface, glyph, glyphSize)
                }

                // Color.TRANSPARENT maps to white; any other color passes through unchanged.
                return TextDrawable(glyph, glyphSize, boxSize, typeface,
                    if (backgroundColor != Color.TRANSPARENT) backgroundColor else Color.WHITE)
            }
        }

    }

    /**
     * The result of getDrawable is forced non-null, so this throws for a NONE icon or a font that
     * cannot load.
     */
    fun setAsMenuIcon(church: Church, menuItem: MenuItem) {
        val drawable = getDrawable(SIZE.ACTION_MENU)
        drawable!!.colorFilter = church.navBarComplementaryColorFilter
        menuItem.icon = drawable
    }

    /**
     * A dark nav bar gets the nav bar color filter; a light one gets the complementary filter.
     */
    fun setAsSubMenuIcon(church: Church, menuItem: MenuItem) {
        val drawable = getDrawable(SIZE.ACTION_MENU)
        val hasDarkColor = ColorUtil.isDarkColor(church.navBarColor)
        drawable!!.colorFilter =
            if (hasDarkColor) church.navBarColorFilter else church.navBarComplementaryColorFilter
        menuItem.icon = drawable
    }

    /**
     * Order must match the Parcel constructor: the serialized type first, then the code.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(type)
        dest.writeInt(code)
    }


/*--- Static Members----------------------------------------------------------------------------*/

    companion object {

        private val TAG: String = Icon::class.java.simpleName
        private const val DEBUG = false

        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
         * up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Icon> = object : Parcelable.Creator<Icon> {

            override fun createFromParcel(parcel: Parcel) = Icon(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Icon?>(size)
        }

        /**
         * Resolves against the application's resources, not an activity theme.
         */
        private fun glyphDimen(res: Int): Float {
            return LibApplication.getInstance().resources.getDimension(res)
        }

        private fun boxDimen(res: Int): Int {
            return LibApplication.getInstance().resources.getDimensionPixelSize(res)
        }


        /**
         * Keys include the "cl:" prefix and are matched exactly, so case and spelling must agree
         * with the descriptor.
         */
        private val imageIconsResources: Map<String, Int> = mapOf(

            "cl:home" to R.drawable.ic_more_home,
            "cl:calendar" to R.drawable.ic_more_calendar,
            "cl:microphone" to R.drawable.ic_more_microphone,
            "cl:chat-with-cross" to R.drawable.ic_more_chat_with_cross,
            "cl:new-window" to R.drawable.ic_more_new_window,
            "cl:heart" to R.drawable.ic_more_heart,
            "cl:circle-info" to R.drawable.ic_more_circle_info,
            "cl:pencil" to R.drawable.ic_more_pencil,

            "cl:tv" to R.drawable.ic_more_tv,

            "cl:camera" to R.drawable.ic_more_camera,
            "cl:facebook" to R.drawable.ic_more_facebook,
            "cl:twitter" to R.drawable.ic_more_twitter,
            "cl:bible" to R.drawable.ic_more_bible,
            "cl:search" to R.drawable.ic_more_search,
            "cl:alerts" to R.drawable.ic_more_alerts,
            "cl:ellipsis" to R.drawable.ic_more_ellipsis,
            "cl:about" to R.drawable.ic_more_about,

            "cl:events2" to R.drawable.ic_more_events2,

            "cl:headphones" to R.drawable.ic_more_headphones,
            "cl:instagram" to R.drawable.ic_more_instagram,

            "cl:livestream2" to R.drawable.ic_more_livestream2,

            "cl:note" to R.drawable.ic_more_note,
            "cl:announce" to R.drawable.ic_more_announce,
            "cl:google" to R.drawable.ic_more_google,
            "cl:info" to R.drawable.ic_more_info,

            "cl:livestream1" to R.drawable.ic_more_livestream1,
            "cl:music" to R.drawable.ic_more_music,
            "cl:pinterest" to R.drawable.ic_more_pinterest
        )


        /**
         * Returns null for blank input and for any descriptor that fails to parse.
         */
        @JvmStatic
        fun decode(iconDesc: String): Icon? {
            try {

                if (!iconDesc.isBlank()) {

                    if (iconDesc.startsWith("cl:")) {
                        // An unknown "cl:" name gives null from the map, and the forced non-null
                        // throws; the catch below turns that into a null result.
                        return Icon(TYPE.IMAGE, imageIconsResources[iconDesc]!!)
                    }

                    // A prefix other than "gi:" or "fa:" still parses the code, but the resulting
                    // NONE icon draws nothing.
                    var iconType = TYPE.NONE

                    if (iconDesc.startsWith("gi:")) {
                        iconType = TYPE.GLYPHICONS_FONT
                    } else if (iconDesc.startsWith("fa:")) {
                        iconType = TYPE.FONTAWESOME_FONT
                    }

                    // Skips the three-character prefix, then one optional 'u', so "fa:u1f4" and
                    // "fa:1f4" both read "1f4".
                    var i = 3
                    if (iconDesc[i] == 'u') {
                        i++
                    }

                    // Skips whitespace between the prefix and the hex digits.
                    while (Character.isWhitespace(iconDesc[i]) && i < iconDesc.length) {
                        i++
                    }

                    if (i < iconDesc.length) {
                        // The prepended "0x" makes Integer.decode read hex, so "1f4" gives 500;
                        // non-hex text throws and is caught. Locale.ROOT keeps the lowercasing
                        // independent of the device locale.
                        val charCode: Int = Integer.decode("0x" + iconDesc.substring(i).lowercase(Locale.ROOT))
                        return Icon(iconType, charCode)
                    }
                }

            } catch (e: Exception) {
                // Any failure, including indexing past the end of a short descriptor such as
                // "fa:", is logged with the descriptor and then falls through to null.
                Log.e(TAG, "decode() iconDesc: $iconDesc")
                e.printStackTrace()
            }

            return null
        }


    }


}
