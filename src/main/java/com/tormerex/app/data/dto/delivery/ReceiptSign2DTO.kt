/*
 * Mutable Jackson-mapped holder for a receipt signature's status flags, signer details, note and
 * signature image references.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped, and absent keys keep the false or null defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ReceiptSign2DTO(
    var valid: Boolean = false,
    var editable: Boolean = false,
    var hasValue: Boolean = false,
    var confirmed: Boolean = false,
    var nacode: String? = null,
    var fullname: String? = null,
    var note: String? = null,
    var signThumb: String? = null,
    var signUrl: String? = null
)
