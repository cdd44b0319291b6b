/*
 * Request to start listening with a distance that defaults to 0 and an optional location that
 * stays mutable; unknown JSON properties are ignored.
 */
package com.tormerex.app.data.dto.autoassign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.data.dto.delivery.SetLocationRequestDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class StartListenByApp(
    val distance: Int = 0,
    var location: SetLocationRequestDTO? = null
)
