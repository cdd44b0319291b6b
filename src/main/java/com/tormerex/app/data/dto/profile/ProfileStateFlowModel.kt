/*
 * Groups the profile edit info, parameters and response in one mutable object. All three start
 * null and can be set separately, and Jackson skips unknown JSON keys when reading it.
 */
package com.tormerex.app.data.dto.profile

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ProfileStateFlowModel(
    var profileEditInfoDTO: ProfileEditInfoDTO? = null,
    var profileEditParams: ProfileEditParamDTO? = null,
    var profileEditResponseDTO: ProfileEditResponseDTO? = null
)
