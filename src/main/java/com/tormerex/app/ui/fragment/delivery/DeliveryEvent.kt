/*
 * Defines the closed set of delivery events. Each subclass carries only what a consumer needs: an
 * identifier, a delivery object, a load result with an optional message, or a taximeter snapshot.
 * Because the class is sealed, a `when` over DeliveryEvent can be exhaustive without an else
 * branch.
 */
package com.tormerex.app.ui.fragment.delivery

import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.taximeter.TaxiMeterDTO

sealed class DeliveryEvent {
    /**
     * score falls back to 0 when the sender gives none.
     */
    data class AppReqNew(val deliveryListenId: String, val score: Int = 0) : DeliveryEvent()
    data class AppReqRemove(val deliveryListenId: String) : DeliveryEvent()
    data class AssignNew(val deliveryId: String) : DeliveryEvent()
    data class AssignRemove(val deliveryId: String) : DeliveryEvent()
    data class AutoAssignListenCancel(val listenId: String) : DeliveryEvent()
    data class AssignLoaded(val result: Boolean, val msg: String?) : DeliveryEvent()
    data class RunningNew(val deliveryDTO: Delivery2DTO) : DeliveryEvent()
    data class RunningRemove(val deliveryDTO: Delivery2DTO) : DeliveryEvent()
    data class RunningLoaded(val result: Boolean, val msg: String?) : DeliveryEvent()
    data class TaximeterUpdated(val taximeter: TaxiMeterDTO?) : DeliveryEvent()
    /**
     * Loading carries no data and exists as one shared instance.
     */
    object Loading : DeliveryEvent()
}
