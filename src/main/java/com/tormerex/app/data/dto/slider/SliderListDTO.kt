/*
 * Wraps slider entries under a rows key, and a missing rows field leaves the list null rather than
 * empty.
 */
package com.tormerex.app.data.dto.slider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SliderListDTO (
    val rows : MutableList<SliderDTO>? = null
)
