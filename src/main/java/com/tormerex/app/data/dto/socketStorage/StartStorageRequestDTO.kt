/*
 * Start request holding only a listener id, null unless set.
 */
package com.tormerex.app.data.dto.socketStorage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class StartStorageRequestDTO (
    var listenerId: String? = null
)
