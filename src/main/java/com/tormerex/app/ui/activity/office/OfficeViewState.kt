/*
 * Lists the states a list stream can hold: Loading, an office list, Empty, or an error message.
 */
package com.tormerex.app.ui.activity.office

import com.tormerex.app.core.dto.PersonDTO

sealed class OfficeViewState {
    object Loading : OfficeViewState()
    data class Success(val offices: List<PersonDTO>) : OfficeViewState()
    object Empty : OfficeViewState()
    data class Error(val message: String) : OfficeViewState()
}
