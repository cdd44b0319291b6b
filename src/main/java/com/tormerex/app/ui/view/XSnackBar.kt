/*
 * Inflates the snackbar layout with no parent, so its root layout params are not applied, and puts
 * the message into its text view.
 */
package com.tormerex.app.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.tormerex.app.R

class XSnackBar(context: Context, message: String) {

    val view: View = LayoutInflater.from(context).inflate(R.layout.view_xsnackbar, null)

    init {
        view.findViewById<TextView>(R.id.snackbar_text).text = message
    }
}
