/*
 * Wraps DeliveryMsgBoxDTO entries in rows, which defaults to null rather than an empty list.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryMsgBoxListDTO (
        var rows: List<DeliveryMsgBoxDTO>? = null
)
