/*
 * Builds a row of single-digit number boxes for entering a PIN, created once in init from the
 * x_length attribute, which defaults to 4. Each box moves focus forward after a digit is typed and
 * back on delete in an empty box. Every typed digit also checks whether all boxes are full, and if
 * so the joined digits go to onPinComplete. getPin reads the boxes at any time, and clearPin
 * empties them and returns focus to the first.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.tormerex.app.R

class XPinDigit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read only in init before createEditTexts, so changing it afterwards does not change the
     * number of boxes.
     */
    private var length: Int = 4
    private val editTexts: MutableList<EditText> = mutableListOf()

    var onPinComplete: ((String) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.XAttributes, 0, 0)
            length = typedArray.getInt(R.styleable.XAttributes_x_length, 4)
            typedArray.recycle()
        }

        createEditTexts()
    }

    private fun createEditTexts() {
        for (i in 0 until length) {
            val editText = EditText(context).apply {
                // 每个输入框大小
                textSize = 18f
                val textSizePx = spToPx(context, 18f)
                // Box size derives from the 18sp text size in pixels: at a scale of 2, 18sp is
                // 36px, which gives a 72 by 108 box and an 18px end margin.
                layoutParams = LayoutParams(textSizePx * 2, textSizePx * 3).apply {
                    // The last box gets no end margin, so spacing sits only between boxes.
                    if (i < length - 1) {
                        marginEnd = textSizePx / 2
                    }
                }

                this.gravity = Gravity.CENTER
                setTypeface(typeface, Typeface.BOLD)
                inputType = InputType.TYPE_CLASS_NUMBER
                filters = arrayOf(InputFilter.LengthFilter(1)) // 每格只准输入一个字
                background = ContextCompat.getDrawable(context, R.drawable.background_pin_digit)

                // With the one-character filter, selecting everything on focus lets a new digit
                // replace the old one instead of being rejected.
                setSelectAllOnFocus(true)
                // 添加 TextWatcher
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    // The one-character filter means a length of 1 is a freshly entered digit.
                    // Focus moves to the next box, and once every box holds a digit all boxes
                    // joined go to the callback, e.g. "1234" for length 4.
                    override fun afterTextChanged(s: Editable?) {
                        // 如果当前字符数为1，跳到下一个
                        if (s?.length == 1 ) {
                            // The last box has no next box, so focus stays there.
                            if(i < editTexts.size - 1) {
                                editTexts[i + 1].requestFocus()
                            }
                            // This runs on every digit typed while all boxes are full, so editing
                            // one digit of a complete PIN fires the callback again.
                            if (editTexts.all { it.length() == 1 }) {
                                // PIN complete
                                val completedPin = editTexts.joinToString("") { it.text.toString() }
                                onPinComplete?.invoke(completedPin)

                            }
                        }
                    }
                })

                // 处理退格
                setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                        // Backspace in an empty box steps back to the previous box and clears it;
                        // returning false below still lets the normal delete run in the current
                        // box.
                        if (text.isEmpty() && i > 0) {
                            editTexts[i - 1].apply {
                                requestFocus()
                                setText("")
                            }
                        }
                    }
                    false
                }
            }
            editTexts.add(editText)
            addView(editText)
        }
    }

    // 获取完整的 PIN
    fun getPin(): String {
        return editTexts.joinToString("") { it.text.toString() }
    }

    // 清空 PIN
    fun clearPin() {
        // Each box gets empty text, which the watcher ignores because its length is 0, so there is
        // no focus jump and no callback.
        editTexts.forEach { it.setText("") }
        editTexts.firstOrNull()?.requestFocus()
    }

     fun spToPx(context: Context, sp: Float): Int {
        val scaledValue = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            context.resources.displayMetrics
        )
        // The pixel value is truncated, not rounded.
        return scaledValue.toInt()
    }

    fun getDp(dp: Int): Int {
        // Uses the system display density rather than this view's context resources.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }
}
