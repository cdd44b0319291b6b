/*
 * Asks the wallet repository for a charge payment link and exposes the outcome as two LiveData
 * values, a URL to open or an error message. requestPayment runs in viewModelScope and posts one
 * of the two; the activity resets each to null after handling it.
 */
package com.tormerex.app.ui.activity.charge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tormerex.app.data.dto.wallet.ChargeRequestDTO
import com.tormerex.app.data.repository.WalletRepository

import kotlinx.coroutines.launch

class ChargeAccountViewModel(
    private val repository: WalletRepository
) : ViewModel() {

    private val _paymentUrl = MutableLiveData<String?>()
    val paymentUrl: LiveData<String?> = _paymentUrl

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /** Each is cleared once the activity has acted on it, so a recreated one does not act again. */
    fun paymentUrlOpened() { _paymentUrl.value = null }
    fun errorShown() { _error.value = null }

    fun requestPayment(amount: Long) {
        viewModelScope.launch {
            try {
                val result = repository.requestCharge(
                    ChargeRequestDTO(amount)
                )

                if (result.isOk()) {
                    val url = result.data?.url
                    // A successful result with a null or empty url is reported as an error, so
                    // observers of paymentUrl only receive a usable link.
                    if (!url.isNullOrEmpty()) {
                        _paymentUrl.postValue(url)
                    } else {
                        _error.postValue("آدرس درگاه نامعتبر است")
                    }
                } else {
                    _error.postValue(
                        result.msg ?: "خطا در دریافت درگاه پرداخت"
                    )
                }

            } catch (e: Exception) {
                // Exceptions from the repository call become an error message rather than escaping
                // the coroutine, with the failed-result fallback text used when the message is
                // null.
                _error.postValue(e.message ?: "خطا در دریافت درگاه پرداخت")
            }
        }
    }
}
