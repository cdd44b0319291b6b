/*
 * Carries the storage id, session id and storage type for a join, all nullable.
 */
package com.tormerex.app.data.dto.socketStorage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are ignored instead of failing parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class JoinRequestDTO (
    var storageId:String?=null,
    var sessionId:String?=null,
    var storageType: String?=null
)
