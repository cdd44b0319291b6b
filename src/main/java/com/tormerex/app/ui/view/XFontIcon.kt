/*
 * Text view that draws icons as glyphs of a bundled font. The init block applies the linear_2 font
 * and centering, then reads the optional icon, color and size attributes. After that, the setters
 * change the glyph string, color, size or font independently, and Icons fetches named glyph
 * strings from resources.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.tormerex.app.R
import com.tormerex.app.utils.getDimensionSp

class XFontIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        typeface = ResourcesCompat.getFont(context, R.font.linear_2)
        gravity = Gravity.CENTER
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XAttributes, 0, 0)
            // If x_icon_color is missing, the current text color is kept.
            val color = typedArray.getColor(R.styleable.XAttributes_x_icon_color, currentTextColor)
            // The helper's result is applied in sp, the same unit setIconSize uses.
            val size = typedArray.getDimensionSp(R.styleable.XAttributes_x_icon_size, context)
            val icon = typedArray.getString(R.styleable.XAttributes_x_icon) ?: ""
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
            setIcon(icon)

            typedArray.recycle()
        }
    }

    fun setIcon(icon: String) {
        text = icon
    }

    fun setIconColor(color: Int) {
        setTextColor(color)
    }

    fun setIconFontFamily(fontFamily: String) {
        // "1" selects linear_2, the same font set in init, and "2" selects linear_1. Every other
        // string, including an empty one, selects linear_3.
        when (fontFamily) {
                "1" -> typeface = ResourcesCompat.getFont(context,R.font.linear_2)
                "2" -> typeface = ResourcesCompat.getFont(context,R.font.linear_1)
                else -> typeface = ResourcesCompat.getFont(context,R.font.linear_3)
            }
    }

    fun setIconSize(sp: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
    }

    object Icons {
        /**
         * Each helper reads through the given context, so the string follows that context's
         * resources and configuration.
         */
        fun ICON_PEYK(context: Context) = context.getString(R.string.font_icon_peyk)

        fun ICON_TAXI(context: Context): String {
            return context.getString(R.string.font_icon_taxi)
        }

        fun ICON_VANET(context: Context): String {
            return context.getString(R.string.font_icon_vanet)
        }

        fun ICON_POST(context: Context): String {
            return context.getString(R.string.font_icon_post)
        }

        fun ICON_HAND_TO_HAND(context: Context): String {
            return context.getString(R.string.font_icon_hand_to_hand)
        }
    }
}
