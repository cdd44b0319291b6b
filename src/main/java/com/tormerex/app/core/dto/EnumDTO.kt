/*
 * Holds a selectable item for JSON; optional fields are omitted when null.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnumDTO(
    var id: String? = null,
    var name: String? = null,

    @JsonInclude(JsonInclude.Include.NON_NULL)
    var parent: String? = null,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var img: String? = null,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var code: String? = null,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var detail: String? = null,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var value: String? = null,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var checked: Boolean? = null,
) {
    // 모든 필드 대신 id 필드만을 기반으로 동일성 비교
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnumDTO) return false
        // Equal ids make items equal even when name, checked or other fields differ, so sets and
        // maps keep one per id.
        return id == other.id
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, matching equals for two null ids.
        return id?.hashCode() ?: 0
    }
}
