/*
 * Shows an editable profile form. getProfile asks the view model for the profile, and a Loaded
 * state fills the fields and the spinner and replaces the held profile. Submit copies the fields
 * back into that object before calling saveProfile. The view model's state is collected only while
 * the activity is started, and it also toggles the button's loading indicator.
 */
package com.tormerex.app.ui.activity.profile

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.tormerex.app.R
import com.tormerex.app.core.dto.PairDTO
import com.tormerex.app.data.dto.profile.ProfileEditInfoDTO
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XEdit
import kotlinx.coroutines.launch

class ProfileActivity : AppCompatActivity() {

    private lateinit var viewModel: ProfileViewModel

    private lateinit var etFirstName: XEdit
    private lateinit var etLastName: XEdit
    private lateinit var etMobile: XEdit
    private lateinit var etNationalId: XEdit
    private lateinit var etEmail: XEdit
    private lateinit var etAddress: XEdit
    private lateinit var spGender: Spinner
    private lateinit var btnSubmit: XButton

    /**
     * The list order is the spinner's order, and each id is matched against the profile's
     * genderType when loading.
     */
    private val genders = listOf(PairDTO.of("male", "مرد"), PairDTO.of("female", "زن"))

    /**
     * The loaded profile; the form's values are written into it on submit, so fields the form
     * does not show are sent back unchanged.
     */
    private var profile = ProfileEditInfoDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_profile)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        etFirstName = findViewById(R.id.etFirstName)
        etLastName = findViewById(R.id.etLastName)
        etMobile = findViewById(R.id.etMobile)
        etNationalId = findViewById(R.id.etNationalId)
        etEmail = findViewById(R.id.etEmail)
        etAddress = findViewById(R.id.etAddress)
        spGender = findViewById(R.id.spGender)
        btnSubmit = findViewById(R.id.btnSubmit)

        // The spinner shows only the labels; on submit, the selected position is mapped back to a
        // PairDTO through genders.
        spGender.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            genders.map { it.name }
        )

        // This ProfileViewModel is scoped to this activity, separate from the one MainActivity
        // creates.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ProfileViewModel(ProfileRepository()) as T
        })[ProfileViewModel::class.java]

        // Before a Loaded state arrives, the values are written into the empty default profile.
        btnSubmit.setOnClickListener {
            profile.name = etFirstName.getText()
            profile.lastName = etLastName.getText()
            profile.mobile = etMobile.getText()
            profile.naCode = etNationalId.getText()
            profile.email = etEmail.getText()
            profile.address = etAddress.getText()
            // selectedItemPosition is a valid index here because a spinner holding the two gender
            // items selects position 0 by default.
            profile.genderType = genders[spGender.selectedItemPosition]
            viewModel.saveProfile(profile)
        }

        lifecycleScope.launch {
            // Stops collecting when the activity stops and resumes when it starts, so views are
            // not touched while it is hidden.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    when (state) {
                        is ProfileViewState.Idle -> {
                        }

                        is ProfileViewState.Loading -> {
                            btnSubmit.setLoading(true)
                        }

                        is ProfileViewState.Loaded -> {
                            btnSubmit.setLoading(false)
                            // From here on, submit edits this loaded object.
                            profile = state.profile
                            etFirstName.setText(profile.name ?: "")
                            etLastName.setText(profile.lastName ?: "")
                            etMobile.setText(profile.mobile ?: "")
                            etNationalId.setText(profile.naCode ?: "")
                            etEmail.setText(profile.email ?: "")
                            etAddress.setText(profile.address ?: "")
                            // indexOfFirst gives -1 when genderType is null or its id matches
                            // neither entry, and the spinner then keeps its current selection.
                            val gender = genders.indexOfFirst { it.id == profile.genderType?.id }
                            if (gender >= 0) spGender.setSelection(gender)
                        }

                        is ProfileViewState.Success -> {
                            btnSubmit.setLoading(false)
                            // Success shows the view model's message, and the form keeps what was
                            // submitted.
                            Toast.makeText(this@ProfileActivity, state.message, Toast.LENGTH_SHORT).show()
                        }

                        is ProfileViewState.Error -> {
                            btnSubmit.setLoading(false)
                            Toast.makeText(this@ProfileActivity, state.error, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

        // Called on every onCreate, so a rotation triggers another load.
        viewModel.getProfile()
    }
}
