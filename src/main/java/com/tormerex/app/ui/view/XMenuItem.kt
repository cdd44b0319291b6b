/*
 * Builds a horizontal menu row from an inflated layout, with a text label and one font icon shown
 * on either the left or the right. XML attributes set the label, the icon and its side, and the
 * disabled state once in init, and the public setters change them later. A touch listener dims the
 * row while it is pressed, and setDisabled turns off that feedback along with clicking and focus.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView

import com.tormerex.app.R

class XMenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconLeft: XFontIcon
    private val iconRight: XFontIcon
    private val textView: TextView

    private var isDisabled: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xmenu_item, this, true)

        orientation = HORIZONTAL

        iconLeft = findViewById(R.id.iconLeft)
        iconRight = findViewById(R.id.iconRight)
        textView = findViewById(R.id.text)

        isClickable = true
        isFocusable = true

        // 处理 attrs
        attrs?.let {
            // Styled attributes are read only when the view comes from XML; a view built in code
            // keeps the defaults until the setters are called.
            val ta = context.obtainStyledAttributes(it, R.styleable.XAttributes)

            ta.getString(R.styleable.XAttributes_x_label)?.let { label ->
                setText(label)
            }

            val icon = ta.getString(R.styleable.XAttributes_x_icon) ?: ""
            // Any value other than 0 puts the icon on the right.
            val iconPos = ta.getInt(R.styleable.XAttributes_x_icon_position, 0) // 0=left,其他=right

            if (icon.isNotEmpty()) {
                if (iconPos == 0) setLeftIcon(icon)
                else setRightIcon(icon)
            }

            val disabled = ta.getBoolean(R.styleable.XAttributes_x_disabled, false)
            setDisabled(disabled)

            ta.recycle()
        }

        // 点击反馈
        setOnTouchListener { v, event ->
            if (!isDisabled) {
                // Pressing drops alpha to 0.6, and lifting or cancelling restores 1; a disabled
                // row skips this and keeps the 0.4 from setDisabled.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> alpha = 0.6f
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> alpha = 1f
                }
            }
            // Returning false leaves the event unconsumed, so normal click handling still runs
            // after the alpha change.
            false
        }
    }

    // 设置文字
    fun setText(text: String) {
        textView.text = text
    }

    /**
     * Only one icon is visible at a time: showing the left one hides the right one, and
     * setRightIcon does the reverse.
     */
    fun setLeftIcon(icon: String) {
        iconLeft.setIcon(icon)
        iconLeft.visibility = VISIBLE
        iconRight.visibility = GONE
    }

    fun setRightIcon(icon: String) {
        iconRight.setIcon(icon)
        iconRight.visibility = VISIBLE
        iconLeft.visibility = GONE
    }

    fun setDisabled(disabled: Boolean) {
        isDisabled = disabled
        alpha = if (disabled) 0.4f else 1f
        isClickable = !disabled
        isFocusable = !disabled
    }
}
