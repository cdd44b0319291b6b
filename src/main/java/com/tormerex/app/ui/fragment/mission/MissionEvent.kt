/*
 * Sealed set of events a mission screen can react to: a plain message, loading and driver state
 * results with a success flag and optional message, and two payload-free signals.
 */
package com.tormerex.app.ui.fragment.mission

sealed class MissionEvent {
    data class ShowMessage(val msg: String) : MissionEvent()
    data class LoadingResult(val result: Boolean, val msg: String? = null) : MissionEvent()
    data class DriverStationStateChanged(val result: Boolean, val msg: String? = null) :
        MissionEvent()

    data class DriverWorkingStateChanged(val result: Boolean, val msg: String? = null) :
        MissionEvent()

    object ParamDataUpdated : MissionEvent()
    object LoadingState : MissionEvent()
}
