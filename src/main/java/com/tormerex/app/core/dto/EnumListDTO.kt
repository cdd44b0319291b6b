/*
 * Fieldless type; Jackson drops every JSON property when reading it.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class EnumListDTO {
}
