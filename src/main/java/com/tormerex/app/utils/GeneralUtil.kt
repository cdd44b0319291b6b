/*
 * Static helpers for number formatting, dp-to-pixel conversion and mobile number normalisation.
 */
package com.tormerex.app.utils

import android.content.Context

class GeneralUtil {
    companion object{
        fun numberToStringThousandSeparator(number: Long): String {
            return String.format("%,d", number)
        }


        fun dpToPx(dp: Float, context: Context): Int {
            val density = context.resources.displayMetrics.density
            return (dp * density).toInt()
        }

        /**
         * Adds a leading zero to 10-character input and replaces the first two characters of
         * 12-character input with one zero, e.g. "989121234567" becomes "09121234567"; other
         * lengths come back unchanged.
         */
        fun toMobileStartWithZero(number: String): String {
            var mobile = number

            if (mobile.isEmpty())
                return mobile

            when (mobile.length) {
                10 ->
                    mobile = "0$mobile"

                11 -> {}

                12 ->
                    mobile = "0" + mobile.substring(2)
            }
            return mobile
        }

    }
}
