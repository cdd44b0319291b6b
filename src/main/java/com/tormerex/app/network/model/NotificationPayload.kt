/*
 * Parses a JSON string into a notification with a channel, a type and a flat string-to-string
 * payload map, ignoring unknown JSON fields. Any parse failure prints its stack trace and returns
 * null instead of throwing.
 */
package com.tormerex.app.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper

@JsonIgnoreProperties(ignoreUnknown = true)
class NotificationPayload {

    var channel: String? = null
    var type: String?    = null
    var payload: Map<String, String>? = null

    // ── Data accessors ────────────────────────────────────────────────────────

    fun dataId(): String?           = payload?.get("id")
    /**
     * Returns null when the key or the whole payload is absent, but a present non-numeric value
     * throws NumberFormatException.
     */
    fun dataInt(name: String): Int?        = payload?.get(name)?.toInt()
    fun dataString(name: String): String?  = payload?.get(name)

    companion object {
        private val mapper = ObjectMapper()

        fun fromString(data: String?): NotificationPayload? {
            return try {
                mapper.readValue(data ?: "", NotificationPayload::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
