/*
 * Builds a compound row of delivery buttons and, on each update call, rebuilds its visibility and
 * click handlers from a Delivery2DTO. The details dialog, the packet-confirm dialog, up to three
 * action buttons and a cash button all call a nullable DeliveryViewModel. Each call's result comes
 * back in a coroutine on the main dispatcher and is shown as a long Toast when its message is
 * non-empty. The constructor binds every child view, and update can be called repeatedly because
 * it first resets the sections and then re-shows the ones the data calls for.
 */
package com.tormerex.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.ui.dialog.DeliveryConfirmPacketListDialog
import com.tormerex.app.ui.fragment.delivery.DeliveryInfoDialog
import com.tormerex.app.ui.fragment.delivery.DeliveryViewModel
import com.tormerex.app.utils.getActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class XDeliveryButtons : ConstraintLayout {

    /**
     * The one- and two-argument constructors delegate down to the three-argument one, so inflation
     * and view binding happen in one place.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Inflates into this view as parent, so the findViewById calls below search its own
        // children.
        inflate(getContext(), R.layout.view_xdelivery_buttons, this)
        clipChildren = false
        clipToPadding = false

        layoutShowDetail = findViewById(R.id.layoutshowDetail)
        btnShowDetail = findViewById(R.id.btnShowDetail)
        btnConfirmPackets = findViewById(R.id.btnConfirmPackets)

        layoutDeliveryAction = findViewById(R.id.layoutDeliveryAction)
        btnAction0 = findViewById(R.id.btnAction0)
        btnAction1 = findViewById(R.id.btnAction1)
        btnAction2 = findViewById(R.id.btnAction2)
        // All three action buttons get identical setDelay arguments: a fixed label, black, true
        // and 2 * 1000 = 2000.
        btnAction0.setDelay(
            "لغو عملیات ...",
            ContextCompat.getColor(context, R.color.black), true, 2 * 1000
        )
        btnAction1.setDelay(
            "لغو عملیات ...",
            ContextCompat.getColor(context, R.color.black), true, 2 * 1000
        )
        btnAction2.setDelay(
            "لغو عملیات ...",
            ContextCompat.getColor(context, R.color.black), true, 2 * 1000
        )

        layoutFinishDelivery = findViewById(R.id.layoutFinishDelivery)
        btnCashPayment = findViewById(R.id.btnCashPayment)
        // The cash button's setDelay call differs from the action buttons' only in using white
        // instead of black.
        btnCashPayment.setDelay(
            "لغو عملیات ...",
            ContextCompat.getColor(context, R.color.white), true, 2 * 1000
        )
    }

    /**
     * These vals have no initializer; Kotlin accepts that because the three-argument constructor
     * assigns each one.
     */
    private val layoutShowDetail: View
    private val btnShowDetail: XButton
    private val btnConfirmPackets: XButton

    private val layoutDeliveryAction: View
    private val btnAction0: XButton
    private val btnAction1: XButton
    private val btnAction2: XButton

    private val layoutFinishDelivery: View
    private val btnCashPayment: XButton

    /**
     * This only hides the detail row; the next update call makes it visible again.
     */
    fun hideDetailButton() {
        layoutShowDetail.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    fun update(
        data: Delivery2DTO,
        viewModel: DeliveryViewModel?
    ) {
        Log.i(
            "delivery_button->",
            "${data.driverSearchStep?.id},${data.step?.id},${data.nextActions?.size},${data.payment?.paid}"
        )

        // Resetting every section first means a DTO that no longer qualifies leaves no stale
        // buttons from an earlier call.
        layoutShowDetail.visibility = View.VISIBLE
        // Listeners are replaced on each call, so the lambdas capture the latest data and
        // viewModel; opening the dialog requires the context to resolve to an activity.
        btnShowDetail.setOnClickListener {
            DeliveryInfoDialog(getActivity(context)!!).show(
                data,
                viewModel,
            )
        }
        btnConfirmPackets.visibility = View.GONE
        layoutDeliveryAction.visibility = View.GONE
        layoutFinishDelivery.visibility = View.GONE
        // Action, cash and packet buttons appear only when the step id is run; for any other or
        // null step, only the details row stays visible.
        if (data.step?.id == "run") {
            btnAction0.visibility = View.GONE
            btnAction1.visibility = View.GONE
            btnAction2.visibility = View.GONE

            // i counts every action, not just the three shown: with five actions, buttons 0–2 get
            // actions 0–2, while actions 3 and 4 get no button but still raise i to 5.
            var i = 0
            data.nextActions?.forEach { action ->

                if (i == 0) {
                    btnAction0.visibility = View.VISIBLE
                    btnAction0.setText(action?.name ?: "عملیات بعدی ...")
                    btnAction0.setOnClickListener {
                        CoroutineScope(Dispatchers.Main).launch {
                            // A null action id is sent as "0"; with a null viewModel the call is
                            // skipped and no Toast appears.
                            val result = viewModel?.deliveryAction(data, action?.id ?: "0")
                            result?.let { res ->
                                if ((res.msg?.length ?: 0) > 0)
                                    Toast.makeText(context, res.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                } else if (i == 1) {
                    btnAction1.visibility = View.VISIBLE
                    btnAction1.setText(action?.name ?: "عملیات بعدی ...")
                    btnAction1.setOnClickListener {
                        CoroutineScope(Dispatchers.Main).launch {
                            val result = viewModel?.deliveryAction(data, action?.id ?: "0")
                            result?.let { res ->
                                if ((res.msg?.length ?: 0) > 0)
                                    Toast.makeText(context, res.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                } else if (i == 2) {
                    btnAction2.visibility = View.VISIBLE
                    btnAction2.setText(action?.name ?: "عملیات بعدی ...")
                    btnAction2.setOnClickListener {
                        CoroutineScope(Dispatchers.Main).launch {
                            val result = viewModel?.deliveryAction(data, action?.id ?: "0")
                            result?.let { res ->
                                if ((res.msg?.length ?: 0) > 0)
                                    Toast.makeText(context, res.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                i++

                if (action?.id == "end" && data.payment != null) {
                    if (data.payment?.paid == false && data.step?.id == "run") {
                        layoutFinishDelivery.visibility = View.VISIBLE
                        btnCashPayment.visibility = View.VISIBLE
                        btnCashPayment.setOnClickListener {
                            CoroutineScope(Dispatchers.Main).launch {
                                val result = viewModel?.cashPayment(data)
                                result?.let { res ->
                                    if ((res.msg?.length ?: 0) > 0)
                                        Toast.makeText(context, res.msg, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
                }
            }
            // The section is visible when at least one action exists; an empty or null nextActions
            // keeps it hidden.
            layoutDeliveryAction.visibility = if (i > 0) View.VISIBLE else View.GONE

            // Elvis binds tighter than ==, so a null service type id becomes "" and matches
            // neither vanet2 nor peyk2.
            if (data.serviceType?.id == "vanet2" || data.serviceType?.id ?: "" == "peyk2") {
                btnConfirmPackets.visibility = View.VISIBLE
                btnConfirmPackets.setOnClickListener {
                    DeliveryConfirmPacketListDialog(getActivity(context)!!).show(
                        data.toLocations ?: listOf(),
                        data
                    ) { adr, req, result ->
                        CoroutineScope(Dispatchers.Main).launch {
                            val response = viewModel?.deliveryPacketConfirm(req)
                            response?.let { res ->
                                if ((res.msg?.length ?: 0) > 0)
                                    Toast.makeText(context, res.msg, Toast.LENGTH_LONG).show()
                            }
                            // The dialog's result callback runs only when a response came back,
                            // after any Toast.
                            response?.let { res -> result.invoke(res) }
                        }
                    }
                }
            } else {
                btnConfirmPackets.visibility = View.GONE
            }
        }

    }

}
