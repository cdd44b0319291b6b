/*
 * Holds one delivery request's ids, request flag and score.
 */
package com.tormerex.app.ui.fragment.delivery

data class RequestQueueModel(
    var deliveryId: String? = null,
    var  listenDeliveryId: String? = null,
    var appReq: Boolean = false,
    var score: Int = 0
)
