/*
 * Request body holding only a nullable deliveryId; unknown JSON fields are ignored.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class NewMission2AcceptPriceRequestDTO(
    var deliveryId: String? = null
)
