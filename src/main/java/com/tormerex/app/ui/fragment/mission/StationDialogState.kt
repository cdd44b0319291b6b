/*
 * The three states the station dialog renders are loading, a loaded station list, or an error
 * message.
 */
package com.tormerex.app.ui.fragment.mission

import com.tormerex.app.data.dto.mission.StationInfoDTO

sealed class StationDialogState {
    object Loading : StationDialogState()
    data class Success(val stations: List<StationInfoDTO>) : StationDialogState()
    data class Error(val message: String) : StationDialogState()
}
