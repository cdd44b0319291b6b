/*
 * Process-wide holder of shared app state plus an event bus. Profile and system status live in
 * StateFlows, so new collectors get the latest value at once, while the events SharedFlow hands
 * each posted object only to collectors present at that moment. Setters change single status
 * fields, and clearDataOnLogout puts both state flows back to their starting values.
 */
package com.tormerex.app.events

import android.location.Location
import com.tormerex.app.data.dto.profile.ProfileDTO
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

object ShareEvents {

    private val _profileInfo = MutableStateFlow<ProfileDTO?>(null)
    val profileInfo: StateFlow<ProfileDTO?> = _profileInfo

    private val _statusFlow = MutableStateFlow(
        SystemStatus(
            lastLocation = null,
            websocketConnected = false,
            gpsEnable = false
        )
    )
    val statusFlow: StateFlow<SystemStatus> = _statusFlow

    // ----------------------
    // 🔥 Event Bus
    // ----------------------
    private val _events = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val events: SharedFlow<Any> = _events

    // ----------------------
    // 🔥 Setters
    // ----------------------

    fun setProfile(prof: ProfileDTO) {
        _profileInfo.value = prof
    }

    fun setWebSocketState(connected: Boolean) {
        // update applies the copy atomically, so concurrent setters changing other fields are not
        // lost.
        _statusFlow.update { it.copy(websocketConnected = connected) }
    }

    fun clearDataOnLogout() {
        _profileInfo.value = null

        _statusFlow.value = SystemStatus(
            lastLocation = null,
            websocketConnected = false,
            gpsEnable = false
        )
    }

    fun setLastLocation(location: Location, enable: Boolean) {
        _statusFlow.update { it.copy(
            lastLocation = location,
            gpsEnable = enable
        ) }
    }

    fun setGpsState(enable: Boolean) {
        _statusFlow.update { it.copy(gpsEnable = enable) }
    }

    // ----------------------
    // 🔥 Event Helpers
    // ----------------------

    suspend fun send(event: Any) {
        _events.emit(event)
    }

    fun trySend(event: Any) {
        // Under DROP_OLDEST tryEmit never fails for lack of space; with no collectors the event is
        // simply discarded.
        _events.tryEmit(event)
    }

    data class SystemStatus(
        val lastLocation: Location?,
        val websocketConnected: Boolean,
        val gpsEnable: Boolean
    )
}
