/*
 * Carries one id for JSON; of builds it from a non-null string.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class IdDTO(
    val id: String? = null
) {
    companion object {
        fun of(id:String): IdDTO {
            return IdDTO(id)
        }
    }
}
