/*
 * Builds a vertical stack of delivery-destination cards from a list of addresses and lets the user
 * capture a recipient signature on each card. setItems stores the addresses, the parent delivery
 * and a confirm callback, then renderItems rebuilds every card from scratch. Each card's click
 * handlers close over that card's own address and views, so a signature is always sent with the
 * matching address id. The confirm callback gets the address, a sign request and a result
 * callback. The card updates its views and marks the address object as signed only when that
 * result is ok.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import com.tormerex.app.R
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.LocationDTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2ResponseDTO
import com.tormerex.app.events.ShareEvents

class View_DR_AddressCompleteListBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var delivery2DTO: Delivery2DTO? = null
    private var addressList: List<Address2DTO?> = emptyList()
    private var onConfirmPacket: ((Address2DTO?, ReceiptDelivery2RequestDTO, callback: (ApiResult<ReceiptDelivery2ResponseDTO>) -> Unit) -> Unit)? = null
    private val itemViews: MutableList<View> = mutableListOf()
    private val container: LinearLayout

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_dr_addresscomplete_list_box, this, true)

        container = findViewById(R.id.recyclerView)
    }

    fun setItems(
        list: List<Address2DTO?>,
        delivery: Delivery2DTO,
        onConfirm: ((address: Address2DTO?, packet: ReceiptDelivery2RequestDTO, callback: (ApiResult<ReceiptDelivery2ResponseDTO>) -> Unit) -> Unit)?
    ) {
        // Calling this again discards every existing card, including a signature being drawn,
        // because renderItems empties the container first.
        this.delivery2DTO = delivery
        this.addressList = list
        this.onConfirmPacket = onConfirm
        renderItems()
    }

    private fun renderItems() {
        // Clearing both lists before inflating keeps cards from piling up across repeated setItems
        // calls.
        container.removeAllViews()
        itemViews.clear()

        // The index counts only rendered cards, because it advances inside the title text after
        // null entries are skipped. For example, [A, null, B] gives titles numbered 1 and 2.
        var index = 1
        addressList.forEach { item ->

            if (item == null) return@forEach;
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.view_dr_addresscomplete_list_item, container, false)

            val labelTitle = view.findViewById<XLabelStatus>(R.id.deliveryDetailTitle)
            labelTitle.setText("مقصد ${index++}، اطلاعات تحویل گیرنده")

            val xLabelStatusName = view.findViewById<XLabelStatus>(R.id.etName)
            xLabelStatusName.setText(item?.personName ?: "")

            val xLabelPhone = view.findViewById<XLabelStatus>(R.id.etPhone)
            xLabelPhone.setText(item?.personMobile ?: "")

            // The name label always gets its text above, then is hidden when the name is null,
            // empty or whitespace. The phone label stays visible even when it is blank.
            val isPersonNameEmpty = item?.personName.isNullOrBlank()
            if(isPersonNameEmpty){
                view.findViewById<View>(R.id.etName).visibility = View.GONE
            }

            val isEmptyDescription = item?.note.isNullOrBlank()
            if(!isEmptyDescription){
                val  xLabelDescription = view.findViewById<XLabelStatus>(R.id.etDescription)
                xLabelDescription.visibility = View.VISIBLE
                xLabelDescription.setText(item.note ?: "")
                xLabelDescription.expand()
            }else{
                view.findViewById<View>(R.id.etDescription).visibility = View.GONE
            }

            // A stored success flag brings back the signed state when cards are rebuilt after an
            // earlier successful sign. A null flag counts as not signed.
            val isSignReceiptSuccess = item.signReceiptSuccess == true
            if(isSignReceiptSuccess){
                val etState = view.findViewById<XLabelStatus>(R.id.etState)
                etState.visibility = View.VISIBLE
                etState.setText("امضا دریافت شده است !")
            }else{
                view.findViewById<View>(R.id.etState).visibility = View.GONE
            }

            // نمایش آدرس
            val isEmptyMainAddress = item?.mainAddress.isNullOrBlank()
            if (!isEmptyMainAddress) {
                val  xLabelAddress = view.findViewById<XLabelStatus>(R.id.deliveryAddress)
                xLabelAddress.setText(item.mainAddress ?: "")
                xLabelAddress.visibility = VISIBLE
                xLabelAddress.expand()
            }else{
                view.findViewById<View>(R.id.deliveryAddress).visibility = View.GONE
            }

            val signatureView = view.findViewById<SignatureView>(R.id.signatureView)
            val signatureButtons = view.findViewById<View>(R.id.signatureButtons)
            val btnConfirm = view.findViewById<XButton>(R.id.btnConfirm)
            // The signature pad, its button row and the confirm button all start hidden. Only a
            // delivery whose step id is exactly "run" shows the confirm button.
            signatureView.visibility = View.GONE
            signatureButtons.visibility = View.GONE
            btnConfirm.visibility = View.GONE

            val statusId = delivery2DTO?.step?.id
            val isStepRun = statusId == "run"
            if(isStepRun){
                btnConfirm.visibility = VISIBLE;
            }

            // Opening the pad swaps the confirm button for the pad and its buttons, and unlocks
            // the pad so it accepts drawing.
            btnConfirm.setOnClickListener {
                signatureView.visibility = View.VISIBLE
                signatureButtons.visibility = View.VISIBLE
                btnConfirm.visibility = View.GONE

                signatureView.unlock()
            }


            // دکمه تأیید نهایی
            view.findViewById<XButton>(R.id.btnSaveSign).setOnClickListener {
                // An empty pad stops here with a short toast, and no request is sent.
                if (signatureView.isEmpty()) {
                    Toast.makeText(context, "لطفاً امضا کنید", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                val base64Sign = signatureView.getBase64()

                // The pad is locked while the request is pending and is unlocked again only when
                // the result is not ok.
                signatureView.lock();

                // The request pairs the delivery id with this card's address id and the Base64
                // signature. The location is the last one held in ShareEvents.statusFlow, with 0.0
                // for each coordinate when none is known.
                onConfirmPacket?.invoke(
                    item,
                    ReceiptDelivery2RequestDTO(
                        deliveryId = delivery2DTO?.id,
                        d2AddrId = item?.d2AddrId,
                        type = "sign",
                        signImageHash = base64Sign,
                        location = LocationDTO(
                            lat = ShareEvents.statusFlow.value.lastLocation?.latitude ?: 0.0,
                            lng = ShareEvents.statusFlow.value.lastLocation?.longitude ?: 0.0
                        )
                    )
                ) { result ->
                    if (result.isOk()) {
                        // On success the address object itself is updated with the flag and the
                        // returned image, so a later renderItems of the same list shows the signed
                        // state.
                        signatureView.visibility = View.GONE
                        signatureButtons.visibility = View.GONE
                        btnConfirm.visibility = VISIBLE
                        item?.signReceiptSuccess = true
                        item?.img = result.data?.img
                        val etState = view.findViewById<XLabelStatus>(R.id.etState)
                        etState.visibility = View.VISIBLE
                        etState.setText("امضا دریافت شده است !")
                    }else{
                        // On failure the pad stays open and is unlocked, so the user can try
                        // again.
                        signatureView.unlock()
                    }
                }
            }

            // Back closes the pad and shows the confirm button again without calling
            // clearSignature.
            view.findViewById<XButton>(R.id.btnBack).setOnClickListener {
                signatureView.visibility = View.GONE
                signatureButtons.visibility = View.GONE
                btnConfirm.visibility = VISIBLE
            }

            // دکمه پاک‌کردن
            view.findViewById<XButton>(R.id.btnClear).setOnClickListener {
                signatureView.clearSignature()
            }

            container.addView(view)
            itemViews.add(view)
        }
    }
}
