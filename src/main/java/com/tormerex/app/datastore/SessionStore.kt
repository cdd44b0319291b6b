/*
 * Stores one token string in app-private SharedPreferences and reads it back.
 */
package com.tormerex.app.datastore

import android.content.Context
import android.content.SharedPreferences

class SessionStore(context: Context) {

    private val prefs = context.getSharedPreferences(
        "session_store",
        Context.MODE_PRIVATE
    )

    fun saveToken(token: String) {
        // apply updates memory at once and writes to disk in the background without reporting
        // failure.
        prefs.edit()
            .putString("token", token)
            .apply()
    }

    fun getToken(): String? {
        return prefs.getString("token", null)
    }
}
