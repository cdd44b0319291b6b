/*
 * Represents one message in a delivery's message box: its id, sender type, text and time, using
 * the shared core PairDTO and TimeDTO types.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PairDTO
import com.tormerex.app.core.dto.TimeDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryMsgBoxDTO (
    var id: String? = null,
    var senderType: PairDTO? = null,
    var message: String? = null,
    var time: TimeDTO? = null,
)
