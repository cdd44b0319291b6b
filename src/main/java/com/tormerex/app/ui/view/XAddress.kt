/*
 * Shows one address row made of an icon and the address text, plus a detailed address block for
 * some service types. The icon, its color and the text size can come from XML attributes read in
 * init. setAddress fills the text and decides whether the detailed block appears, and the
 * remaining setters restyle the row at runtime.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tormerex.app.R
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.utils.getDimensionSp

class XAddress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val icon: XFontIcon
    private val tvAddress: TextView
    private val xAddressComplete: XAddressComplete

    init {
        orientation = HORIZONTAL
        layoutDirection = LAYOUT_DIRECTION_RTL
        gravity = android.view.Gravity.CENTER_VERTICAL

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_xaddress, this, true)

        icon = findViewById(R.id.iconAddress)
        tvAddress = findViewById(R.id.tvAddress)
        xAddressComplete = findViewById(R.id.xAddressComplete)

        // The detailed block stays hidden until setAddress is called with a supported service
        // type.
        xAddressComplete.visibility = View.GONE;

        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)
            // A missing x_icon attribute yields an empty string, which is still passed to setIcon
            // below.
            val iconType = a.getString(R.styleable.XAttributes_x_icon).orEmpty()
            if (a.hasValue(R.styleable.XAttributes_x_icon_color)) {
                icon.setIconColor(a.getColor(R.styleable.XAttributes_x_icon_color, 0))
            }
            if (a.hasValue(R.styleable.XAttributes_x_size)) {
                setSize(a.getDimensionSp(R.styleable.XAttributes_x_size, context))
            }
            setIcon(iconType)
            a.recycle()
        }
    }

    fun setAddress(text: String, address: Address2DTO, serviceType : String, preText : String) {
        // The text passed in (main address or the caller's fallback) stands in when the
        // address has no full form.
        tvAddress.text = address.address ?: text
        // Only the exact strings peyk2 and vanet2 show the detailed block. Any other value hides
        // it and leaves preText unused.
        val canShowAddressComplete = serviceType == "peyk2" || serviceType == "vanet2";

        if(!canShowAddressComplete){
            xAddressComplete.visibility = View.GONE;
            return;
        }

        xAddressComplete.visibility = View.VISIBLE
        xAddressComplete.setAddress(address, preText);
    }

    fun setAddressMultiLine(multiLine : Boolean) {
        tvAddress.isSingleLine = !multiLine
        // Multi-line mode also draws the text in synthetic bold and turns off ellipsizing.
        // Single-line mode cuts long text with a trailing ellipsis.
        tvAddress.paint.isFakeBoldText = multiLine
        if(multiLine){
            tvAddress.ellipsize = null
        }else{
            tvAddress.ellipsize = TextUtils.TruncateAt.END
        }
    }
    fun setSize(size: Float) {
        tvAddress.textSize = size
        // The icon is kept 5 larger than the text, so setSize(14f) gives text size 14 and icon
        // size 19.
        icon.setIconSize(size + 5)
    }
    fun setIconRed() {
        // Each color setter pairs an icon color with a different text color resource, here red
        // with darkred.
        icon.setIconColor(ContextCompat.getColor(context, R.color.red))
        tvAddress.setTextColor(ContextCompat.getColor(context, R.color.darkred))
    }
    fun setIconGreen() {
        icon.setIconColor(ContextCompat.getColor(context, R.color.green))
        tvAddress.setTextColor(ContextCompat.getColor(context, R.color.darkgreen))
    }
    fun setIcon(iconType: String) {
        icon.setIcon(iconType)
    }
}
