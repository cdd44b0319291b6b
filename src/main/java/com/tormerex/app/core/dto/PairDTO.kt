/*
 * Holds an id and name pair, with code omitted from JSON when null.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
data class PairDTO (
    var id: String? = null,
    var name: String? = null,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var code: String? = null,
) {
    companion object {
        fun notFound(): PairDTO {
            // Returns id "0" and name "-" as the not-found pair.
            return PairDTO.of("0","-")
        }
        fun of(id:String, name:String): PairDTO {
            return PairDTO(id,name,null)
        }
        fun of(data: EnumDTO?) : PairDTO {
            // A null input gives null id and name; the EnumDTO's code is not copied.
            return PairDTO(data?.id,data?.name,null)
        }
        fun of(id:String, name:String, code:String): PairDTO {
            return PairDTO(id,name,code)
        }
    }
}
