/*
 * Shows a full form for one delivery. bind() passes the delivery to each child section and wires
 * clicks on the back button and the address box. showForAccept() and showForDetail() choose which
 * sections are visible and can be called independently of bind(). Back clicks go to the callback
 * stored by setOnBackClickListener().
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.fragment.delivery.DeliveryRoutingDialog
import com.tormerex.app.ui.fragment.delivery.DeliveryViewModel
import com.tormerex.app.utils.getActivity

class XDeliveryForm @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * The field is read when the back button is clicked, so a listener set after bind() still
     * takes effect. If it is null, back clicks do nothing.
     */
    private var onBackClick: (() -> Unit)? = null


    private val headerView: HeaderView
    private val xDeliveryMapStatus: XDeliveryMapStatus
    private val xDeliveryPrice: XDeliveryPrice
    private val xPassenger: XUserCard

    private val xTaxiMeter: XTaxiMeter
    private val xDeliveryMessage: XDeliveryMessage
    private val xAddressBox: XAddressBox
    private val xDeliveryButtons: XDeliveryButtons
    private val xDeliveryDetailList: XDeliveryDetailList

    init {
        clipChildren = false
        clipToPadding = false
        // attachToRoot is true, so the lookups below find the children inside this view.
        LayoutInflater.from(context).inflate(R.layout.view_xdelivery_form, this, true)

        headerView = findViewById(R.id.headerView)
        xDeliveryMapStatus = findViewById(R.id.xDeliveryMapStatus)
        xDeliveryPrice = findViewById(R.id.xDeliveryPrice)
        xPassenger = findViewById(R.id.xPassenger)
        xTaxiMeter = findViewById(R.id.xTaxiMeter)
        xDeliveryMessage = findViewById(R.id.xDeliveryMessage)
        xAddressBox = findViewById(R.id.xAddressBox)
        xDeliveryButtons = findViewById(R.id.xDeliveryButtons)

        xDeliveryDetailList = findViewById(R.id.xDeliveryDetailList)
    }

    /**
     * Each call replaces the click listeners, so the dialogs always open with the most recently
     * bound delivery. A null viewModel is passed through unchanged to the buttons and the routing
     * dialog.
     */
    fun bind(delivery: Delivery2DTO, viewModel: DeliveryViewModel?) {
        // Setup header
        headerView.setOnBackClickListener {
            onBackClick?.invoke()
        }

        // Update all child views
        xDeliveryMapStatus.update(delivery)
        xDeliveryPrice.update(delivery)
        xPassenger.updateUser(delivery)
        xTaxiMeter.update(delivery)
        xDeliveryMessage.update(delivery)
        xAddressBox.update(delivery)
        xDeliveryButtons.update(delivery,viewModel)
        xDeliveryDetailList.update(delivery)

        // The detail button is hidden only after xDeliveryButtons.update() has run.
        xDeliveryButtons.hideDetailButton()

        xAddressBox.setExpand(true)
        xAddressBox.setOnClickListener {
            // getActivity must return an activity for this context. Otherwise the !! throws when
            // the address box is clicked.
            DeliveryRoutingDialog(getActivity(context)!!).show(delivery,viewModel)
        }

    }

    fun setOnBackClickListener(listener: () -> Unit) {
        onBackClick = listener
    }

    /**
     * The accept layout hides the passenger card, the taxi meter and the message section.
     */
    fun showForAccept() {
        xDeliveryMapStatus.visibility = View.VISIBLE
        xPassenger.visibility = View.GONE
        xTaxiMeter.visibility = View.GONE
        xDeliveryMessage.visibility = View.GONE
        xAddressBox.visibility = View.VISIBLE
        xDeliveryButtons.visibility = View.VISIBLE
        xDeliveryButtons.hideDetailButton()
        xDeliveryDetailList.visibility = View.VISIBLE
    }

    // Shows the sections used for the detail view
    fun showForDetail() {
        // The passenger card's visibility is not changed here, so it keeps whatever an earlier
        // showForAccept() or the layout set. Neither mode changes the header or the price section.
        xDeliveryMapStatus.visibility = View.VISIBLE
        xTaxiMeter.visibility = View.VISIBLE
        xDeliveryMessage.visibility = View.VISIBLE
        xAddressBox.visibility = View.VISIBLE
        xDeliveryButtons.visibility = View.VISIBLE

        xDeliveryDetailList.visibility = View.VISIBLE

        xDeliveryButtons.hideDetailButton()

    }


}
