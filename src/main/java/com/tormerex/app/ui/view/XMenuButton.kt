/*
 * A tappable menu tile with an icon and a text, filled from XML attributes, that shrinks slightly
 * while pressed. The constructor inflates the tile's layout into itself and sets the text and icon
 * from attributes. setText and setIcon change them afterwards.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tormerex.app.R

class XMenuButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val textView: TextView
    private val cardView: View

    init {
        // inflate layout
        LayoutInflater.from(context).inflate(R.layout.view_xmenu_button, this, true)

        // These ids must exist in the inflated layout, or building the view fails.
        cardView = findViewById(R.id.cardRoot)
        imageView = findViewById(R.id.iconView)
        textView = findViewById(R.id.textView)


        this.clipChildren = false   // فرزند نباید محدود بشه
        this.clipToPadding = false  // اگر padding داشتید

        // خواندن attr های سفارشی
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)

            textView.text = a.getString(R.styleable.XAttributes_x_text) ?: ""
            // Without x_icon the launcher foreground image is used; with no attributes at all the
            // icon stays as the layout has it.
            imageView.setImageResource(
                a.getResourceId(
                    R.styleable.XAttributes_x_icon,
                    R.mipmap.ic_launcher_foreground
                )
            )

            a.recycle()
        }

        // افکت لمس و کلیک
        isClickable = true
        isFocusable = true
        // The view scales to 95 percent over 100 ms on press and back on release or cancel.
        // Returning false leaves the touch unconsumed, so the view's normal touch handling and
        // clicks still run.
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                    .start()

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                }
            }
            false
        }
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setIcon(resId: Int) {
        imageView.setImageResource(resId)
    }
}
