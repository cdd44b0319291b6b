/*
 * Text label that draws in the digital_number font, centered, on the background_7seg drawable, and
 * takes its initial text from the x_text XML attribute.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.tormerex.app.R

class XLabel7Seg @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        typeface = ResourcesCompat.getFont(context, R.font.digital_number)

        gravity = Gravity.CENTER

        background = ContextCompat.getDrawable(context, R.drawable.background_7seg)

        // This reapplies the font just loaded, with normal style.
        setTypeface(typeface, Typeface.NORMAL)

        // Only XML inflation supplies attrs. A missing x_text sets empty text, and the TypedArray
        // is recycled once it has been read.
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)
            text = ta.getString(R.styleable.XAttributes_x_text) ?: ""
            ta.recycle()
        }
    }
}
