/*
 * Creates LoginViewModel from the repository and token store it was given; a request for any class
 * LoginViewModel cannot be assigned to throws IllegalArgumentException.
 */
package com.tormerex.app.ui.activity.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormerex.app.data.repository.LoginRepository
import com.tormerex.app.datastore.TokenStore

class LoginVMFactory(
    private val repository: LoginRepository,
    private val tokenStore: TokenStore
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            // Every view model this factory builds shares the same repository and token store.
            return LoginViewModel(repository, tokenStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
