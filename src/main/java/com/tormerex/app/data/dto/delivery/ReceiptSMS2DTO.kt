/*
 * Two flags, valid and confirmed, each false unless the JSON sets it true.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ReceiptSMS2DTO(
    var valid: Boolean = false,
    var confirmed: Boolean = false
)
