/*
 * Shows one delivery as a list item. bind() fills the status, finish status, price, passenger,
 * meter, message, detail, button and address sections, and wires two dialogs. Unlike
 * XDeliveryForm, it needs a non-null view model and has no mode switching. Only the finish-status
 * section sets its own visibility from the delivery.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.fragment.delivery.DeliveryPassengerDialog
import com.tormerex.app.ui.fragment.delivery.DeliveryRoutingDialog
import com.tormerex.app.ui.fragment.delivery.DeliveryViewModel
import com.tormerex.app.utils.getActivity

class XDeliveryItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val xDeliveryStatus: XDeliveryStatus
    private val xDeliveryPrice: XDeliveryPrice
    private val xPassenger: XUserCard
    private val xTaxiMeter: XTaxiMeter
    private val xDeliveryMessage: XDeliveryMessage
    private val xAddressBox: XAddressBox
    private val xDeliveryDetail: XDeliveryDetail
    private val xDeliveryButtons: XDeliveryButtons

    private val xDeliveryFinStatus: XDeliveryFinStatus

    private val xDeliveryDetailList: XDeliveryDetailList

    init {
        // This inflate overload attaches the layout to this view, so the lookups below search its
        // children.
        inflate(context, R.layout.view_xdelivery_item, this)

        clipChildren = false
        clipToPadding = false

        xDeliveryStatus = findViewById(R.id.xDeliveryStatus)
        xDeliveryPrice = findViewById(R.id.xDeliveryPrice)
        xPassenger = findViewById(R.id.xPassenger)
        xTaxiMeter = findViewById(R.id.xTaxiMeter)
        xDeliveryMessage = findViewById(R.id.xDeliveryMessage)
        xAddressBox = findViewById(R.id.xAddressBox)
        xDeliveryDetail = findViewById(R.id.xDeliveryDetail)
        xDeliveryButtons = findViewById(R.id.xDeliveryButtons)
        xDeliveryFinStatus = findViewById(R.id.xDeliveryFinStatus)

        xDeliveryDetailList = findViewById(R.id.xDeliveryDetailList)

    }


    /**
     * Rebinding replaces both click listeners, so a reused item opens the dialogs with its current
     * delivery rather than an older one.
     */
    fun bind(
        delivery: Delivery2DTO,
        viewModel: DeliveryViewModel
    ) {
        xDeliveryStatus.update(delivery)
        // This section hides itself unless the delivery's step id is "fin".
        xDeliveryFinStatus.update(delivery)

        xDeliveryPrice.update(delivery)
        xPassenger.updateUser(delivery)
        xTaxiMeter.update(delivery)
        xDeliveryMessage.update(delivery)
        xDeliveryDetail.update(delivery)
        xDeliveryDetailList.update(delivery)

        xDeliveryButtons.update(delivery,viewModel)
        xAddressBox.update(delivery)

        xPassenger.setOnClickListener {
            // getActivity must return an activity for this context. Otherwise the !! throws when
            // the passenger card is clicked.
            DeliveryPassengerDialog(getActivity(context)!!).show(delivery,viewModel)
        }

        // The address box is always shown expanded in list items.
        xAddressBox.setExpand(true);
        xAddressBox.setOnClickListener {
            DeliveryRoutingDialog(getActivity(context)!!).show(delivery,viewModel)
        }

    }


}
