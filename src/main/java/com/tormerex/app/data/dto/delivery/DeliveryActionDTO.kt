/*
 * Describes one delivery action by id and name, with its date and time kept as plain strings.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryActionDTO (
    var id: String? = null,
    var name: String? = null,
    var date: String? = null,
    var time: String? = null,
)
