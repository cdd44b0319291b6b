/*
 * Shows a delivery's payment block. Update hides the whole view for draft steps, or when the
 * payment or its type is missing. Otherwise it shows the payment status text, the price with
 * thousand separators, and a green or warning style chosen by whether the payment is paid. The
 * title and amount can also be set directly.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.utils.GeneralUtil

class XDeliveryPrice @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val tvTitle: TextView
    private val tvStatus: XLabelStatus
    private val tvAmount: TextView
    private val ivDollar: XFontIcon

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setStatus(status: String) {

    }

    /**
     * Puts the unit after a single space; the default unit is the same one update appends.
     */
    fun setAmount(amount: String, unit: String = "ریال") {
        tvAmount.text = "$amount $unit"
    }

    fun setDollarIcon(resId: Int) {
    }

    init {

        inflate(context, R.layout.view_xdelivery_price, this)

        tvTitle = findViewById(R.id.tvTitle)
        tvStatus = findViewById(R.id.tvStatus)
        tvAmount = findViewById(R.id.tvAmount)
        ivDollar = findViewById(R.id.ivDollar)

        clipChildren = false
        clipToPadding = false
    }

    fun update(data: Delivery2DTO) {

        val stepID = data.step?.id

        // Draft deliveries never show this block, whatever their payment data.
        if (stepID == "draft") {
            visibility = GONE
            return
        }

        if (data.payment == null || data.payment?.type.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        tvStatus.setText(data.payment?.status ?: "-")
        // A missing price shows as 0; for example, 1500000 is formatted by GeneralUtil with
        // thousand separators before the unit is appended.
        val price = data.payment?.price ?: 0
        tvAmount.text = GeneralUtil.numberToStringThousandSeparator(price) + " ریال"

        if ((data.payment != null) && (data.payment?.paid)!!) {
            tvStatus.setStyle("green")
        } else {
            tvStatus.setStyle("warning")
        }
    }
}
