/*
 * Holds editable profile details, each group followed by its own confirmed flag, plus an overall
 * isProfileInfoOK flag and ids. The properties are var, so they can be changed after the object is
 * created.
 */
package com.tormerex.app.data.dto.profile

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PairDTO

/**
 * Unknown JSON properties are ignored. The gender type is a PairDTO rather than plain text, and
 * shInfoConfirmed covers the gender and birth date fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ProfileEditInfoDTO(

    var mobile: String? = null,

    var name: String? = null,
    var lastName: String? = null,
    var nameConfirmed: Boolean = false,

    var naCode: String? = null,
    var naCodeConfirmed: Boolean = false,

    var postalCode: String? = null,
    var address: String? = null,
    var addressConfirmed: Boolean = false,

    var genderType: PairDTO? = null,
    var birthDate: String? = null,
    var shInfoConfirmed: Boolean = false,

    var imageHashId: String? = null,
    var imageConfirmed: Boolean = false,

    var email: String? = null,
    var emailConfirmed: Boolean = false,

    var isProfileInfoOK: Boolean = false,

    var id: String? = null,
    var userId: String? = null
)
