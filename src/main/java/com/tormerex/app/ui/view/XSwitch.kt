/*
 * Pairs a text label with a Switch in a horizontal, right-to-left row inflated from a layout. Init
 * reads the label text and checked state from XML attributes, defaulting to "Label" and unchecked,
 * then applies default thumb and track tints. The public methods forward to the inner Switch or
 * label, and the listener wrapper passes on only the new checked state.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tormerex.app.R

class XSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val label: TextView
    private val switch: Switch

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutDirection = View.LAYOUT_DIRECTION_RTL

        LayoutInflater.from(context).inflate(R.layout.view_xswitch, this, true)

        label = findViewById(R.id.switchLabel)
        switch = findViewById(R.id.customSwitch)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.XAttributes)
            label.text = typedArray.getString(R.styleable.XAttributes_x_label) ?: "Label"
            switch.isChecked = typedArray.getBoolean(R.styleable.XAttributes_x_checked, false)
            // Recycling hands the TypedArray back for reuse, so it must not be read after this
            // line.
            typedArray.recycle()
        }

        setColors(
            ContextCompat.getColor(context, R.color.green), ContextCompat.getColor(context, R.color.gray), Color.parseColor("#A5D6A7"), Color.parseColor("#AAAAAA")
        )
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        switch.setOnCheckedChangeListener { _, isChecked -> listener(isChecked) }
    }

    fun setColors(thumbChecked: Int, thumbUnchecked: Int, trackChecked: Int, trackUnchecked: Int) {
        // A ColorStateList uses the first state set that matches. The checked set is listed first,
        // so a checked switch gets thumbChecked, and the negated entry gives thumbUnchecked in
        // every other case.
        val thumbTint = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)), intArrayOf(thumbChecked, thumbUnchecked))

        val trackTint = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)), intArrayOf(trackChecked, trackUnchecked))

        switch.thumbTintList = thumbTint
        switch.trackTintList = trackTint
    }

    fun setLabel(text: String) {
        label.text = text
    }

    fun isChecked(): Boolean = switch.isChecked

    fun setChecked(value: Boolean) {
        switch.isChecked = value
    }
}
