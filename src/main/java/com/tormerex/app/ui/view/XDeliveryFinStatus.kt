/*
 * Shows a coloured finish-reason label only when a delivery's step id is "fin", and hides itself
 * otherwise. update() is the only entry point and sets both the visibility and the label.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO

class XDeliveryFinStatus @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {


    private val labelStatus: XLabelStatus

    init {

        inflate(context, R.layout.view_xdelivery_fin_status, this)

        labelStatus = findViewById(R.id.labelStatus)

        // Clipping is turned off so the label can draw outside this layout's bounds.
        clipChildren = false
        clipToPadding = false


    }


    fun update(delivery: Delivery2DTO) {

        // A null step is mapped to "-", so the view is hidden.
        if ((delivery.step?.id ?: "-") == "fin") {

            this.visibility = View.VISIBLE

            val finishReasonName = delivery.finishReason?.name ?: "پایان سرویس"
            labelStatus.setText(finishReasonName)
            // A null finishReason gives the fallback text and the red style, because a null id
            // equals neither value. For example, id "f10" is green and any other id is red.
            if (delivery.finishReason?.id != "succ" && delivery.finishReason?.id != "f10") {
                labelStatus.setStyle("red")
            } else {
                labelStatus.setStyle("green")
            }
        } else {
            this.visibility = View.GONE
        }

    }

}
