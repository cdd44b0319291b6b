/*
 * One slider entry read by Jackson, with an id, an image URL and a link URL, each read-only and
 * null if the JSON omits it.
 */
package com.tormerex.app.data.dto.slider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SliderDTO (
    val id : String? = null,
    val imageUrl : String? = null,
    val url: String? = null
)
