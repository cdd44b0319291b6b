/*
 * Shows a bottom-sheet dialog with one button that navigates to the delivery's origin and one
 * generated button per destination, each opening a map through NavigationUtil.openMap.
 * Destinations come from toLocations, or from the single `to` address when the delivery's version
 * is below 3. Destination buttons are added to the layoutDestinations container after the dialog
 * is shown, and each closes the dialog once navigation is launched; the origin button leaves it
 * open.
 */
package com.tormerex.app.ui.fragment.delivery

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tormerex.app.R
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XDialog
import com.tormerex.app.utils.NavigationUtil

class DeliveryRoutingDialog(private val activity: Activity) {

    fun show(deliveryDTO: Delivery2DTO, viewModel: DeliveryViewModel?) {

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_routing, null, false)

        // Routing button
        val routingBtn = dialogView.findViewById<XButton>(R.id.goToSource)
        val childContainer = dialogView.findViewById<LinearLayout>(R.id.layoutDestinations)


        // When toLocations is null and version is 3 or more, the let below is skipped and no
        // destination buttons appear.
        var destinationsList: List<Address2DTO?>? = deliveryDTO.toLocations

        // Before version 3, the only destination comes from `to`
        if(deliveryDTO.version < 3) destinationsList = mutableListOf(deliveryDTO.to)

        val dialog = XDialog(activity)
            .setContent(dialogView)
            .setGravity(XDialog.GravityType.BOTTOM)
            .setHeightPercent(0F)
            .setEnterAnimation(XDialog.AnimationType.SLIDE_UP)
            .setExitAnimation(XDialog.AnimationType.SLIDE_DOWN)
            .setBackgroundVisible(true)
            .setDismissOnTouchOutside(true)
            .setHeaderVisible(false)
            .setCancelable(true)
            .show()


        routingBtn.setOnClickListener {
            // With from checked here, the 0.0 fallbacks below apply only to null coordinates on a
            // non-null origin.
            if(deliveryDTO.from == null) return@setOnClickListener
            NavigationUtil.openMap(
                deliveryDTO.from?.lat ?: 0.0, deliveryDTO.from?.lng ?: 0.0, activity,
                addressDTO = deliveryDTO.from
            )
        }








        // ساختن دکمه‌های مقصدها
        destinationsList?.let { list ->
            var counter = 0 // شمارنده برای شماره مقصد

            // Null entries get no button. With one entry the label is unnumbered; otherwise
            // counter numbers only the non-null entries, so three addresses give labels 1, 2 and 3
            // in list order.
            list.forEach { dto ->
                if (dto == null) return@forEach // اگر null بود رد شو

                val btn = XButton(activity)
                // The button must be added before its layoutParams are read: the LinearLayout
                // assigns it LinearLayout.LayoutParams, a MarginLayoutParams subclass, which the
                // cast below relies on.
                childContainer.addView(btn)

                btn.setCustom(2, 0)
                btn.setText(if (list.size <= 1) {
                    "به مقصد برو"
                } else {
                    counter++
                    "به مقصد $counter برو !"
                })



                // تنظیم LayoutParams
                val lp = btn.layoutParams as ViewGroup.MarginLayoutParams

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Each side gets 2 dp, converted to pixels by getDp.
                lp.setMargins(2.getDp(), 2.getDp(), 2.getDp(), 2.getDp())
                btn.layoutParams = lp

                // کلیک دکمه
                btn.setOnClickListener {
                    NavigationUtil.openMap(
                        dto.lat,
                        dto.lng,
                        activity,
                        addressDTO = dto
                    )
                    // Closing the dialog comes after openMap, so the map is launched even though
                    // the dialog goes away.
                    dismiss()
                }
            }
        }
    }

    /**
     * Multiplies by the system display density and truncates: at density 2.75, 2 gives 5.5 and
     * then 5 pixels.
     */
    fun Int.getDp(): Int{
        val metrics = Resources.getSystem().displayMetrics
        return (this * metrics.density).toInt()
    }


    fun dismiss() {
        XDialog.dismissTopDialog()
    }
}
