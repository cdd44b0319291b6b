/*
 * Holds a map point; lat, lng and radiusMeter default to zero, while the optional fields default
 * to null.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class LocationDTO(
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var speed: Double? = null,
    var accuracy: Double? = null,
    var radiusMeter: Int = 0,
    var name: String? = null,
    var address: String? = null
) {

}
