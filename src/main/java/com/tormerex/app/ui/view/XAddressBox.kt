/*
 * Shows one origin address and any number of destination addresses as XAddress rows, and tapping
 * anywhere on the box switches every row between single-line and multi-line text. update rebuilds
 * the box from a Delivery2DTO by clearing the destinations, setting the origin, then adding
 * destinations. The destinations list holds the same XAddress views that sit inside
 * layoutDestinations, so expansion changes can reach each one. isExpanded is shared state that
 * every new row copies when it is created.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

import com.tormerex.app.R
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO

class XAddressBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val addressOrigin: XAddress
    private val layoutDestinations: LinearLayout
    private val destinations = mutableListOf<XAddress>()
    /**
     * Rows added later read this value, so they match rows already shown after a toggle or
     * setExpand.
     */
    private var isExpanded = false

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_xaddressbox, this)

        addressOrigin = findViewById(R.id.addressOrigin)
        layoutDestinations = findViewById(R.id.layoutDestinations)

        isClickable = true
        isFocusable = true

        setOnClickListener { toggleExpand() }
    }

    private fun toggleExpand() {
        isExpanded = !isExpanded
        addressOrigin.setAddressMultiLine(isExpanded)
        destinations.forEach { it.setAddressMultiLine(isExpanded) }
    }

    fun setOrigin(text: String, dto: Address2DTO, deliveryDTO: Delivery2DTO) {
        addressOrigin.setAddress(text, dto,
            deliveryDTO.serviceType!!.id ?: "", "تحویل دهنده : ")
        addressOrigin.setIconRed()
        addressOrigin.setAddressMultiLine(isExpanded)
    }

    fun addDestination(text: String, dto: Address2DTO, deliveryDTO: Delivery2DTO) {
        // Each destination is wrapped in its own horizontal row, so layoutDestinations holds rows
        // rather than the XAddress views themselves.
        val rowLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }

        val address = XAddress(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            setAddress(text, dto,
                deliveryDTO.serviceType!!.id ?: "","تحویل گیرنده : ")
            setIconGreen()
            setAddressMultiLine(isExpanded)
        }
        rowLayout.addView(address)

        // Keeping a direct reference lets toggleExpand and setExpand update the address without
        // looking inside the wrapper row.
        destinations.add(address)
        layoutDestinations.addView(rowLayout)
    }

    fun clearDestinations() {
        layoutDestinations.removeAllViews()
        // Both the layout and the list are cleared, so the list never points to rows that are no
        // longer shown.
        destinations.clear()
    }

    fun setExpand(exp: Boolean) {
        isExpanded = exp
        addressOrigin.setAddressMultiLine(isExpanded)
        destinations.forEach { it.setAddressMultiLine(isExpanded) }
    }

    fun update(data: Delivery2DTO) {
        clearDestinations()
        // A null mainAddress falls back to fixed text, but data.from itself must be non-null or
        // the !! throws.
        setOrigin(
            data.from?.mainAddress ?: "مبدا نامشخص",
            data.from!!,
            data
        )
        // Version 3 or above reads the toLocations list, where a null list adds nothing and a null
        // entry throws; older versions read the single to address, which must be non-null.
        if (data.version >= 3)
            data.toLocations?.forEach { des ->
                addDestination(
                    des?.mainAddress ?: "مقصد نامشخص !",
                    des!!,
                    data
                )
            }
        else {
            addDestination(
                data.to?.mainAddress ?: "مقصد نامشخص",
                data.to!!,
                data
            )
        }

    }
}
