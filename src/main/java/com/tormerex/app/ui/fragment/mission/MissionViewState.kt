/*
 * Data holder for mission screen state whose defaults describe an empty, not-started screen; the
 * first two fields are read-only, while the rest are vars that can change in place as well as
 * through copy.
 */
package com.tormerex.app.ui.fragment.mission

import com.tormerex.app.core.dto.PersonDTO
import com.tormerex.app.data.dto.mission.DriverStationStatusDTO
import com.tormerex.app.data.dto.mission.StationInfoDTO

data class MissionViewState(
    val offices: List<PersonDTO> = listOf(),
    val selectedOfficeId: String? = null,
    var isStarted: Boolean = false,
    var stations: List<StationInfoDTO> = emptyList(),
    var currentWorkingId: String? = null,
    var init: Boolean = false,
    var transporter: PersonDTO? = null,
    var totalTime: String? = null,
    var driverStationStatus: DriverStationStatusDTO? = null,
)
