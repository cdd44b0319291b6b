/*
 * Holds one shared store of the driver's running deliveries, assigned deliveries and taximeter
 * records, and turns server pushes into DeliveryEvent emissions. getInstance must be called first,
 * because it sets repositoryScope, which every launch here uses. start then connects the websocket
 * on that scope and subscribes to driver-mission. For each message type it refetches, removes or
 * forwards items, while a second coroutine merges taximeter sessions from ShareEvents into the
 * running list. API calls go through safeApiCall and return ApiResult values that callers check
 * with isOk.
 */
package com.tormerex.app.data.repository

import android.os.Build
import android.util.Log
import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.Delivery2DriverApi
import com.tormerex.app.data.dto.autoassign.AADriverAcceptDTO
import com.tormerex.app.data.dto.autoassign.AADriverStartListeningDTO
import com.tormerex.app.data.dto.autoassign.StartListenByApp
import com.tormerex.app.data.dto.delivery.ActionDeliveryRequestDTO
import com.tormerex.app.data.dto.delivery.ActionDeliveryResponseDTO
import com.tormerex.app.data.dto.delivery.ConfirmDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ConfirmDeliveryResponseDTO
import com.tormerex.app.data.dto.delivery.CurrentDeliverysRequestDTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.DeliveryIdDTO
import com.tormerex.app.data.dto.delivery.Payment2DTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2ResponseDTO
import com.tormerex.app.data.dto.delivery.SetLocationRequestDTO
import com.tormerex.app.data.dto.taximeter.TaxiMeterDTO
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.network.WebSocketManager
import com.tormerex.app.network.model.NotificationPayload
import com.tormerex.app.ui.fragment.delivery.DeliveryEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/**
 * The constructor is private, so instances come only from getInstance. The api default builds the
 * service from the shared RetrofitClient.
 */
class Delivery2DriverRepository private constructor(
    private val api: Delivery2DriverApi = RetrofitClient.instance.create(Delivery2DriverApi::class.java)
) {

    /**
     * getInstance sets this right after construction; reading it before that throws
     * UninitializedPropertyAccessException. Only the scope from the call that creates the instance
     * is stored.
     */
    lateinit var repositoryScope: CoroutineScope

    /**
     * Copied from INSTANCE_NUMBER when the instance is created. Here it is read only by the log
     * line for taximeter updates.
     */
    var instanceNumber: Int = 0

    /**
     * This flow has no replay and no extra buffer. While collectors exist, emit suspends until
     * they take the event; an event emitted with no collector is dropped.
     */
    private val _event = MutableSharedFlow<DeliveryEvent>()
    val event = _event.asSharedFlow()

    private val _runningList = MutableStateFlow<List<Delivery2DTO>>(emptyList())
    val runningList: StateFlow<List<Delivery2DTO>> = _runningList

    private val _assignList = MutableStateFlow<List<Delivery2DTO>>(emptyList())
    val assignList: StateFlow<List<Delivery2DTO>> = _assignList

    /**
     * Ids of auto-assign offers pushed by the server. An id is added on auto-assign-delivery-new
     * and removed on auto-assign-delivery-cancel, and empty ids and "0" are skipped. It is a plain
     * list, so changes notify no one.
     */
    var assignListApp: MutableList<String> = mutableListOf()

    /**
     * Makes start launch its collectors once. Volatile makes a write from one thread visible to
     * reads on others.
     */
    @Volatile
    private var started = false

    /**
     * Taximeter records from taximeterFetch, kept as one entry per taximeter id.
     */
    private val _taximeterList = MutableStateFlow<List<TaxiMeterDTO>>(emptyList())
    val taximeterList: StateFlow<List<TaxiMeterDTO>> = _taximeterList

    companion object {
        @Volatile
        private var INSTANCE: Delivery2DriverRepository? = null
        private var INSTANCE_NUMBER =  0

        /**
         * The unsynchronized read returns an existing instance without locking. The second check
         * inside synchronized stops two threads from each creating one.
         */
        fun getInstance(scope: CoroutineScope): Delivery2DriverRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Delivery2DriverRepository().also {
                    it.repositoryScope = scope
                    INSTANCE_NUMBER++
                    it.instanceNumber = INSTANCE_NUMBER
                }
            }
        }
    }

    /**
     * A call after the flag is set opens nothing new. It only emits RunningLoaded(true, "") so a
     * waiting screen can finish loading.
     */
    fun start(tokenStore: TokenStore) {
        if (started) {
            repositoryScope.launch { _event.emit(DeliveryEvent.RunningLoaded(true, "")) }
            return
        }
        started = true
        repositoryScope.launch {

            _event.emit(DeliveryEvent.Loading)

            // اتصال
            if (!WebSocketManager.connect(tokenStore))
            {
                // When connect returns false, the coroutine subscribes to user-mission and ends.
                // No message collector runs, and started stays true.
                WebSocketManager.subscribe("user-mission")
                return@launch
            }

            // کانال‌ها
            WebSocketManager.subscribe("driver-mission")

            // collect does not return while the flow stays active, which is why the ShareEvents
            // collector needs its own launch below. Messages that fail to parse, belong to another
            // channel or have no type are skipped.
            WebSocketManager.messages.collect { raw ->

                val msg = NotificationPayload.fromString(raw) ?: return@collect
                if (msg.channel != "driver-mission") return@collect
                // Example: type auto-assign-delivery-new with id 42 and score 7 adds "42" to
                // assignListApp and emits AppReqNew("42", 7). A missing id becomes "0" and a
                // missing score 0. Accepted and updated deliveries are refetched in full, and
                // ended ones are removed locally.
                when (msg.type ?: return@collect) {
                    "assign" ->
                        _event.emit(DeliveryEvent.AssignNew(msg.dataId() ?: "0"))
                    "auto-assign-delivery-new" ->
                    {
                        if (msg.dataId()?.isNotEmpty() == true && msg.dataId() != "0")  assignListApp.add(msg.dataId() ?: "0")
                        _event.emit(DeliveryEvent.AppReqNew(msg.dataId() ?: "0", msg.dataInt("score") ?: 0))
                    }
                    "auto-assign-delivery-cancel" -> {
                        if (msg.dataId()?.isNotEmpty() == true && msg.dataId() !="0")  assignListApp.removeAll { it == msg.dataId() }
                        _event.emit(DeliveryEvent.AppReqRemove(msg.dataId() ?: "0"))
                    }
                    "auto-assign-listen-cancel" ->
                        _event.emit(DeliveryEvent.AutoAssignListenCancel(msg.dataId() ?: "0"))
                    "delivery-accepted" ->
                        runningFetch(msg.dataId())
                    "delivery-updated" ->
                        runningFetch(msg.dataId())
                    "delivery-rejected", "unassign"
                        -> _event.emit(DeliveryEvent.AssignRemove(msg.dataId() ?: "0"))
                    "delivery-end" ->
                        runningRemove(msg.dataId())
                    "taximeter-updated" -> taximeterFetch(msg.dataId())
                }

            }

        }

        repositoryScope.launch {
            // Only TaxiMeterUpdated events are acted on; every other event falls to the empty
            // branch.
            ShareEvents.events.collect { subEvent ->
                when (subEvent) {
                    is AppEvent.TaxiMeterUpdated -> {
                        Log.i("taximeterupdated","instance:${instanceNumber}")
                        val sess = subEvent.data

                            withContext(Dispatchers.IO) {
                                // A row matches by its taximeter id or by its delivery id. map
                                // builds a new list, so the StateFlow sees a changed value and
                                // emits; update retries on a newer list, so a change made
                                // meanwhile is kept.
                                _runningList.update { list -> list.map { deliveryItem ->
                                    if( deliveryItem.taximeter?.id == sess.id || deliveryItem.id == sess.deliveryId )
                                    {
                                        // sess.copy() stores a separate session object in each
                                        // matched row, not the event's own instance.
                                        deliveryItem.copy(taximeterSession = sess.copy())
                                    } else
                                        deliveryItem
                                } }

                                // Passing null tells collectors that sessions changed.
                                // taximeterFetch, by contrast, passes the fetched record.
                                _event.emit(DeliveryEvent.TaximeterUpdated(null))
                            }



                    }
                    else -> {}
                }
            }
        }

    }

    /**
     * This only unsubscribes from the channel. The collectors started by start keep running and
     * started stays true, so a later start does not subscribe again.
     */
    fun stop() {
        WebSocketManager.unsubscribe("driver-mission")
    }

    suspend fun list(request: CurrentDeliverysRequestDTO) = safeApiCall { api.deliveryList(request) }

    suspend fun info(request: DeliveryIdDTO) = safeApiCall { api.deliveryInfo(request) }

    suspend fun newAssignList() = safeApiCall { api.deliveryListNewAssign() }

    /**
     * Fetches running deliveries and replaces the list with the response rows. Each row that was
     * already held with a taximeter keeps that taximeter and its session, so data gathered from
     * pushes survives a reload. A failed call or an empty response leaves the list as it was.
     * RunningLoaded is emitted in every case, with the ok flag and message.
     */
    suspend fun runningLoadList() {
        val result = list(CurrentDeliverysRequestDTO(true, false, 100, 0))
        if (result.isOk() && result.data?.rows?.isNotEmpty() == true) {
            val newRows = result.data?.rows ?: emptyList()

            if (newRows.size > 0) {
                newRows.forEach { newItem ->

                    val existing = _runningList.value.find { it.id == newItem.id }

                    if (existing != null) {
                        // اگر تقسیم مرسوله قبلا تو لیست بوده، فقط فیلد taximeter رو اضافه کن یا آپدیت کن
                        if (existing.taximeter != null) {
                            // This mutates newItem in place. The session is carried over only when
                            // the held row has a taximeter.
                            newItem.taximeter = existing.taximeter
                            newItem.taximeterSession = existing.taximeterSession
                        }
                    }

                }
            }
            // Deliveries missing from the response drop out of the list.
            _runningList.value = newRows
        }
        _event.emit(DeliveryEvent.RunningLoaded(result.isOk(), result.msg))
    }

    suspend fun assignLoadList() {
        val result = newAssignList()
        // An ok result with an empty rows list clears the assign list; only null rows leave it
        // unchanged, unlike runningLoadList.
        if (result.isOk() && (result.data?.rows != null)) {
            _assignList.value =  result.data?.rows ?: emptyList()
        }
        _event.emit(DeliveryEvent.AssignLoaded(result.isOk(), result.msg))
    }

    /**
     * Reads the last known location from ShareEvents.statusFlow inside safeApiCall, so it is taken
     * at send time. With no location, the request keeps whatever location it already carries.
     * Vertical accuracy exists only from API 26 (O), so older devices send 0.0.
     */
    suspend fun confirm(request: ConfirmDelivery2RequestDTO): ApiResult<ConfirmDeliveryResponseDTO> {
        return safeApiCall {
            val state = ShareEvents.statusFlow.value
            val loc = state.lastLocation
            if( loc != null )
            {
                request.location = SetLocationRequestDTO(
                    loc.latitude,
                    loc.longitude,
                    loc.accuracy.toDouble(),
                    loc.altitude,
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) loc.verticalAccuracyMeters.toDouble() else 0.0,
                    loc.bearing.toDouble(),
                    loc.speed.toDouble(),
                    loc.time,
                    loc.bearing,
                    true,
                    null,
                    null
                )
            }

            api.confirmDelivery(request)
        }
    }

    /**
     * Attaches the location the same way as confirm, then posts the action.
     */
    suspend fun deliveryAction(request: ActionDeliveryRequestDTO): ApiResult<ActionDeliveryResponseDTO> {
        return safeApiCall {
            val state = ShareEvents.statusFlow.value
            val loc = state.lastLocation
            if( loc != null )
            {
                request.location = SetLocationRequestDTO(
                    loc.latitude,
                    loc.longitude,
                    loc.accuracy.toDouble(),
                    loc.altitude,
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) loc.verticalAccuracyMeters.toDouble() else 0.0,
                    loc.bearing.toDouble(),
                    loc.speed.toDouble(),
                    loc.time,
                    loc.bearing,
                    true,
                    null,
                    null
                )
            }

            api.deliveryAction(request)
        }
    }

    suspend fun deliveryPacketConfirm(request: ReceiptDelivery2RequestDTO): ApiResult<ReceiptDelivery2ResponseDTO> {
        return safeApiCall { api.deliveryPacketConfirm(request) }
    }

    /**
     * Retries until compareAndSet succeeds, so an update made meanwhile is not overwritten.
     * Example: removing b from rows [a, b] stores [a] and emits RunningRemove for b. Removing c
     * stores an equal list and emits nothing.
     */
    fun runningRemove(id: String?) {
        repositoryScope.launch {
            while (true) {
                val current = _runningList.value
                val removed = current.find { it.id == id }
                val updated = current.filter { it.id != id }

                if (_runningList.compareAndSet(current, updated)) {
                    removed?.let {
                        _event.emit(DeliveryEvent.RunningRemove(it))
                    }
                    break
                }
            }
        }
    }

    /**
     * Loads one delivery and inserts or replaces it by id, keeping any taximeter data already held
     * for that row. RunningNew is emitted both when a row is added and when one is replaced. A
     * null id, a failed response or null data changes nothing.
     */
    fun runningFetch(id: String?) {
        if (id == null) return
        repositoryScope.launch {
            val res = withContext(Dispatchers.IO){ info( DeliveryIdDTO(id).apply { this.deliveryId = id } ) }
            if (res.isOk() && res.data != null) {
                val item = res.data!!

                val runningItem = _runningList.value.find { it.id == id }

                if( runningItem != null )
                {
                    if ( runningItem.taximeter != null ) {
                        item.taximeter = runningItem.taximeter
                        item.taximeterSession = runningItem.taximeterSession
                    }

                }
                // update may run this lambda more than once under contention, so it rebuilds from
                // the list it is given each time.
                _runningList.update { list ->
                    val current = list.toMutableList()
                    val index = current.indexOfFirst { it.id == id }

                    if (index >= 0) {
                        current[index] = item   // update موجودی
                    } else {
                        current.add(item)       // add جدید
                    }

                    current
                }
                _event.emit(DeliveryEvent.RunningNew(item,))
            }
        }
    }

    /**
     * Uses the same compare-and-set retry as runningRemove on the assign list, but emits no event.
     */
    fun assignRemove(id: String?) {

        repositoryScope.launch {
            while (true) {
                val current = _assignList.value
                val updated = current.filter { it.id != id }

                if (_assignList.compareAndSet(current, updated)) {

                    break
                }
            }
        }
    }

    suspend fun cashPayment(request: DeliveryIdDTO): ApiResult<Payment2DTO> {
        return safeApiCall { api.paymentByDriver(request) }
    }

    suspend fun taximeterInfo(request: IdDTO) = safeApiCall { api.taxiMeterInfo(request) }

    /**
     * Unlike runningFetch, this checks only for non-null data, not isOk. The record is upserted
     * into taximeterList by its own id, then set as taximeter on the running delivery whose id
     * equals its deliveryId. TaximeterUpdated then carries the record.
     */
    fun taximeterFetch(id: String?) {
        if (id == null) return
        repositoryScope.launch {
            val res = withContext(Dispatchers.IO){ taximeterInfo( IdDTO(id) ) }
            if ( res.data != null ) {
                val item = res.data!!

                val current = _taximeterList.value.toMutableList()
                val index = current.indexOfFirst { it.id == res.data!!.id }

                if (index >= 0) {
                    current[index] = item   // update موجودی
                } else {
                    current.add(item)       // add جدید
                }
                // On a MutableStateFlow, emit just sets value and does not suspend.
                _taximeterList.emit(current)

                _runningList.update { curDeliv -> curDeliv.map { deliveryItem ->
                    if( deliveryItem.id == res.data!!.deliveryId  )
                    {
                        deliveryItem.copy(taximeter = item)
                    } else
                        deliveryItem
                } }

                _event.emit(DeliveryEvent.TaximeterUpdated(item))
            }
        }
    }

    suspend fun listenByApp(request: StartListenByApp): ApiResult<AADriverStartListeningDTO> {
        return ApiResult(null, 0)
    }

    suspend fun listenByAppCancel(request: IdDTO): ApiResult<String> {
        return ApiResult(null, 0)
    }

    /**
     * Attaches the current location the same way as confirm before accepting an auto-assign offer.
     */
    suspend fun acceptDeliveryAppReq(request: AADriverAcceptDTO): ApiResult<String> {
        return safeApiCall {
            val state = ShareEvents.statusFlow.value
            val loc = state.lastLocation
            if( loc != null )
            {
                request.location = SetLocationRequestDTO(
                    loc.latitude,
                    loc.longitude,
                    loc.accuracy.toDouble(),
                    loc.altitude,
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) loc.verticalAccuracyMeters.toDouble() else 0.0,
                    loc.bearing.toDouble(),
                    loc.speed.toDouble(),
                    loc.time,
                    loc.bearing,
                    true,
                    null,
                    null
                )
            }

            api.acceptDeliveryAppReq(request)
        }
    }

    suspend fun getAutoAssignRecord(request: IdDTO) = safeApiCall { api.getAutoAssignRecord(request) }

}
