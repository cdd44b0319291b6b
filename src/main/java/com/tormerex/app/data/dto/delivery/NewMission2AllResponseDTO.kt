/*
 * Response with a nullable deliveryId and trSearchId, and a Long price that stays 0 if the JSON
 * omits it.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class NewMission2AllResponseDTO(
    var deliveryId: String? = null,
    var trSearchId: String? = null,
    var price: Long = 0L
)
