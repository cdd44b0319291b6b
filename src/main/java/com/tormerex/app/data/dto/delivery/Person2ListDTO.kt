/*
 * One page of Person2DTO rows with its pagination, both null when absent from the JSON.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.Person2DTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class Person2ListDTO(
    var rows: List<Person2DTO>? = null,
    var pagination: PaginationDTO? = null
)
