/*
 * Keeps one string token in a Preferences DataStore, with save, read and clear calls that block
 * the calling thread through runBlocking until DataStore finishes.
 */
package com.tormerex.app.datastore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class TokenStore(private val context: Context) {

    companion object {
        private val TOKEN_KEY = stringPreferencesKey("token")
    }

    fun saveToken(token: String) = runBlocking {
        context.dataStore.edit { prefs ->
            prefs[TOKEN_KEY] = token
        }
    }

    fun getToken(): String? = runBlocking {
        // Reads one current snapshot and yields null when the key is absent, such as after
        // clearToken.
        context.dataStore.data.first()[TOKEN_KEY]
    }

    fun clearToken() = runBlocking {
        context.dataStore.edit { prefs ->
            prefs.remove(TOKEN_KEY)
        }
    }

}
