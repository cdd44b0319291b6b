/*
 * Exposes the driver's delivery lists and events to the UI and forwards delivery actions to the
 * shared Delivery2DriverRepository. Building the ViewModel starts the repository with the token
 * store, and onCleared stops it, so the repository's work follows this ViewModel's lifetime. The
 * suspend methods wrap their arguments in request DTOs and return the repository's ApiResult
 * unchanged, which leaves handling of success and failure to callers.
 */
package com.tormerex.app.ui.fragment.delivery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.autoassign.AADriverAcceptDTO
import com.tormerex.app.data.dto.autoassign.AADriverAssignDeliveryDTO
import com.tormerex.app.data.dto.autoassign.AADriverStartListeningDTO
import com.tormerex.app.data.dto.autoassign.StartListenByApp
import com.tormerex.app.data.dto.delivery.ActionDeliveryRequestDTO
import com.tormerex.app.data.dto.delivery.ActionDeliveryResponseDTO
import com.tormerex.app.data.dto.delivery.ConfirmDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ConfirmDeliveryResponseDTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.DeliveryIdDTO
import com.tormerex.app.data.dto.delivery.Payment2DTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2ResponseDTO
import com.tormerex.app.data.repository.Delivery2DriverRepository
import com.tormerex.app.datastore.TokenStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

class DeliveryViewModel(
    private val tokenStore: TokenStore
) : ViewModel() {
    // Repository singleton
    private val repository = Delivery2DriverRepository.getInstance(viewModelScope)

    // Flows and lists exposed to UI
    val runningList: StateFlow<List<Delivery2DTO>> = repository.runningList
    val assignList: StateFlow<List<Delivery2DTO>> = repository.assignList
    val event: SharedFlow<DeliveryEvent> = repository.event
    /**
     * This is the list object the repository returned at construction, so mutating it here mutates
     * that same list.
     */
    val assignListApp: MutableList<String> = repository.assignListApp

    /**
     * Runs at construction, so the repository is started before any loadAgain call.
     */
    init {
        repository.start(tokenStore)
    }

    /**
     * Both loads run one after the other in one coroutine: the assign list loads after the running
     * list finishes. loadAgain(false) refreshes only the assign list.
     */
    fun loadAgain(updateRunningList: Boolean = true) {
        viewModelScope.launch {
            if (updateRunningList) repository.runningLoadList()
            repository.assignLoadList()
        }
    }

    /**
     * Pairs with the start call in init.
     */
    override fun onCleared() {
        super.onCleared()
        repository.stop()
    }

    // -----------------------
    // Delivery actions
    // -----------------------
    suspend fun deliveryAccept(deliveryId: String): ApiResult<ConfirmDeliveryResponseDTO> {
        // The id passed in goes into assignDriverId with accept set to true.
        return repository.confirm(
            ConfirmDelivery2RequestDTO(
                assignDriverId = deliveryId,
                accept = true
            )
        )
    }

    /**
     * driverListenId takes the listen id and driverAssignDeliveryId the assignment id. Swapping
     * them would accept the wrong record.
     */
    suspend fun deliveryAcceptAppReq(driverListenId: String, driverAssignDeliveryId: String): ApiResult<String> {
        return repository.acceptDeliveryAppReq(
            AADriverAcceptDTO(
                driverListenId = driverListenId,
                driverAssignDeliveryId = driverAssignDeliveryId
            )
        )
    }

    /**
     * This differs from deliveryAccept only in accept=false.
     */
    suspend fun deliveryReject(deliveryId: String): ApiResult<ConfirmDeliveryResponseDTO> {
        return repository.confirm(
            ConfirmDelivery2RequestDTO(
                assignDriverId = deliveryId,
                accept = false
            )
        )
    }

    /**
     * A null data sends a null id. The two trailing nulls leave the request's last two fields
     * unset.
     */
    suspend fun deliveryAction(
        data: Delivery2DTO?,
        action: String
    ): ApiResult<ActionDeliveryResponseDTO> {
        return repository.deliveryAction(
            ActionDeliveryRequestDTO(
                data?.id,
                action,
                null,
                null
            )
        )
    }

    suspend fun cashPayment(data: Delivery2DTO?): ApiResult<Payment2DTO> {
        // A null data or a null id sends "0" as the delivery id.
        val id = data?.id ?: "0"
        return repository.cashPayment(DeliveryIdDTO(id))
    }

    /**
     * Wraps the id in DeliveryIdDTO and returns the repository's result unchanged.
     */
    suspend fun deliveryInfo(id: String): ApiResult<Delivery2DTO> {
        return repository.info(DeliveryIdDTO(id))
    }

    /**
     * These wrappers forward their DTO to the repository method of the same name without change.
     */
    suspend fun listenByApp(data: StartListenByApp): ApiResult<AADriverStartListeningDTO> {
        return repository.listenByApp(data)
    }
    suspend fun listenByAppCancel(data: IdDTO): ApiResult<String> {
        return repository.listenByAppCancel(data)
    }
    suspend fun getAutoAssignRecord(data: IdDTO): ApiResult<AADriverAssignDeliveryDTO> {
        return repository.getAutoAssignRecord(data)
    }
    suspend fun deliveryPacketConfirm(request: ReceiptDelivery2RequestDTO): ApiResult<ReceiptDelivery2ResponseDTO> {
        return repository.deliveryPacketConfirm(request)
    }
}
