/*
 * Inflates view_header into this vertical LinearLayout and reads the title and the back and logo
 * flags from XML attributes. It forwards back-button taps to whatever listener
 * setOnBackClickListener last stored.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormerex.app.R

/**
 * Screen header: back button, title and logo. x_show_back and x_show_logo default to true.
 */
class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val btnBack: XFontIcon
    private val tvTitle: TextView
    private val imgLogo: ImageView

    /**
     * Read only at tap time, so a listener set or replaced after inflation takes effect on the
     * next tap.
     */
    private var onBackClick: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        // attachToRoot true places the layout's views inside this view, so the findViewById calls
        // below must run after this line.
        LayoutInflater.from(context).inflate(R.layout.view_header, this, true)

        btnBack = findViewById(R.id.btnBack)
        tvTitle = findViewById(R.id.tvTitle)
        imgLogo = findViewById(R.id.imgLogo)

        // Built from code with no attrs, the title and visibilities stay as the layout defines
        // them.
        attrs?.let {
            val arr = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)
            tvTitle.text = arr.getString(R.styleable.XAttributes_x_title) ?: ""
            btnBack.visibility = if (arr.getBoolean(R.styleable.XAttributes_x_show_back, true)) VISIBLE else GONE
            imgLogo.visibility = if (arr.getBoolean(R.styleable.XAttributes_x_show_logo, true)) VISIBLE else GONE
            // The typed array is recycled once all three attributes are read, and nothing reads it
            // afterwards.
            arr.recycle()
        }

        // Without a listener the back button does nothing.
        btnBack.setOnClickListener {
            onBackClick?.invoke()
        }
    }

    fun setOnBackClickListener(listener: () -> Unit) {
        onBackClick = listener
    }
}
