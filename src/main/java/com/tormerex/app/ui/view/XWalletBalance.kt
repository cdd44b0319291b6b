/*
 * Shows a single text value inside a rounded, flat card laid out right to left. Init inflates the
 * layout into the card and reads the optional x_text attribute, which defaults to an empty string.
 * setText replaces the value later.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.tormerex.app.R

class XWalletBalance @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    private val container: LinearLayout
    private val labelText: TextView
    private var expanded = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xwallet_balance, this, true)

        container = findViewById(R.id.container)
        labelText = findViewById(R.id.textValue)
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        // A radius of 100 px with no elevation gives a pill shape, with no card shadow, on views
        // up to 200 px tall.
        radius = 100f
        cardElevation = 0f

        clipToPadding = false
        clipChildren = false

        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.XAttributes)
            setText(a.getString(R.styleable.XAttributes_x_text) ?: "")
            a.recycle()
        }
    }

    fun setText(text: String) {
        labelText.text = text
    }
}
