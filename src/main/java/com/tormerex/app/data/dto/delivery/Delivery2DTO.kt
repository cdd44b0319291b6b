/*
 * Holds one delivery record, including its identity and version, service and vehicle type, pickup
 * and drop-off addresses, the people involved, timing, driver and transporter assignment, payment
 * and billing, receipts, operator notes and taxi-meter data. Every property is a mutable var with
 * a default, so an instance can be built empty and filled in one field at a time. Object fields
 * default to null, while the numeric and Boolean fields default to 0 or false. As a result, a zero
 * or false value cannot be told apart from one that was never set. Being a data class, its equals,
 * hashCode and copy cover every property.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.core.dto.LocationDTO
import com.tormerex.app.core.dto.PairDTO
import com.tormerex.app.core.dto.Person2DTO
import com.tormerex.app.core.dto.TimeDTO
import com.tormerex.app.data.dto.taximeter.TaxiMeterDTO
import com.tormerex.app.service.TaximeterSession

/**
 * Jackson skips JSON properties that have no matching field instead of failing. Because all
 * constructor parameters have defaults, Kotlin also generates a no-argument constructor for the
 * class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Delivery2DTO(
    var id: String? = null,
    var code : String? = null,
    var version : Int = 0,
    var rowIndex : Int = 0,

    var serviceType : PairDTO? = null,
    var serviceVehicleType : PairDTO? = null,

    var requestTime: TimeDTO? = null,

    var step : PairDTO? = null,
    var from: Address2DTO? = null,
    var to: Address2DTO? = null,
    var toLocations: MutableList<Address2DTO>?=null,

    var createByOperator: Person2DTO? = null,
    var assignDriverByOperator: Person2DTO? = null,
    var requestByUser : Person2DTO? = null,
    var transporter:Person2DTO? = null,
    var driver:Person2DTO? = null,
    var customer:Person2DTO? = null,

    var action: Delivery2ActionDTO? = null,

    var duration : PairDTO? = null,

    var start: TimeDTO? = null,
    var end: TimeDTO? = null,

    var finishReason: PairDTO? = null,

    var driverSearchStep: PairDTO? = null,
    var assignDriverId: String? = null,
    var assignDriverTime: TimeDTO? = null,
    var assignConfirmTime: TimeDTO? = null,
    var assignEndTime: TimeDTO? = null,

    var nextActions: MutableList<Delivery2ActionDTO> ? = null,

    var payment: Payment2DTO? = null,
    var billing: Fee2DTO? = null,
    var paymentModel: DeliveryTarifCalcModel? = null,

    var trSearchType: PairDTO? = null,
    var assignTransporter: Person2DTO? = null,
    var assignTransporterResult: PairDTO? = null,
    var content: PackageContent2DTO? = null,

    var receiptSMS: ReceiptSMS2DTO? = null,
    var receiptSign: ReceiptSign2DTO? = null,

    var operatorNote: String? = null,
    var operatorActivityList: MutableList<PairDTO> ? = null,

    var workspaceId : String? = null,

    var msgBox:DeliveryMsgBoxListDTO? = null,

    var requestByUserType: PairDTO? = null,
    var autoAssign: Boolean = false,
    var userRequestPastTimeSec: Long = 0, //زمان گذشته از درخواست

    //taxi
    var locations: MutableList<LocationDTO>?=null,
    var overviewPolyline: String? = null,
    var distanceMeter: Long = 0, //taxi
    var distanceTimeSec: Long = 0, //taxi
    var taximeter: TaxiMeterDTO?=null, //taxi
    var taximeterSession: TaximeterSession?=null, //taxi
    var appRequest : Boolean= false,
) {
}
