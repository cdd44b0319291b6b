/*
 * Pairs a profile edit's info with its parameters, and either part stays null when the JSON omits
 * it.
 */
package com.tormerex.app.data.dto.profile

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ProfileEditResponseDTO(
    var info: ProfileEditInfoDTO? = null,
    var param: ProfileEditParamDTO? = null
)
