/*
 * Composite view that shows the parts of a car plate (left code, letter, number, region and a
 * caption) in separate TextViews inflated from a layout. The numeric parts pass through fmt, which
 * converts digits to Persian or Latin form according to usePersianDigits. The letter and caption
 * are shown exactly as given. Because switching the digit mode re-formats the texts already on
 * screen, setPlate and setUsePersianDigits can be called in either order.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.tormerex.app.R

/**
 * مثل پلاک ماشین‌های ایران.
 *
 * نمونهٔ API:
 *   setPlate(leftCode="۱۲", letter="ید", number="۴۵۶", region="۳۴")
 */
class XIranPlateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // params
    private var usePersianDigits: Boolean = true

    // view
    private val root: ConstraintLayout
    private val blueBand: FrameLayout
    private val tvLeftCode: TextView
    private val tvLetter: TextView
    private val tvNumber: TextView
    private val tvIran: TextView
    private val tvRegion: TextView
    // ***************************************************************

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xcarplate, this, true)
        // view
        root = findViewById(R.id.root)
        blueBand = findViewById(R.id.blueBand)
        tvLeftCode = findViewById(R.id.tvLeftCode)
        tvLetter = findViewById(R.id.tvLetter)
        tvNumber = findViewById(R.id.tvNumber)
        tvIran = findViewById(R.id.tvIran)
        tvRegion = findViewById(R.id.tvRegion)

        // The blue band starts visible, whatever the layout itself declares.
        setBlueBandVisible(true)
    }

    fun setPlate(
        leftCode: String, letter: String, number: String, region: String, iranText: String = "ایران"
    ) {
        tvLeftCode.text = fmt(leftCode)
        tvLetter.text = letter
        tvNumber.text = fmt(number)
        tvRegion.text = fmt(region)
        tvIran.text = iranText
    }

    fun setBlueBandVisible(visible: Boolean) {
        blueBand.isVisible = visible
    }

    /**
     * This re-reads the displayed texts and converts them, so values already set switch script
     * without calling setPlate again. The letter and caption are left unchanged.
     */
    fun setUsePersianDigits(enabled: Boolean) {
        usePersianDigits = enabled
        tvLeftCode.text = fmt(tvLeftCode.text?.toString().orEmpty())
        tvNumber.text = fmt(tvNumber.text?.toString().orEmpty())
        tvRegion.text = fmt(tvRegion.text?.toString().orEmpty())
    }

    /**
     * Each direction converts only the other script's digits and keeps every other character. For
     * example, with Persian on, "34" becomes "۳۴" and "۳۴" stays as it is.
     */
    private fun fmt(src: String): String =
        if (usePersianDigits) toPersianDigits(src) else toLatinDigits(src)

    private fun toPersianDigits(s: String): String {
        val persian = "۰۱۲۳۴۵۶۷۸۹".toCharArray()
        // Subtracting '0' gives an index from 0 to 9 into the Persian digits, so '5' maps to index
        // 5, which is '۵'.
        return s.map { if (it in '0'..'9') persian[it - '0'] else it }.joinToString("")
    }

    private fun toLatinDigits(s: String): String {
        val persian = "۰۱۲۳۴۵۶۷۸۹"
        return s.map { ch ->
            val idx = persian.indexOf(ch)
            if (idx >= 0) ('0' + idx) else ch
        }.joinToString("")
    }
}
