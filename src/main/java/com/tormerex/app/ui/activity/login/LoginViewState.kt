package com.tormerex.app.ui.activity.login

/**
 * Sealed, so a when over it can cover all five login states exhaustively.
 */
sealed class LoginViewState {
    object Idle : LoginViewState()          // حالت اولیه
    object Loading : LoginViewState()       // در حال عملیات (ارسال شماره یا کد)
    data class PhoneSent(val id: String) : LoginViewState() // شماره موفق ارسال شده
    data class Error(val message: String) : LoginViewState() // پیام خطا
    object TokenVerified : LoginViewState() // کد تایید شده، ورود موفق
}
