/*
 * Holds one fee record read from JSON, ignoring unknown keys. A missing price stays 0, and the
 * other fields stay null.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PairDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class Fee2DTO(
    var id: String? = null,
    var durationTime: String? = null,
    var price: Long = 0,
    var type: PairDTO? = null
)
