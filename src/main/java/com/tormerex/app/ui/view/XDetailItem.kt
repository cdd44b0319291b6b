/*
 * A horizontal right-to-left row that pairs a label with a value text, both settable from the XML
 * attributes x_label and x_text at construction or later through the setters.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tormerex.app.R

class XDetailItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val labelView: TextView
    private val textView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xdetail_item, this, true)
        orientation = HORIZONTAL

        labelView = findViewById(R.id.labelView)
        textView = findViewById(R.id.textView)

        layoutDirection = LAYOUT_DIRECTION_RTL

        // Attributes are read only when the view is inflated from XML; an absent attribute leaves
        // that view's text unchanged.
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(it, R.styleable.XAttributes)

            styledAttributes.getString(R.styleable.XAttributes_x_label)?.let {
                setLabel(it)
            }

            styledAttributes.getString(R.styleable.XAttributes_x_text)?.let {
                setText(it)
            }

            // Returns the TypedArray to the system once both values are read.
            styledAttributes.recycle()
        }
    }

    // Setter for the text
    fun setText(text: String) {
        textView.text = text
    }

    // Setter for the label
    fun setLabel(text: String) {
        labelView.text = text
    }
}
