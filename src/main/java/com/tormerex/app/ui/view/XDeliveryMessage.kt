/*
 * Shows a one-line summary of a delivery's message box: the row count in brackets, followed by the
 * last row's message or a fixed placeholder text when there are no rows.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.DeliveryMsgBoxListDTO

class XDeliveryMessage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val labelMessage: XLabelStatus

    init {

        inflate(context, R.layout.view_xdelivery_message, this)

        labelMessage = findViewById(R.id.labelMessage)

        // Lets children draw outside this view's bounds and padding.
        clipChildren = false
        clipToPadding = false
    }

    fun update(data: Delivery2DTO) {
        // A null msgBox falls back to a fresh DeliveryMsgBoxListDTO, and a null rows list counts
        // as 0.
        var msgBox = data.msgBox ?: DeliveryMsgBoxListDTO()
        this.visibility = VISIBLE
        var text = "[${msgBox.rows?.size ?: 0}] "
        if ((msgBox.rows?.size ?: 0) > 0) {
            // For example, 3 rows give '[3] ' followed by the third row's message.
            text += msgBox.rows?.last()?.message
        } else {
            text += "بدون پیام ..."
        }
        labelMessage.setText(text)
    }

}
