/*
 * Jackson-bound holder for an optional profile image URL, which stays null when the JSON omits it.
 */
package com.tormerex.app.data.dto.profile

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ProfileEditParamDTO(
    var imageUrl: String? = null
)
