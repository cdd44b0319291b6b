/*
 * Shows a delivery's distance, stop time and fare as zero-padded meter readings. update decides
 * visibility from the delivery's step and request flag, then chooses which distance and time to
 * show. It passes those values and the fare to the three setters, which format them through
 * formatTime and formatNumber.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO

class XTaxiMeter @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val kmText: TextView
    private val waitTimeText: TextView
    private val finalPriceText: TextView

    init {
        inflate(context, R.layout.view_xtaximeter, this)
        kmText = findViewById(R.id.tvValueDistance)
        waitTimeText = findViewById(R.id.tvValueTime)
        finalPriceText = findViewById(R.id.tvValueFare)
    }

    // Set value for distance
    fun setKilometer(value: Double) {
        // Truncates to a whole number and pads to four digits, so 57.9 shows as 0057; longer
        // values are not cut.
        kmText.text = value.toInt().toString().padStart(4, '0')
    }

    // Set value for wait time
    fun setStopTimeSec(value: Long) {
        waitTimeText.text = formatTime(value)
    }

    // Set value for price
    fun setPrice(value: Long) {
        finalPriceText.text = formatNumber(value)
    }

    fun formatNumber(num: Long): String {
        // Pads to nine digits, then inserts a comma after every three digits from the right, so
        // 12500 becomes 000,012,500.
        val str = num.toString().padStart(9, '0')
        val rev = StringBuilder()
        var count = 0

        for (i in str.length - 1 downTo 0) {
            rev.append(str[i])
            count++
            if (count % 3 == 0 && i != 0) rev.append(',')
        }
        return rev.reverse().toString()
    }

    fun formatTime(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        val mm = minutes.toString().padStart(2, '0')
        val ss = seconds.toString().padStart(2, '0')

        // Hours appear only when nonzero: 3725 s shows as 01:02:05, and 125 s as 02:05.
        return if (hours > 0) {
            val hh = hours.toString().padStart(2, '0')
            "$hh:$mm:$ss"
        } else {
            "$mm:$ss"
        }
    }

    /**
     * Show the taximeter values of the delivery while it is running.
     */
    fun update(data: Delivery2DTO) {
        if (data.step?.id == "run" && !data.appRequest) {
            visibility = VISIBLE

            /**
             * show data
             *
             */
            var distance = data.taximeterSession?.distanceMeters?.toLong() ?: 0L
            var time =  data.taximeterSession?.stopTimeSec ?: 0L
            val price = data.taximeter?.calcPrice ?: 0L

            // The session values stay only when both distance and time have reached the
            // taximeter's. Otherwise both are replaced by the taximeter's values, so a session at
            // 1200 m against a taximeter at 1500 m shows 1500.
            if ((data.taximeter != null) && !(distance >= (data.taximeter?.distanceMeter ?: 0L) && time >= (data.taximeter?.stopTimeSec ?: 0L))) {
                distance = data.taximeter?.distanceMeter ?: 0L
                time = data.taximeter?.stopTimeSec ?: 0L
            }

            // Distance is passed on as the same number read above, with no unit conversion.
            setKilometer(distance * 1.0)
            setStopTimeSec(time)
            setPrice(price)
        } else {
            visibility = GONE
        }
    }
}
