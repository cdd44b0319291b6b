/*
 * Immutable record pairing a message text with a textual shown flag and a timestamp.
 */
package com.tormerex.app.service

import java.util.Date

data class NotifMessageModel(
    val msg: String,
    val isShown: String,
    val timestamp: Date
)
