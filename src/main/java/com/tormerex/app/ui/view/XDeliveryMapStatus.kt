/*
 * Fills a right-to-left delivery card from a Delivery2DTO. The layout is inflated once in the
 * constructor and its child views are looked up. Each later update call then rewrites the labels
 * from the DTO: the service id picks an icon, the request time becomes a date-time string, and the
 * step id chooses the status style.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO

class XDeliveryMapStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val imageMap: ImageView
    private val iconWave: XFontIcon
    private val labelStatus: XLabelStatus
    private val tvRequestTime: XLabelStatus
    private val tvRequestNumber: XLabelStatus

    init {
        // Forces right-to-left layout for this card, whatever the device locale.
        this.layoutDirection = LAYOUT_DIRECTION_RTL
        inflate(context, R.layout.view_xdelivery_map, this)

        // A missing id or a view of another type in the inflated layout throws here, during
        // construction.
        imageMap = findViewById(R.id.imageMap)
        iconWave = findViewById(R.id.iconWave)
        labelStatus = findViewById(R.id.tvStatus)
        tvRequestTime = findViewById(R.id.tvRequestTime)
        tvRequestNumber = findViewById(R.id.tvRequestNumber)
    }

    fun update(delivery: Delivery2DTO) {

        // A missing service type shows '-' as the name and leaves serviceId null, so no branch of
        // the when below matches.
        var serviceName = delivery.serviceType?.name ?: "-"
        var serviceId = delivery.serviceType?.id
        tvRequestNumber.setText(serviceName)
        // Only these five ids set an icon; any other id keeps whatever icon the label had from an
        // earlier update.
        when (serviceId) {
            "post" -> {
                tvRequestNumber.setFontIcon(XFontIcon.Icons.ICON_POST(context))
            }
            "peyk2" -> {
                tvRequestNumber.setFontIcon(XFontIcon.Icons.ICON_PEYK(context))
            }
            "taxi" -> {
                tvRequestNumber.setFontIcon(XFontIcon.Icons.ICON_TAXI(context))
            }
            "handtohand" -> {
                tvRequestNumber.setFontIcon(XFontIcon.Icons.ICON_HAND_TO_HAND(context))
            }
            "vanet2" -> {
                tvRequestNumber.setFontIcon(XFontIcon.Icons.ICON_VANET(context))
            }
        }
        // A date D and a time T give 'D-T'; a null requestTime gives '---'.
        var timeDate = delivery.requestTime?.date ?: "-"
        timeDate = timeDate + "-" + (delivery.requestTime?.time ?: "-")
        tvRequestTime.setText(timeDate)
        // Replaces the name set above with 'name / code'; for example, name Taxi and code 123 give
        // 'Taxi / 123'.
        tvRequestNumber.setText(serviceName + " / " + delivery.code)
        // A null step gives '-' for both id and name, which matches no branch, so the status label
        // keeps its earlier text and style.
        val stepID = delivery.step?.id ?: "-"
        val stepName = delivery.step?.name ?: "-"
        when (stepID) {
            "finddr" -> {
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
            "draft" -> {
                labelStatus.setText(stepName)
                labelStatus.setStyle("warning")
            }
        }
    }
}
