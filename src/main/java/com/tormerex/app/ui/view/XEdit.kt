/*
 * A text field with a floating label: the view inflates its own layout and reads label text, label
 * background, placeholder and input type from XML attributes. On focus changes it moves the label
 * and tints the border. The label rises while the field has focus or text and drops when neither
 * holds, and setText applies the same rule for text set from code. Giving a placeholder hides the
 * label and clears the top margin of the main view.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tormerex.app.R

class XEdit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {


    private val label: TextView
    val editText: EditText
    private val border: View

    /**
     * Border tints for the unfocused and focused states, applied by updateBorderColor.
     */
    private val defaultColor = ContextCompat.getColor(context, R.color.lightgray)
    private val focusedColor = ContextCompat.getColor(context, R.color.yellow)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_xedit, this, true)
        label = view.findViewById(R.id.label)
        editText = view.findViewById(R.id.editText)
        border = view.findViewById(R.id.border)

        editText.setSingleLine(true)

        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)
            label.text = ta.getString(R.styleable.XAttributes_x_label) ?: ""
            if (ta.hasValue(R.styleable.XAttributes_x_label_background)) {
                label.setBackgroundColor(
                    ta.getColor(
                        R.styleable.XAttributes_x_label_background, Color.TRANSPARENT
                    )
                )
            }
            // With a placeholder the hint replaces the label, which becomes GONE, and the top
            // margin of the view with id main is set to 0.
            if (ta.hasValue(R.styleable.XAttributes_x_place_holder)) {
                editText.hint = ta.getString(R.styleable.XAttributes_x_place_holder)
                label.visibility = GONE
                val main = findViewById<View>(R.id.main)
                val params = main.layoutParams as? MarginLayoutParams
                params?.topMargin = 0
                main.setLayoutParams(params)
            }

            if (ta.hasValue(R.styleable.XAttributes_android_inputType)) {
                // Only read when the attribute is present, so otherwise the input type from the
                // layout stays in effect.
                editText.inputType = ta.getInt(R.styleable.XAttributes_android_inputType, InputType.TYPE_CLASS_TEXT)
            }

            ta.recycle()
        }

        label.setOnClickListener {
            editText.requestFocus()
        }

        // The label stays up after focus is lost as long as the field has text.
        editText.setOnFocusChangeListener { _, hasFocus ->
            updateLabelPosition(hasFocus || editText.text.isNotEmpty())
            updateBorderColor(hasFocus)
        }

        // Raises the label at once when the inflated field already holds text.
        if (editText.text.isNotEmpty()) updateLabelPosition(true)
    }

    private fun updateLabelPosition(up: Boolean) {
        if (up) {
            // Rises 11 dp and shrinks to 85 percent, e.g. -33 px at density 3; the lowered
            // position is +11 dp rather than 0, so the resting label sits below its layout
            // position.
            label.animate().translationY(-11f.dpToPx(context)).scaleX(0.85f).scaleY(0.85f)
                .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(200).start()
        } else {
            label.animate().translationY(11f.dpToPx(context)).scaleX(1f).scaleY(1f)
                .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(200).start()
        }
    }

    /**
     * Multiplies by the display density, e.g. 11 dp at density 2.75 gives 30.25 px.
     */
    fun Float.dpToPx(context: Context): Float {
        return this * context.resources.displayMetrics.density
    }

    private fun updateBorderColor(focused: Boolean) {
        val colorToSet = if (focused) focusedColor else defaultColor
        // Tints the border view's background drawable in place, so that view must have a
        // background.
        border.background.setTint(colorToSet)
    }

    fun setLabel(text: String){
        label.text = text
    }

    fun getText(): String {
        return editText.text.toString()
    }

    fun setText(text: String) {
        editText.setText(text)
        if (editText.text.isNotEmpty()) updateLabelPosition(true)
        else updateLabelPosition(false) // برگشت لیبل به وسط
    }
}
