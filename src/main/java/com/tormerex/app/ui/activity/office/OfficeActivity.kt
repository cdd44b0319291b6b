/*
 * Lists offices in a RecyclerView backed by a list the activity owns, and lets each row be
 * deactivated or approved through OfficeViewModel. It also opens OfficeFragment over the list for
 * new-office requests. The view model's officeState drives the list and the empty label, and
 * loadOffices starts the first fetch. The fragment container is visible only while the back stack
 * holds an entry.
 */
package com.tormerex.app.ui.activity.office

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.core.dto.PersonDTO
import com.tormerex.app.data.repository.OfficeRepository
import com.tormerex.app.ui.view.XButton

class OfficeActivity : AppCompatActivity() {

    private lateinit var viewModel: OfficeViewModel
    private lateinit var recycler: RecyclerView
    private lateinit var txtEmpty: TextView
    private lateinit var btnNewOffices: XButton
    private lateinit var container: View
    private lateinit var adapter: OfficeAdapter

    /**
     * The list the adapter reads; state updates replace its content and notify.
     */
    private val offices = mutableListOf<PersonDTO>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_office)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        recycler = findViewById(R.id.recyclerOffices)
        txtEmpty = findViewById(R.id.txtEmpty)
        btnNewOffices = findViewById(R.id.btnNewOffices)
        container = findViewById(R.id.container)

        // Shared with OfficeFragment, which takes the same view model through activityViewModels.
        viewModel = ViewModelProvider(
            this,
            OfficeViewModelFactory(OfficeRepository())
        )[OfficeViewModel::class.java]

        // Row callbacks pass the tapped office to the view model, and results come back through
        // officeState.
        adapter = OfficeAdapter(
            offices,
            onDeactivate = { office -> viewModel.deactivateOffice(office) },
            onActivate = { office -> viewModel.approveOffice(office) }
        )
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // The new-office requests open over the list; OfficeFragment pops itself when done.
        btnNewOffices.setOnClickListener {
            // addToBackStack lets Back or a pop remove the fragment, which the back stack listener
            // turns into hiding the container.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, OfficeFragment())
                .addToBackStack(null)
                .commit()
        }
        // Keeps the container in step with the back stack: one or more entries shows it, zero
        // hides it.
        supportFragmentManager.addOnBackStackChangedListener { updateContainer() }
        // Runs once now because the listener fires only on changes, so after recreation a restored
        // back stack shows the container straight away.
        updateContainer()

        viewModel.officeState.observe(this) { state ->
            when (state) {
                is OfficeViewState.Loading -> {
                }

                is OfficeViewState.Success -> {
                    // offices is a val, so it is cleared and refilled in place, keeping the same
                    // list object the adapter was built with.
                    offices.clear()
                    offices.addAll(state.offices)
                    // notifyDataSetChanged redraws every row, since no per-item diff is computed.
                    adapter.notifyDataSetChanged()
                    txtEmpty.visibility = if (state.offices.isEmpty()) View.VISIBLE else View.GONE
                }

                is OfficeViewState.Error -> {
                    // Errors only show a toast; the list and the empty label keep what they showed
                    // before.
                    Toast.makeText(this, state.message, Toast.LENGTH_SHORT).show()
                }

                is OfficeViewState.Empty -> {
                    // Empty clears the rows and shows the empty label without a message.
                    offices.clear()
                    adapter.notifyDataSetChanged()
                    txtEmpty.visibility = View.VISIBLE
                }
            }
        }

        viewModel.loadOffices()
    }

    private fun updateContainer() {
        container.visibility =
            if (supportFragmentManager.backStackEntryCount > 0) View.VISIBLE else View.GONE
    }
}
