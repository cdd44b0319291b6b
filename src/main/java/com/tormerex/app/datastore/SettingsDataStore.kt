/*
 * Persists two boolean flags in a Preferences DataStore, each with a suspend setter and a Flow
 * getter. Setters write inside edit, which applies the change atomically; getters map every data
 * emission to the flag, giving false when it was never set.
 */
package com.tormerex.app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object SettingsDataStore {

    /**
     * The delegate keeps one DataStore instance per process for this file name, as DataStore
     * requires.
     */
    private val Context.dataStore by preferencesDataStore(name = "app_settings")

    /**
     * Stored under the name feature_enabled; changing that string orphans values already saved.
     */
    private val GPS_ENABLE = booleanPreferencesKey("feature_enabled")
    private val BEEP_DISABLE = booleanPreferencesKey("beep_disable")

    suspend fun setGPSFromDeviceEnable(
        context: Context,
        value: Boolean
    ) {
        context.dataStore.edit { prefs ->
            prefs[GPS_ENABLE] = value
        }
    }

    fun getGPSFromDeviceEnable(context: Context): Flow<Boolean> {
        return context.dataStore.data.map { prefs ->
            prefs[GPS_ENABLE] ?: false
        }
    }

    suspend fun setBeepDisable(
        context: Context,
        value: Boolean
    ) {
        context.dataStore.edit { prefs ->
            prefs[BEEP_DISABLE] = value
        }
    }

    fun getBeepDisable(context: Context): Flow<Boolean> {
        return context.dataStore.data.map { prefs ->
            prefs[BEEP_DISABLE] ?: false
        }
    }

}
