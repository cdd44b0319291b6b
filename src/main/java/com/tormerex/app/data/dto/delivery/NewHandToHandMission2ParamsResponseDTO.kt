/*
 * Carries mission setup data: post box type enums, a previous NewMission2AllRequestDTO in
 * lastRecord, and two flags that default to false.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.EnumListDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class NewHandToHandMission2ParamsResponseDTO(
    var postBoxTypeEnums: EnumListDTO? = null,
    var lastRecord: NewMission2AllRequestDTO? = null,
    var initialized: Boolean = false,
    var ladiesTaxiEnable: Boolean = false,
)
