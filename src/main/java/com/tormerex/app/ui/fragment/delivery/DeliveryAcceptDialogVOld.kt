/*
 * Shows one delivery in a full-screen dialog with a white background, using the delivery form in
 * accept mode, and closes that dialog again. A call to add goes straight to show. Each show
 * inflates a fresh layout, binds the delivery and view model to the form, and opens a new dialog.
 * Both remove and dismiss close whatever dialog XDialog reports as topmost, not one held by this
 * object.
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

class DeliveryAcceptDialogVOld(
    private val activity: Activity
) {

    private var xDialog: XDialog? = null
    private var progressBar: ProgressBar? = null
    private var xDeliveryForm: XDeliveryForm? = null

    fun add(deliveryDTO: Delivery2DTO, viewModel: DeliveryViewModel?) {
        this.show(deliveryDTO, viewModel)
    }

    fun remove(deliveryDTO: Delivery2DTO) {
        this.dismiss()
    }

    fun show(
        deliveryDTO: Delivery2DTO,
        viewModel: DeliveryViewModel?
    ) {
        // The layout is inflated with no parent, so the dialog sets its size through its gravity
        // and its height percent.
        val rootView = LayoutInflater.from(activity).inflate(
            R.layout.dialog_delivery,
            null,
            false
        )

        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        val xDeliveryForm = rootView.findViewById<XDeliveryForm>(R.id.xDeliveryForm).apply {
            setOnBackClickListener {
                // The back button closes the topmost dialog, which is this one only while nothing
                // else is open above it.
                XDialog.dismissTopDialog()
            }
        }
        // Touching outside the dialog does not close it, but the dialog is cancelable.
        val dialog = XDialog(activity).setContent(rootView)
            .setGravity(XDialog.GravityType.FULLSCREEN)
            .setHeightPercent(1f)
            .setEnterAnimation(XDialog.AnimationType.SLIDE_UP)
            .setExitAnimation(XDialog.AnimationType.SLIDE_DOWN)
            .setBackgroundVisible(true)
            .setBackgroundCustomColor(ContextCompat.getColor(activity, R.color.white))
            .setDismissOnTouchOutside(false)
            .setHeaderVisible(false)
            .setCancelable(true)

        // The delivery data is already passed in, so the progress bar is hidden at once and the
        // form is shown.
        progressBar.apply {
            visibility = View.GONE
        }
        xDeliveryForm.apply {
            visibility = View.VISIBLE
            // First the delivery and view model are bound, then the form switches to its accept
            // mode.
            bind(deliveryDTO, viewModel)
            showForAccept()
        }

        dialog.show()
    }

    fun dismiss() {
        XDialog.dismissTopDialog()
    }

    private fun getDp(dp: Int): Int {
        return (dp * activity.resources.displayMetrics.density).toInt()
    }
}
