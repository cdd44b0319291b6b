/*
 * Shows a bottom-sheet dialog that presents one delivery's details through an
 * XDeliveryDetailUpdate view. No loading happens here: the content is revealed immediately, the
 * dialog is shown, and then the view is filled with the given delivery.
 */
package com.tormerex.app.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.view.XDeliveryDetailUpdate
import com.tormerex.app.ui.view.XDialog

class DeliveryDetailUpdateDialog (private val activity: Activity) {
    /**
     * Kept after show, but dismiss goes through XDialog's top-dialog call rather than this field.
     */
    private var dialog: XDialog? = null

    fun show(delivery2DTO: Delivery2DTO) {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_delivery_detail_update, null, false)

        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val xDeliveryView = view.findViewById<XDeliveryDetailUpdate>(R.id.xDeliveryView)

        dialog = XDialog(activity)
            .setContent(view)
            .setGravity(XDialog.GravityType.BOTTOM)
            .setHeightPercent(0f) // تغییر درصد ارتفاع
            .setEnterAnimation(XDialog.AnimationType.SLIDE_UP) // تغییر نوع انیمیشن ورود
            .setExitAnimation(XDialog.AnimationType.SLIDE_DOWN) // تغییر نوع انیمیشن خروج
            .setBackgroundVisible(true)
            .setDismissOnTouchOutside(true)
            .setHeaderVisible(false)
            .setCancelable(true)

        // hide the progress bar and show the content
        progressBar.visibility = View.GONE
        xDeliveryView.visibility = View.VISIBLE

        dialog?.show()

        // Filled after show. Each call inflates a new view, so data from an earlier show does not
        // carry over.
        xDeliveryView.update(delivery2DTO)
    }

    fun dismiss() {
        // Closes whichever dialog XDialog treats as topmost, with no reference to this instance.
        XDialog.dismissTopDialog()
    }
}
