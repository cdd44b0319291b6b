/*
 * Controls DeliveryForegroundService by sending it action intents, and records in private shared
 * preferences whether it was last started. The stop methods consult only that stored flag, not the
 * system's list of live services. Every intent is sent with startForegroundService on API 26 and
 * up, and with startService below. The flag changes right after an intent is dispatched, not when
 * the service actually starts or stops.
 */
package com.tormerex.app.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log

object TaxiMeterServiceManager {

    private const val PREF_NAME   = "taximeter_prefs"
    private const val KEY_RUNNING = "service_running"
    private const val TAG         = "TaxiMeterServiceManager"

    /**
     * Every call opens the same named preferences file, so all methods read and write one flag
     * that persists across process restarts.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun setServiceRunning(context: Context, isRunning: Boolean) {
        // apply() writes to disk in the background, but the new value is visible at once to the
        // next getBoolean call.
        prefs(context).edit().putBoolean(KEY_RUNNING, isRunning).apply()
        Log.i(TAG, "Service running state set to: $isRunning")
    }

    /** SharedPrefs flag recording whether the service was started */
    fun isServiceRunning(context: Context): Boolean =
        prefs(context).getBoolean(KEY_RUNNING, false)

    @Suppress("DEPRECATION")
    private fun isServiceActuallyRunning(context: Context, serviceClass: Class<*>): Boolean {
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Integer.MAX_VALUE asks for every reported service. A match needs the fully qualified
            // class name to be equal.
            am.getRunningServices(Integer.MAX_VALUE).any {
                it.service.className == serviceClass.name
            }
        } catch (e: Exception) {
            // Any failure of the query is logged and counted as not running.
            Log.w(TAG, "getRunningServices failed: ${e.message}")
            false
        }
    }

    /** Sends the logout action to the service only if it is flagged as running. No-op otherwise. */
    fun stopIfRunningOnLogout(context: Context) {
        if (isServiceRunning(context)) {
            Log.i(TAG, "Stopping active service")
            val intent = Intent(context, DeliveryForegroundService::class.java).apply {
                action = DeliveryForegroundService.ACTION_LOGOUT_USER
            }
            // On API 26 and up, the foreground variant obliges the service to call startForeground
            // shortly after it receives the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent) else context.startService(intent)
            // Cleared as soon as the logout intent is sent, whatever the service then does with
            // it.
            setServiceRunning(context, false)
        } else {
            Log.i(TAG, "Service not running, nothing to stop.")
        }
    }
    /** Stops the service only if it is currently running. No-op otherwise. */
    fun stopIfRunning(context: Context) {
        if (isServiceRunning(context)) {
            Log.i(TAG, "Stopping active service")
            val intent = Intent(context, DeliveryForegroundService::class.java).apply {
                action = DeliveryForegroundService.ACTION_STOP_WORKING
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent) else context.startService(intent)
            // Cleared once the stop intent is sent, so a second call finds the flag false and
            // sends nothing.
            setServiceRunning(context, false)
        } else {
            Log.i(TAG, "Service not running, nothing to stop.")
        }
    }

    /** Sends the start action to the service and flags it as running. */
    fun startIfNotRunning(context: Context) {
        // The stored flag is not checked, so repeated calls deliver the start action again each
        // time.
        Log.i(TAG, "Starting service")
        val intent = Intent(context, DeliveryForegroundService::class.java).apply {
            action = DeliveryForegroundService.ACTION_START_WORKING
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent) else context.startService(intent)
        setServiceRunning(context, true)
    }


}
