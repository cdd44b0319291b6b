/*
 * Lets the user type or pick a charge amount, sends it to ChargeAccountViewModel and opens the
 * returned payment link outside the app. onCreate binds the views, builds the view model through
 * ChargeAccountVMFactory, then observes its URL and error values. Each observer ignores null and
 * calls back to the view model after acting, so a value replayed to a recreated activity is not
 * handled twice.
 */
package com.tormerex.app.ui.activity.charge

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider

import com.tormerex.app.R
import com.tormerex.app.data.repository.WalletRepository
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XEdit
import com.tormerex.app.ui.view.XLabelStatus

class ChargeActivity : AppCompatActivity() {

    private lateinit var viewModel: ChargeAccountViewModel

    // UI
    private lateinit var etAmount: XEdit
    private lateinit var btn100k: XLabelStatus
    private lateinit var btn200k: XLabelStatus
    private lateinit var btn500k: XLabelStatus
    private lateinit var btn1m: XLabelStatus
    private lateinit var btnPay: XButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_charge)

        // Pads the root view by the system bar insets, since edge-to-edge drawing otherwise lets
        // content sit under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // bind views
        etAmount = findViewById(R.id.etAmount)
        btn100k = findViewById(R.id.btn100k)
        btn200k = findViewById(R.id.btn200k)
        btn500k = findViewById(R.id.btn500k)
        btn1m = findViewById(R.id.btn1m)
        btnPay = findViewById(R.id.btnPay)

        // init viewmodel
        val repo = WalletRepository()
        viewModel = ViewModelProvider(
            this,
            ChargeAccountVMFactory(repo)
        )[ChargeAccountViewModel::class.java]

        // preset amount buttons
        btn100k.setOnClickListener { etAmount.setText("1000000") }
        btn200k.setOnClickListener { etAmount.setText("2000000") }
        btn500k.setOnClickListener { etAmount.setText("5000000") }
        btn1m.setOnClickListener { etAmount.setText("10000000") }

        btnPay.setOnClickListener {
            // Empty or non-numeric text, or a number beyond Long's range, gives null and the click
            // does nothing, so "1,000" sends no request.
            val amount = etAmount.getText().toLongOrNull() ?: return@setOnClickListener
            viewModel.requestPayment(amount)
        }

        viewModel.paymentUrl.observe(this) { url ->
            if (url == null) return@observe
            // ACTION_VIEW hands the link to any app that can view it, so the payment itself
            // happens outside this activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            viewModel.paymentUrlOpened()
        }

        viewModel.error.observe(this) {
            if (it == null) return@observe
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            viewModel.errorShown()
        }

    }

    override fun onResume() {
        super.onResume()

    }

}
