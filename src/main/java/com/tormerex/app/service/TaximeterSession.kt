package com.tormerex.app.service

import android.location.Location

/**
 * Mutable per-trip taximeter state tied to a delivery. startTime defaults to the moment the object
 * is built, lastLocation starts null, and the distance, speed and timing counters start at zero.
 */
data class TaximeterSession(
    val id: String,
    val deliveryId: String,
    var startTime: Long = System.currentTimeMillis(),
    var timeStamp: Long = 0L,
    var distanceMeters: Float = 0f,
    var lastLocation: Location? = null,
    var lastSpeed: Float = 0f,
    var lastSpeedCalc: Float = 0f,
    var maxSpeed: Float = 0f,
    var stopTimeSec: Long = 0,
    var stopTimeMilliSec: Long = 0,
    var lastSentTime: Long = 0,
    var stopStartTime: Long = 0
)
