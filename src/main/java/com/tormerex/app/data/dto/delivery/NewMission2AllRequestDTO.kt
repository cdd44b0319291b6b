/*
 * Groups from and to addresses, an optional toLocations list, package content and a transporterId.
 * The version defaults to 0 and the other fields to null.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.Address2DTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class NewMission2AllRequestDTO(
    var version: Int = 0,
    var toLocations: List<Address2DTO>? = null,
    var from: Address2DTO? = null,
    var to: Address2DTO? = null,
    var content: PackageContent2DTO? = null,
    var transporterId: String? = null
)
