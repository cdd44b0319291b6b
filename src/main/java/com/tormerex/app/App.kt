/*
 * Gives RetrofitClient the application context when the process starts.
 */
package com.tormerex.app

import android.app.Application
import com.tormerex.app.config.RetrofitClient

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        RetrofitClient.init(this)
    }
}
