/*
 * Shows a bottom-sheet dialog that lets the driver reach the delivery's customer in three ways: a
 * phone call, the messaging app opened with a prefilled status text, or one of three canned
 * messages sent straight from the device. Each click handler reads the customer's mobile from the
 * Delivery2DTO given to show and normalizes it with GeneralUtil.toMobileStartWithZero. It then
 * either starts an activity or hands the number to sendSmsDirectly. The canned texts are written
 * into their buttons once, when the dialog opens, and read back from the buttons on click.
 * Permissions are checked at click time, and a missing one only raises the system request.
 */
package com.tormerex.app.ui.fragment.delivery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.telephony.SmsManager
import android.view.LayoutInflater
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XDialog
import com.tormerex.app.utils.GeneralUtil

class DeliveryPassengerDialog(private val activity: Activity) {

    fun show(deliveryDTO: Delivery2DTO, viewModel: DeliveryViewModel?) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_passenger, null, false)

        val btnCall = dialogView.findViewById<XButton>(R.id.btnCall)
        val btnSMS = dialogView.findViewById<XButton>(R.id.btnSMS)
        val btnMsg1 = dialogView.findViewById<XButton>(R.id.btnMsg1)
        val btnMsg2 = dialogView.findViewById<XButton>(R.id.btnMsg2)
        val btnMsg3 = dialogView.findViewById<XButton>(R.id.btnMsg3)

        // The transporter name is interpolated as is, so a null transporter or name puts the word
        // null into the button text.
        btnMsg1.setText("${deliveryDTO.transporter?.name} تا دقایقی دیگر در خدمت شماست")
        btnMsg2.setText("${deliveryDTO.transporter?.name} در موقعیت شماست")
        btnMsg3.setText("امیدواریم سفر خوشی را با ${deliveryDTO.transporter?.name} تجربه کنید")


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

        // 🔹 Call button
        // Without the customer's mobile the buttons below call and text no one.
        btnCall.setOnClickListener {
            val rawMobile = deliveryDTO.customer?.mobile ?: return@setOnClickListener
            val mobile = GeneralUtil.toMobileStartWithZero(rawMobile)
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$mobile")

            // CALL_PHONE is a runtime permission. When it is missing, this branch requests it with
            // code 1 and does not start the call intent on this tap.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), 1)
            } else {
                activity.startActivity(intent)
            }
        }

        // 🔹 SMS button
        btnSMS.setOnClickListener {
            val rawMobile = deliveryDTO.customer?.mobile ?: return@setOnClickListener
            val mobile = GeneralUtil.toMobileStartWithZero(rawMobile)

            // ACTION_VIEW with an sms: URI opens a messaging app and leaves sending to the user,
            // so this path needs no SEND_SMS permission; the sms_body extra only prefills the
            // text.
            val smsIntent = Intent(Intent.ACTION_VIEW)
            smsIntent.data = Uri.parse("sms:$mobile")

            // Driver name, vehicle and `pelak` fall back to "-", while the service type name and
            // transporter name are not defaulted.
            val message = "با سلام. سرویس ${deliveryDTO.serviceType?.name} مورد درخواست شما در محل حاضر شده است. " +
                    "\nش.درخواست : (${deliveryDTO.code})" +
                    "\nراننده :${deliveryDTO.driver?.name ?: "-"}" +
                    "\nخودرو :${deliveryDTO.driver?.vehicle ?: "-"}" +
                    "\nپلاک :${deliveryDTO.driver?.pelak ?: "-"}" +
                    "\n${deliveryDTO.transporter?.name}"

            smsIntent.putExtra("sms_body", message)
            activity.startActivity(smsIntent)
        }

        btnMsg1.setOnClickListener {
            val rawMobile = deliveryDTO.customer?.mobile ?: return@setOnClickListener
            val mobile = GeneralUtil.toMobileStartWithZero(rawMobile)
            // The button's current text is sent as the SMS body.
            val message = btnMsg1.getText()
            // Unlike btnSMS, this path sends without showing a composer, so it goes through the
            // SEND_SMS check in sendSmsDirectly.
            sendSmsDirectly(activity, mobile, message.toString())
        }

        btnMsg2.setOnClickListener {
            val rawMobile = deliveryDTO.customer?.mobile ?: return@setOnClickListener
            val mobile = GeneralUtil.toMobileStartWithZero(rawMobile)
            val message = btnMsg2.getText()
            sendSmsDirectly(activity, mobile, message.toString())
        }

        btnMsg3.setOnClickListener {
            val rawMobile = deliveryDTO.customer?.mobile ?: return@setOnClickListener
            val mobile = GeneralUtil.toMobileStartWithZero(rawMobile)
            val message = btnMsg3.getText()
            sendSmsDirectly(activity, mobile, message.toString())
        }
    }

    /**
     * Delegates to XDialog's static dismissTopDialog, since show keeps no reference to the dialog
     * it built.
     */
    fun dismiss() {
        XDialog.dismissTopDialog()
    }

    /**
     * Adds a leading 0 when missing: "9121234567" becomes "09121234567", and "09121234567" stays
     * unchanged. Without SEND_SMS it requests the permission with code 2 and returns, so nothing
     * is sent on that tap.
     */
    fun sendSmsDirectly(activity: Activity, phoneNumber: String, message: String) {
        // ✅ Ensure number starts with 0
        val fixedPhone = if (!phoneNumber.startsWith("0")) "0$phoneNumber" else phoneNumber

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.SEND_SMS), 2)
            return
        }

        try {
            // From API 31 (S) the SmsManager comes from the activity's system services; older
            // versions use the deprecated getDefault.
            val smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                activity.getSystemService(SmsManager::class.java)
            } else {
                @Suppress("DEPRECATION")
                SmsManager.getDefault()
            }

            // The sent and delivery PendingIntents are null, so the success toast means only that
            // the call returned without throwing, not that the message arrived.
            smsManager.sendTextMessage(fixedPhone, null, message, null, null)
            Toast.makeText(activity, "پیام ارسال شد ✅", Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "خطا در ارسال پیام ❌", Toast.LENGTH_SHORT).show()
        }
    }
}
