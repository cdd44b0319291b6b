/*
 * Runs a two-step phone login and logout for the screen. apiLogin sends the number, stores phone
 * and requestId, and starts a countdown; verify then confirms the code using that stored requestId
 * and saves the returned token. Progress goes through state: Loading, then PhoneSent or Error,
 * then Loading, then TokenVerified or Error. Only one countdown runs at a time because timerJob is
 * cancelled before a new one starts or when resetState is called. apiLogout reports its result in
 * logoutState and clears the stored token whether or not the call succeeds.
 */
package com.tormerex.app.ui.activity.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.config.AppConfig
import com.tormerex.app.data.dto.login.ConfirmRequestDTO
import com.tormerex.app.data.dto.login.LoginRequestDTO
import com.tormerex.app.data.repository.LoginRepository
import com.tormerex.app.datastore.TokenStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginViewModel(
    private val repository: LoginRepository,
    private val tokenStore: TokenStore
) : ViewModel() {

    private val _state = MutableLiveData<LoginViewState>(LoginViewState.Idle)
    val state: LiveData<LoginViewState> = _state

    // timer
    private val _timerSeconds = MutableLiveData(60)
    val timerSeconds: LiveData<Int> = _timerSeconds
    private var timerJob: Job? = null

    // ذخیره موقت داده‌ها
    var phone: String? = null
    var requestId: String? = null

    // logout
    private val _logoutState = MutableLiveData<Boolean>()
    val logoutState: LiveData<Boolean> = _logoutState

    // شروع login با شماره
    fun apiLogin(mobile: String) {
        viewModelScope.launch {
            _state.value = LoginViewState.Loading

            val req = LoginRequestDTO(mobile = mobile, type = "user", code = "")
            req.appType = AppConfig.APP_TYPE

            val res = repository.login(req)

            // An ok response without an id is still shown as Error.
            if (res.isOk() && res.data?.id != null) {
                phone = mobile
                requestId = res.data?.id

                // The server's time sets the countdown length and falls back to 60 seconds when it
                // is absent, so time 120 gives a two-minute countdown.
                val wait = res.data?.time ?: 60
                startTimer(wait)

                _state.value = LoginViewState.PhoneSent(res.data!!.id ?: "")
            } else {
                _state.value = LoginViewState.Error(res.msg ?: "خطا در ارسال شماره!")
            }
        }
    }

    // بررسی کد تأیید
    fun verify(token: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _state.value = LoginViewState.Loading
            // If apiLogin has not succeeded first, requestId is null and the id "0" is sent.
            val req = ConfirmRequestDTO(id = requestId ?: "0", code = token)

            val res = repository.confirm(req)

            if (res.isOk()) {
                _state.value = LoginViewState.TokenVerified
                // A response without a token is saved as an empty string.
                tokenStore.saveToken(res.data?.token ?: "")

                // The one-second pause keeps TokenVerified on screen before onSuccess runs.
                delay(1000)
                onSuccess()
            } else {
                _state.value = LoginViewState.Error(res.msg ?: "کد نادرست است")
            }
        }
    }

    fun resetState() {
        // Cancelling stops the countdown from setting state back to Idle later; timerSeconds keeps
        // its last value.
        timerJob?.cancel()
        _state.value = LoginViewState.Idle
    }

    private fun startTimer(seconds: Int) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            _timerSeconds.value = seconds
            // With seconds 3 the value goes 3, 2, 1, 0 and then state returns to Idle, which
            // replaces PhoneSent. With 0 or less, the loop is skipped and state becomes Idle at
            // once.
            while ((_timerSeconds.value ?: 0) > 0) {
                delay(1000)
                _timerSeconds.value = (_timerSeconds.value ?: 1) - 1
            }
            _state.value = LoginViewState.Idle
        }
    }

    fun apiLogout() {
        viewModelScope.launch {
            try {
                val res = repository.logout()
                if (res.isOk()) {
                    _logoutState.value = true
                } else {
                    _logoutState.value = false
                }
            } catch (e: Exception) {
                _logoutState.value = false
            } finally {
                // توکن عمومی پاک شود
                tokenStore.clearToken()
            }
        }
    }

}
