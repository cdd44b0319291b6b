/*
 * Status row that shows a label/value pair inside a right-to-left horizontal LinearLayout and
 * styles it. XML attributes are read once in init; afterwards setColor and setSize change the text
 * colors, background or text sizes and request a new layout. The nested enums turn stored integers
 * into those styles.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tormerex.app.R

class XFieldStatus @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val tvLabel: TextView
    private val tvValue: TextView
    private val tvContainer: ViewGroup

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_xfield_status, this, true)
        orientation = HORIZONTAL
        layoutDirection=LAYOUT_DIRECTION_RTL
        tvLabel = findViewById(R.id.tvLabel)
        tvValue = findViewById(R.id.tvValue)
        tvContainer = findViewById(R.id.container)



        // Built from code without attributes, the row gets no label, text, color or size here, and
        // the setters must be used.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XAttributes, 0, 0)

            val label = typedArray.getString(R.styleable.XAttributes_x_label) ?: ""
            val text = typedArray.getString(R.styleable.XAttributes_x_text) ?: ""
            // A missing color attribute reads as 0, which fromInt maps to GREEN. The WHITE
            // fallback applies only to integers no entry matches, such as 1.
            val color = typedArray.getInt(R.styleable.XAttributes_x_custom_color, 0)
            // In the same way, a missing size reads as 0 and becomes SMALL. MEDIUM is used only
            // for unmatched values such as 4.
            val size = typedArray.getInt(R.styleable.XAttributes_x_custom_size, 0)

            setLabel(label)
            setText(text)
            setSize(Size.fromInt(size) ?: Size.MEDIUM)
            setColor(Color.fromInt(color) ?: Color.WHITE)

            typedArray.recycle()
        }
    }

    fun setLabel(text: String) {
        tvLabel.text = text
    }

    fun setText(text: String) {
        tvValue.text = text
    }

    enum class Color(val value: Int) {
        GREEN(0), GRAY(5), WHITE(3);

        companion object {
            /**
             * Looks up by the stored value, not by ordinal: 5 gives GRAY, 3 gives WHITE, and any
             * other value gives null.
             */
            fun fromInt(value: Int) = values().firstOrNull { it.value == value }
        }
    }

    /**
     * Each branch sets both text colors and the container background, so a later call fully
     * replaces an earlier one.
     */
    fun setColor(color: Color) {
        when (color) {
            Color.GREEN -> {
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
                tvValue.setTextColor(ContextCompat.getColor(context, R.color.green))
                tvContainer.setBackgroundResource(R.drawable.background_field_green)
            }

            Color.GRAY -> {
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
                tvValue.setTextColor(ContextCompat.getColor(context, R.color.red))
                tvContainer.setBackgroundResource(R.drawable.background_field_gray)
            }

            Color.WHITE -> {
                tvLabel.setTextColor(ContextCompat.getColor(context, R.color.gray))
                tvValue.setTextColor(ContextCompat.getColor(context, R.color.darkgray))
                tvContainer.setBackgroundResource(R.drawable.background_field_white)
            }
        }
        requestLayout()
    }

    enum class Size(val value: Int) {
        SMALL(0), MEDIUM(1), LARGE(2), TINY(3);

        companion object {
            fun fromInt(value: Int) = values().firstOrNull { it.value == value }
        }
    }

    /**
     * The textSize property uses sp. In every case the value text is 2sp larger than the label;
     * for example, MEDIUM gives 10 and 12.
     */
    fun setSize(size: Size) {
        when (size) {
            Size.TINY -> {
                tvLabel.textSize = 6.0f
                tvValue.textSize = 8.0f
            }

            Size.SMALL -> {
                tvLabel.textSize = 8.0f
                tvValue.textSize = 10.0f
            }

            Size.MEDIUM -> {
                tvLabel.textSize = 10.0f
                tvValue.textSize = 12.0f
            }

            Size.LARGE -> {
                tvLabel.textSize = 12.0f
                tvValue.textSize = 14.0f
            }
        }
        requestLayout()
    }

    private fun dpToPx(dp: Float): Float {
        val metrics = resources.displayMetrics
        return dp * metrics.density
    }
}
