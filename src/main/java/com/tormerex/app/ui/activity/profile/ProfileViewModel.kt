/*
 * Drives the profile screen by calling ProfileRepository inside viewModelScope coroutines and
 * publishing results through one StateFlow of ProfileViewState. getProfile and saveProfile both
 * set Loading first, then end in Loaded, Success or Error, built from the server message or the
 * exception text. Both write the same flow, so if they overlap, whichever finishes last decides
 * the visible state. loadProfile never touches this state; it only forwards the fetched profile or
 * a 401 logout through ShareEvents.
 */
package com.tormerex.app.ui.activity.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.data.dto.profile.ProfileEditInfoDTO
import com.tormerex.app.data.dto.profile.ProfileEditParamDTO
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(private val repository: ProfileRepository) : ViewModel() {
    /**
     * Starts as Idle and stays there until one of the calls below runs; observers only see the
     * read-only view.
     */
    private val _state = MutableStateFlow<ProfileViewState>(ProfileViewState.Idle)
    val state: StateFlow<ProfileViewState> = _state

    fun getProfile() {
        viewModelScope.launch {
            _state.value = ProfileViewState.Loading
            try {
                val response = repository.loadProfileEdit()
                if (response.isOk()) {
                    val data = response.data
                    // An OK response with null data or null parts still becomes Loaded, using
                    // default-constructed DTOs instead of an error.
                    val info = data?.info ?: ProfileEditInfoDTO()
                    val param = data?.param ?: ProfileEditParamDTO()
                    _state.value = ProfileViewState.Loaded(info, param)
                } else {
                    _state.value =
                        ProfileViewState.Error("خطا: ${response.msg}")
                }
            } catch (e: Exception) {
                // If the exception has no message, the template inserts the text "null".
                _state.value =
                    ProfileViewState.Error("خطا در اتصال: ${e.message}")
            }
        }
    }


    fun saveProfile(profile: ProfileEditInfoDTO) {
        viewModelScope.launch {
            _state.value = ProfileViewState.Loading
            try {
                val response = repository.saveProfileEdit(profile)
                if (response.isOk()) {
                    // Success replaces any Loaded state, so the loaded form data is no longer held
                    // in state after a save.
                    _state.value = ProfileViewState.Success("اطلاعات ذخیره شد")
                } else {
                    _state.value =
                        ProfileViewState.Error("خطا: ${response.msg}")
                }
            } catch (e: Exception) {
                _state.value = ProfileViewState.Error("خطا در اتصال: ${e.message}")
            }
        }
    }

    fun loadProfile() {
        viewModelScope.launch {
            try {
                val res = repository.profile()

                if (res.isOk()) {
                    val profileResponse = res.data

                    if (profileResponse != null) {
                        ShareEvents.setProfile(profileResponse)
                    }

                } else if (res.code == 401) {
                    ShareEvents.send(AppEvent.UserLogOut401)
                }

            } catch (e: Exception) {
                // failures are ignored silently
            }
        }
    }
}
