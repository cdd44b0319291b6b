package com.tormerex.app.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * The Activity behind a view's context, unwrapping ContextWrappers; null when there is none.
 */
@JvmName("activityOf")
fun Context.getActivity(): Activity? = getActivity(this)

fun getActivity(context: Context): Activity? {
    var current: Context? = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
