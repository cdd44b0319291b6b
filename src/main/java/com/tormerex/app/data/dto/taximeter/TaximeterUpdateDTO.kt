/*
 * Holds one taximeter update bound by Jackson: the val fields carry distance, waiting time and
 * position, while the var timing and speed fields can be reassigned after construction.
 */
package com.tormerex.app.data.dto.taximeter

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TaximeterUpdateDTO(
    val id: String? = null,

    val distanceMeter: Int = 0,       // Quãng đường (m)
    val stopTimeSec: Long = 0,        // Thời gian chờ (giây)
    val lat: Double = 0.0,
    val lng: Double = 0.0,

    var startTime: Long = 0,
    var timeStamp: Long = 0,
    var lastSpeed: Float = 0f,
    var lastSpeedCalc: Float = 0f,
    var maxSpeed: Float = 0f,
    var lastSentTime: Long = 0L
)
