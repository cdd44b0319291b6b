package com.tormerex.app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The DataStore file TokenStore keeps the login token in; one instance per process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")
