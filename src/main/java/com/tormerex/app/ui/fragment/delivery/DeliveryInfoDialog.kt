/*
 * Shows a delivery's details full screen. It inflates the dialog layout and hands the delivery and
 * the optional view model to the XDeliveryForm inside it. That view is wrapped in an XDialog that
 * slides up over a white background. Both the form's back action and dismiss close it through
 * XDialog.dismissTopDialog.
 */
package com.tormerex.app.ui.fragment.delivery

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.view.XDeliveryForm
import com.tormerex.app.ui.view.XDialog

class DeliveryInfoDialog(private val activity: Activity) {

    fun show(deliveryDTO: Delivery2DTO, viewModel: DeliveryViewModel?) {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_delivery, null, false)

        val bar = view.findViewById<ProgressBar>(R.id.progressBar)
        val form = view.findViewById<XDeliveryForm>(R.id.xDeliveryForm)

        form.setOnBackClickListener {
            XDialog.dismissTopDialog()
        }

        val dialog = XDialog(activity)
            .setContent(view)
            .setGravity(XDialog.GravityType.FULLSCREEN)
            .setHeightPercent(1.0f)
            .setEnterAnimation(XDialog.AnimationType.SLIDE_UP)
            .setExitAnimation(XDialog.AnimationType.SLIDE_DOWN)
            .setBackgroundVisible(true)
            .setBackgroundCustomColor(ContextCompat.getColor(activity, R.color.white))
            .setDismissOnTouchOutside(false)
            .setHeaderVisible(false)
            .setCancelable(true)

        // The delivery is passed in ready to use, so the progress bar is hidden and the form is
        // shown before binding.
        bar.visibility = View.GONE
        form.visibility = View.VISIBLE
        form.showForDetail()
        form.bind(deliveryDTO, viewModel)
        dialog.show()
    }

    fun dismiss() {
        XDialog.dismissTopDialog()
    }

}
