/*
 * Closed set of app event kinds: data classes carry a payload such as a taximeter session or a GPS
 * or socket flag, while objects are bare signals.
 */
package com.tormerex.app.events

import com.tormerex.app.service.TaximeterSession

sealed class AppEvent {

    data class TaxiMeterUpdated(val data: TaximeterSession) : AppEvent()

    object UserLogOut401 : AppEvent()

    data class GpsStateChanged(val enable: Boolean) : AppEvent()
    data class SocketStateChanged(val connected: Boolean) : AppEvent()
    object DeliveryListUpdated : AppEvent()
    object UserWorkingStarted : AppEvent()
    object UserWorkingStoped : AppEvent()


}
