/*
 * Holds the driver's mission screen state in a single StateFlow and sends one-off UI signals
 * through a SharedFlow of MissionEvent. Each public action launches a coroutine in viewModelScope,
 * calls MissionRepository or OfficeRepository, and on success replaces the state with a modified
 * copy. start() keeps a socket subscription open so that server pushes re-run loadStatus or
 * loadStationStatus. The station calls read currentWorkingId from the state, so they depend on
 * loadStatus or startActivity having filled it in first.
 */
package com.tormerex.app.ui.fragment.mission

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.core.dto.EnumDTO
import com.tormerex.app.data.dto.mission.ArriveToStationRequestDTO
import com.tormerex.app.data.dto.mission.DriverFinishRequestDTO
import com.tormerex.app.data.dto.mission.DriverStationStatusDTO
import com.tormerex.app.data.dto.mission.DriverStartRequestDTO
import com.tormerex.app.data.dto.office.MyTransportersRequestDTO
import com.tormerex.app.data.repository.MissionRepository
import com.tormerex.app.data.repository.OfficeRepository
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.network.WebSocketManager
import com.tormerex.app.network.model.NotificationPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * officeRepo defaults to a fresh OfficeRepository, so callers only need to pass the mission
 * repository.
 */
class MissionViewModel(private val repo: MissionRepository, private  val officeRepo: OfficeRepository = OfficeRepository()) : ViewModel() {

    /**
     * All writes go through copy on the current value, so fields an action does not touch keep
     * their earlier values.
     */
    private val _state = MutableStateFlow(MissionViewState())
    val state: StateFlow<MissionViewState> = _state
    /**
     * Built with equals-based distinctUntilChanged, so this flow emits only when the station
     * status differs from the previous one, even if other state fields change.
     */
    val stationState: Flow<DriverStationStatusDTO?> =
        _state.map { it.driverStationStatus }.distinctUntilChanged()
    /**
     * There is no replay and no buffer, so an event emitted while nothing is collecting is dropped
     * rather than queued for a later collector.
     */
    private val _event = MutableSharedFlow<MissionEvent>()
    val event: SharedFlow<MissionEvent> = _event

    /**
     * collect on messages never returns on its own, so this coroutine stays alive until
     * viewModelScope is cancelled.
     */
    fun start() {
        viewModelScope.launch {
            WebSocketManager.connect(null)
            WebSocketManager.subscribe("driver-mission")

            // Reload the matching status whenever the server pushes a change on the mission channel
            WebSocketManager.messages.collect { msg ->
                val payload = NotificationPayload.fromString(msg)
                // A message that fails to parse gives a null payload and is skipped, as is any
                // message from another channel or with another type.
                if (payload?.channel == "driver-mission") {
                    when (payload.type) {

                        "driver-work-state-changed" -> {
                            loadStatus()
                        }

                        "driver-station-changed" -> {
                            loadStationStatus()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the id of the chosen item is kept, and startActivity later reads it.
     */
    fun setSelectedOffice(item: EnumDTO?) {
        _state.value = _state.value.copy(selectedOfficeId = item?.id!!)
    }

    /**
     * MyTransportersRequestDTO(true) is the only argument sent. On success the rows replace the
     * office list and ParamDataUpdated is emitted. On failure only the server message is passed
     * on.
     */
    fun loadOffices() {
        viewModelScope.launch {
            val res = officeRepo.getMyTransporterList(MyTransportersRequestDTO(true))
            if (res.isOk()) {
                _state.value = _state.value.copy(
                    offices = res.data?.rows!!
                )
                _event.emit(MissionEvent.ParamDataUpdated)
            } else {
                _event.emit(MissionEvent.LoadingResult(false, res.msg))
            }
        }
    }

    /**
     * LoadingState is emitted before the request and again at the end on every path, including
     * after an exception, so collectors always receive a matching pair around the call.
     */
    fun loadStatus() {
        viewModelScope.launch {
            _event.emit(MissionEvent.LoadingState)
            try {
                val res = repo.getStatus()
                if (res.isOk()) {
                    val status = res.data!!
                    _state.value = _state.value.copy(
                        isStarted = status.running,
                        currentWorkingId = status.currentWorkingId,
                        init = true,
                        transporter = status.transporter,
                        totalTime = status.totalTime
                    )
                }
                // This runs for both outcomes, so a server error still reaches the UI with its
                // message, while the state stays unchanged.
                _event.emit(MissionEvent.LoadingResult(res.isOk(), res.msg))

            } catch (e: Exception) {
                _event.emit(MissionEvent.LoadingResult(false, e.message))
            }
            _event.emit(MissionEvent.LoadingState)
        }
    }

    /**
     * If no office id is set, or it is empty, a message event is sent and no request is made. In
     * that case LoadingState is not emitted at all.
     */
    fun startActivity() {
        viewModelScope.launch {
            val officeId = _state.value.selectedOfficeId
            if (officeId.isNullOrEmpty()) {
                _event.emit(MissionEvent.ShowMessage(
                        "دفتر پیک / آژانس را انتخاب نمایید"))
                return@launch
            }
            _event.emit(MissionEvent.LoadingState)
            // The request sends a one-item list holding the selected office. When no location is
            // known yet, both coordinates fall back to 0.0.
            val res = repo.startWorking(DriverStartRequestDTO(transporters = listOf(officeId),
                            lat = ShareEvents.statusFlow.value.lastLocation?.latitude ?: 0.0,
                            lng = ShareEvents.statusFlow.value.lastLocation?.longitude ?: 0.0
                )
            )

            // On this path LoadingState is emitted only once, with no closing emit. Unlike
            // loadStatus, this call has no try block.
            if (res.isOk()) {
                val data = res.data!!
                _state.value = _state.value.copy(
                    isStarted = data.started,
                    currentWorkingId = data.currentWorkingId,
                    init = true,
                    transporter = data.transporter,
                    totalTime = data.totalTime.takeIf { !it.isNullOrEmpty() } ?: "به تازگی"
                )

                _event.emit(MissionEvent.DriverWorkingStateChanged(res.isOk(), res.msg ?: ""))
            } else {
                _event.emit(MissionEvent.LoadingResult(res.isOk(), res.msg))
            }
        }
    }

    fun endActivity() {
        viewModelScope.launch {
            // The request carries an empty string. As with startActivity, LoadingState is emitted
            // once, with no closing emit.
            _event.emit(MissionEvent.LoadingState)
            // currentWorkingId is cleared locally whatever the server returns, and isStarted follows
            // the server's started flag, which must be non-null.
            val res = repo.finishWorking(DriverFinishRequestDTO(""))

            if (res.isOk()) {
                _state.value = _state.value.copy(
                    isStarted = res.data?.started!!,
                    currentWorkingId = null,
                    init = true
                )
                _event.emit(MissionEvent.DriverWorkingStateChanged(res.isOk(), res.msg ?: ""))
            } else {
                _event.emit(MissionEvent.LoadingResult(res.isOk(), res.msg))
            }
        }
    }

    /**
     * The same wrapped pattern as loadStatus is used, but success emits DriverStationStateChanged
     * instead of a LoadingResult.
     */
    fun loadStationStatus() {
        viewModelScope.launch {
            _event.emit(MissionEvent.LoadingState)
            try {
                val res = repo.getDrivertStationStatusV2()
                if (res.isOk()) {
                    val status = res.data!!
                    _state.value = _state.value.copy(
                        driverStationStatus = status
                    )

                    _event.emit(MissionEvent.DriverStationStateChanged(res.isOk(), res.msg ?: ""))
                } else {
                    _event.emit(MissionEvent.LoadingResult(res.isOk(), res.msg))
                }
            } catch (e: Exception) {
                _event.emit(MissionEvent.LoadingResult(false, e.message))
            }
            _event.emit(MissionEvent.LoadingState)
        }
    }

    /**
     * Only currentWorkingId goes to the leave request. On success the local station status is
     * cleared instead of being reloaded from the server.
     */
    fun exitStation() {
        viewModelScope.launch {
            _event.emit(MissionEvent.LoadingState)
            try {
                val res = repo.leaveFromStation(
                    ArriveToStationRequestDTO(
                        currentWorkingId = _state.value.currentWorkingId
                    )
                )
                if (res.isOk()) {
                    _state.value = _state.value.copy(
                        driverStationStatus = null
                    )

                    _event.emit(MissionEvent.DriverStationStateChanged(res.isOk(), res.msg ?: ""))
                } else {
                    _event.emit(MissionEvent.LoadingResult(res.isOk(), res.msg))
                }
            } catch (e: Exception) {
                _event.emit(MissionEvent.LoadingResult(false, e.message))
            }
            _event.emit(MissionEvent.LoadingState)
        }
    }

    /**
     * This changes only local state and calls no repository. It always reports success with an
     * empty message.
     */
    fun clearStationStatus() {
        viewModelScope.launch {
            _state.value = _state.value.copy(
                driverStationStatus = null
            )
            _event.emit(MissionEvent.DriverStationStateChanged(true, ""))
        }
    }

    /**
     * Both the new station id and the current working id are sent. On success the state takes
     * res.data as it is, so a null body leaves the station status null.
     */
    fun registerStation(newStationId: String) {
        viewModelScope.launch {
            _event.emit(MissionEvent.LoadingState)
            try {

                val res = repo.arriveToStation(
                    ArriveToStationRequestDTO(
                        stationId = newStationId,
                        currentWorkingId = _state.value.currentWorkingId,
                    )
                )

                if (res.isOk()) {
                    _state.value = _state.value.copy(
                        driverStationStatus = res.data
                    )
                    _event.emit(MissionEvent.DriverStationStateChanged(res.isOk(), res.msg ?: ""))
                } else {
                    _event.emit(MissionEvent.LoadingResult(res.isOk(), res.msg))
                }
            } catch (e: Exception) {
                _event.emit(MissionEvent.LoadingResult(false, e.message))
            }
            _event.emit(MissionEvent.LoadingState)
        }
    }
}
