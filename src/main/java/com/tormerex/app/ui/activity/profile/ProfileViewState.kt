/*
 * Lists the profile screen states: Idle before any call, Loading, the loaded edit data with its
 * parameters, a save confirmation message, or an error text.
 */
package com.tormerex.app.ui.activity.profile

import com.tormerex.app.data.dto.profile.ProfileEditInfoDTO
import com.tormerex.app.data.dto.profile.ProfileEditParamDTO

sealed class ProfileViewState {
    object Idle : ProfileViewState()
    object Loading : ProfileViewState()
    data class Loaded(
        val profile: ProfileEditInfoDTO,
        val param: ProfileEditParamDTO
    ) : ProfileViewState()
    data class Success(val message: String) : ProfileViewState()
    data class Error(val error: String) : ProfileViewState()
}
