/*
 * Shows one checklist line, a font icon marking its state next to a text. The layout is inflated
 * in init, so the icon and text fields are ready before either setter runs; each setter replaces
 * both the icon and the text, so the last call decides what the row shows.
 */
package com.tormerex.app.ui.view.deliveryRequest

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tormerex.app.R
import com.tormerex.app.ui.view.XFontIcon

class View_XCheckBox_Row @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val xFontState: XFontIcon
    private val textViewContent: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xchecklist_row, this, true)

        xFontState = findViewById(R.id.xFontState)
        textViewContent = findViewById(R.id.textViewContent)
        // Forces right-to-left order whatever the device locale is.
        layoutDirection = LAYOUT_DIRECTION_RTL
    }

    fun setCheckedItem(content: String){
        xFontState.setIcon(context.getString(R.string.font_icon_circle_checked))
        xFontState.setIconColor(context.getColor(R.color.green))
        textViewContent.setText(content)
    }

    fun setUnCheckedItem(content: String){
        xFontState.setIcon(context.getString(R.string.font_icon_circle_warning))
        xFontState.setIconColor(context.getColor(R.color.darkred))
        textViewContent.setText(content)
    }
}
