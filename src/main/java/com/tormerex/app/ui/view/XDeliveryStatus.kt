/*
 * Fills a delivery status row from a Delivery2DTO. The service label gets the service name, the
 * vehicle name when one applies, and an icon chosen by service id. The status label gets the step
 * name and a style chosen by step id, and the code and a date or time label complete the row.
 * Views are looked up once after inflation, so update can run repeatedly and overwrites the values
 * each time.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO

class XDeliveryStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val labelStatus: XLabelStatus
    private val labelCode: XLabelStatus
    private val labelTime: XLabelStatus
    private val serviceType: XLabelStatus

    init {

        inflate(context, R.layout.view_xdelivery_status, this)

        labelStatus = findViewById(R.id.labelStatus)
        serviceType = findViewById(R.id.serviceType)
        labelCode = findViewById(R.id.labelCode)
        labelTime = findViewById(R.id.labelTime)

        clipChildren = false
        clipToPadding = false
    }

    fun update(delivery: Delivery2DTO) {

        var serviceId = delivery.serviceType?.id
        var serviceName = delivery.serviceType?.name ?: "-"
        // The vehicle name is appended only if it is present and non-blank and its id is not '0';
        // for example, 'Taxi' with vehicle 'Sedan' becomes 'Taxi(Sedan)'.
        if (delivery.serviceVehicleType != null && !delivery.serviceVehicleType?.name.isNullOrBlank() && delivery.serviceVehicleType?.id != "0")
            serviceName += "(" + delivery.serviceVehicleType?.name+")"
        serviceType.setText(serviceName)
        // Service ids outside these five set no icon, so the label keeps any icon from a previous
        // update.
        when (serviceId) {
            "post" -> {
                serviceType.setFontIcon(XFontIcon.Icons.ICON_POST(context))
            }
            "peyk2" -> {
                serviceType.setFontIcon(XFontIcon.Icons.ICON_PEYK(context))
            }
            "taxi" -> {
                serviceType.setFontIcon(XFontIcon.Icons.ICON_TAXI(context))
            }
            "handtohand" -> {
                serviceType.setFontIcon(XFontIcon.Icons.ICON_HAND_TO_HAND(context))
            }
            "vanet2" -> {
                serviceType.setFontIcon(XFontIcon.Icons.ICON_VANET(context))
            }

        }

        val stepID = delivery.step?.id ?: "-"
        val stepName = delivery.step?.name ?: "-"
        // Six step ids are styled: run is green, fin is light gray and the rest are warning; any
        // other id, including '-' for a null step, leaves the label unchanged.
        when (stepID) {
            "finddr" -> {
                labelStatus.setText(stepName)
                labelStatus.setStyle("warning")
            }
            "findtr" -> {
                labelStatus.setText(stepName)
                labelStatus.setStyle("warning")
            }
            "run" -> {
                labelStatus.setText(stepName)
                labelStatus.setStyle("green")
            }
            "fin" -> {
                labelStatus.setText(stepName)
                labelStatus.setStyle("lightgray")
            }
            "calcp" -> {
                labelStatus.setText(stepName)
                labelStatus.setStyle("warning")
            }
            "draft" -> {
                labelStatus.setText(stepName)
                labelStatus.setStyle("warning")
            }
        }

        labelCode.setText(delivery.code ?: "-")
        // Finished deliveries show the request date and all others the request time, each with its
        // own placeholder when requestTime or that field is null.
        if (stepID == "fin") {
            val date = delivery.requestTime?.date ?: "--/--"
            labelTime.setText(date)
        } else {
            val time = delivery.requestTime?.time ?: "--:--"
            labelTime.setText(time)
        }
    }
}
