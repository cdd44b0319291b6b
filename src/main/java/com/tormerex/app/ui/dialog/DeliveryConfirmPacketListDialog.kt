/*
 * Shows a bottom-sheet dialog listing destination addresses for one delivery. It passes the list,
 * the delivery and the caller's confirm callback to the address list view. That callback receives
 * an address, a receipt request and a function for reporting the resulting ApiResult; this class
 * only forwards it. The OK button just closes the dialog.
 */
package com.tormerex.app.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import com.tormerex.app.R
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2ResponseDTO
import com.tormerex.app.ui.view.View_DR_AddressCompleteListBox
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XDialog

class DeliveryConfirmPacketListDialog(private val activity: Activity) {
    /**
     * Reassigned from the freshly inflated layout on every show call.
     */
    private lateinit var addressListBox: View_DR_AddressCompleteListBox

    /**
     * Stored here, but dismiss does not use this reference.
     */
    private var dialog: XDialog? = null

    fun show(destinationList: List<Address2DTO>, delivery: Delivery2DTO, onConfirm: ((Address2DTO?, ReceiptDelivery2RequestDTO, ((ApiResult<ReceiptDelivery2ResponseDTO>)->Unit))-> Unit)?) {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_address_complete_box, null, false)

        addressListBox = view.findViewById(R.id.addressListBox)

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
            .setOnCloseFinishedListener {
            }

        dialog?.show()
        // Items are bound only after the dialog is shown, on the view inflated for this call.
        addressListBox.setItems(destinationList, delivery, onConfirm)
        val btnOk = view.findViewById<XButton>(R.id.btnOk)
        // OK only closes the dialog and never calls onConfirm itself.
        btnOk.setOnClickListener {
            dismiss()
        }
    }

    fun dismiss() {
        // The call takes no reference to this instance's dialog, so XDialog decides which dialog
        // closes.
        XDialog.dismissTopDialog()
    }
}
