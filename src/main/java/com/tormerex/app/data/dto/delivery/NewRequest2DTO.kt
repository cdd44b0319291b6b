/*
 * Carries one nullable deliveryId, and Jackson skips any unknown JSON property.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class NewRequest2DTO(
    var deliveryId: String? = null
)
