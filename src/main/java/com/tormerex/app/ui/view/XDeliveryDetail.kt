/*
 * Shows a delivery's wait time and its one-way or return status in two labels. When the delivery
 * is in the run step and is not an app request, the whole view and both labels open
 * DeliveryDetailUpdateDialog for that delivery.
 */
package com.tormerex.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.dialog.DeliveryDetailUpdateDialog
import com.tormerex.app.utils.getActivity

class XDeliveryDetail @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context,
    attrs, defStyle) {

        /**
         * Inflating has to come before the property initializers below, because Kotlin runs init
         * blocks and initializers in declaration order and the findViewById calls need the
         * inflated children.
         */
        init {
            inflate(context, R.layout.view_xdelivery_detail, this)
            clipChildren = false
            clipToPadding = false
        }

        private val labelStopTime: XLabelStatus = findViewById(R.id.stopTime)
        private val labelReturn: XLabelStatus = findViewById(R.id.taxiReturn)

        @SuppressLint("ClickableViewAccessibility")
        fun update(data: Delivery2DTO) {

            // A null content or waitingTimeMin counts as 0 and gets the fixed text, while a value
            // of 15 gets the text with 15 embedded.
            labelStopTime.setText(if ((data.content?.waitingTimeMin ?: 0) <= 0) "بدون توقف" else "توقف ${data.content?.waitingTimeMin} دقیقه")
            labelReturn.setText(if (data.content?.shouldReturn == true) "رفت و برگشت" else "سرویس رفت")

            // A null appRequest still allows editing here, since only true disables it.
            if (data.step?.id != "run" || data.appRequest == true) {
                setOnClickListener(null)
                labelStopTime.setOnClickListener(null)
                labelReturn.setOnClickListener(null)
                return
            }

            setOnClickListener { DeliveryDetailUpdateDialog(getActivity(context)!!).show(data) }
            labelStopTime.setOnClickListener { DeliveryDetailUpdateDialog(getActivity(context)!!).show(data) }
            labelReturn.setOnClickListener { DeliveryDetailUpdateDialog(getActivity(context)!!).show(data) }

        }

}
