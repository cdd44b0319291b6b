/*
 * Wraps a list of PersonDTO rows; when the rows key is absent, the list is empty rather than null.
 */
package com.tormerex.app.data.dto.office

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PersonDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class MyTransportersResponseDTO(
    val rows: List<PersonDTO> = emptyList()
)
