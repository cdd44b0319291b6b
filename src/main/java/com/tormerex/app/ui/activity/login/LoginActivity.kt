/*
 * Runs a two-step phone login screen. The user enters a phone number, agrees to the terms and
 * requests a code, then types the PIN to verify it. The activity only collects input and forwards
 * it to LoginViewModel. It redraws itself from the ViewModel's state and timer LiveData by
 * switching which view groups are visible. initForm runs before the ViewModel is created, which
 * works because its link listener reads viewModel only when a link is clicked, after onCreate has
 * returned.
 */
package com.tormerex.app.ui.activity.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.tormerex.app.R
import com.tormerex.app.data.repository.LoginRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.ui.activity.main.MainActivity
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XEdit
import com.tormerex.app.ui.view.XLinkTextView
import com.tormerex.app.ui.view.XPinDigit

class LoginActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate after initForm. Lambdas set up in initForm must only read it at click
     * time, never while they are being registered.
     */
    private lateinit var viewModel: LoginViewModel
    private lateinit var mainLayout: View
    private lateinit var etPhone: XEdit
    private lateinit var tvError: TextView
    private lateinit var tvTimer: TextView
    private lateinit var etToken: XPinDigit

    private lateinit var groupLogin: View
    private lateinit var groupVerify: View
    private lateinit var btnSendCode: XButton
    private lateinit var btnVerify: XButton
    private lateinit var agreeCheckbox: CheckBox
    private lateinit var checkboxLayout: View
    private lateinit var xlinkTextView: XLinkTextView
    private lateinit var xlinkTextViewVerify: XLinkTextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login)

        // init views
        mainLayout = findViewById(R.id.main)
        etPhone = findViewById(R.id.etPhone)
        groupLogin = findViewById(R.id.groupLogin)
        checkboxLayout = findViewById(R.id.checkboxLayout)
        btnSendCode = findViewById(R.id.btnSendCode)
        groupVerify = findViewById(R.id.groupVerify)
        btnVerify = findViewById(R.id.btnVerify)
        tvError = findViewById(R.id.tvError)
        tvTimer = findViewById(R.id.tvTimer)
        etToken = findViewById(R.id.etToken)
        agreeCheckbox = findViewById(R.id.agreeCheckbox)
        xlinkTextView = findViewById(R.id.xlinkTextView)
        xlinkTextViewVerify = findViewById(R.id.xlinkTextViewVerify)




        // Pads the root view by the system bar insets so content drawn edge-to-edge is not hidden
        // under the status or navigation bars. Returning insets unchanged passes them on to child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // set up links and pin handling
        initForm()


        //view model
        val tokenStore = TokenStore(applicationContext)
        val repo = LoginRepository()
        val factory = LoginVMFactory(repo, tokenStore) // pass store directly
        // ViewModelProvider gives back the existing ViewModel after a configuration change, using
        // the factory only when none exists yet. In that case the repo and tokenStore built just
        // above go unused.
        viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)


        // Idle and PhoneSent each swap the login group for the verify group or back. Idle,
        // PhoneSent and Error all stop the spinners; TokenVerified leaves the screen instead.
        viewModel.state.observe(this) { state ->
            when (state) {
                is LoginViewState.Idle -> {
                    // Clearing the phone field means returning through the change-mobile link
                    // starts from an empty input.
                    etPhone.setText("")
                    groupLogin.visibility = View.VISIBLE
                    checkboxLayout.visibility = View.VISIBLE
                    btnSendCode.visibility = View.VISIBLE
                    groupVerify.visibility = View.GONE
                    btnVerify.visibility = View.GONE
                    tvError.text = ""
                    // stop loading
                    btnSendCode.setLoading(false)
                    btnVerify.setLoading(false)
                }
                is LoginViewState.Loading -> {
                    // Both buttons spin, though only the one in the visible group can be seen.
                    btnSendCode.setLoading(true)
                    btnVerify.setLoading(true)
                }
                is LoginViewState.PhoneSent -> {
                    // Clears any earlier PIN so a re-sent code starts with empty digits.
                    etToken.clearPin()
                    groupLogin.visibility = View.GONE
                    checkboxLayout.visibility = View.GONE
                    btnSendCode.visibility = View.GONE
                    groupVerify.visibility = View.VISIBLE
                    btnVerify.visibility = View.VISIBLE
                    tvError.text = ""
                    // stop loading
                    btnSendCode.setLoading(false)
                    btnVerify.setLoading(false)
                    val phoneNumber = viewModel.phone
                    // A null phone is shown as a masked placeholder instead of the literal text
                    // null.
                    setTextForVerify(phoneNumber ?: "****")
                }
                is LoginViewState.TokenVerified -> {
                    Toast.makeText(this, "خوش آمدید ...", Toast.LENGTH_SHORT).show()
                    val intent = Intent(this, MainActivity::class.java)
                    // CLEAR_TOP removes activities above MainActivity if it is already in the
                    // task. finish() then removes the login screen so Back cannot return to it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
                is LoginViewState.Error -> {
                    // Error does not change visibility, so the user stays on whichever step failed
                    // and can retry.
                    tvError.text = state.message
                    // stop loading
                    btnSendCode.setLoading(false)
                    btnVerify.setLoading(false)
                }
            }
        }

        // observe timer seconds exposed by ViewModel
        viewModel.timerSeconds.observe(this) { sec ->
            tvTimer.text = "زمان باقی‌مانده: $sec ثانیه"
        }

        // button click listeners
        btnSendCode.setOnClickListener {
            val mobile = etPhone.getText()
            viewModel.apiLogin(mobile)
        }

        btnVerify.setOnClickListener {
            val token = etToken.getPin()
            // The callback is empty; success or failure arrives through the state observer above.
            viewModel.verify(token) { }
        }

        // Sending a code is allowed only while the terms box is checked, and unchecking it
        // disables the button again.
        agreeCheckbox.setOnCheckedChangeListener { _, isChecked ->
            btnSendCode.setEnable(isChecked)
        }


    }

    private fun setTextForVerify(mobile: String) {

        // The trailing phrase appears again in links below, so XLinkTextView can find and mark it
        // as clickable.
        val text =
            "پیامک حاوی کد تایید به شماره ی $mobile ارسال شد. تصحیح شماره موبایل"
        val links = listOf(
            XLinkTextView.LinkInfo("تصحیح شماره موبایل", "event:change-mobile")
        )

        xlinkTextViewVerify.setLinks(text, links)
    }


    private fun initForm() {
        val fullText =
            "برای ثبت نام در سامانه، موافقت خود را با مقررات استفاده از سامانه و سیاست پردازش اطلاعات فردی اعلام می کنم."
        val links = listOf(
            XLinkTextView.LinkInfo("مقررات استفاده از سامانه", "https://courier-app.example/law"),
            XLinkTextView.LinkInfo("سیاست پردازش اطلاعات فردی", "https://courier-app.example/law")
        )
        xlinkTextView.setLinks(fullText, links)

        // Only the change-mobile event is handled; any other link target is ignored here.
        // Resetting to Idle shows the phone step again.
        xlinkTextViewVerify.setOnLinkClickListener { url, _ ->
            if (url == "event:change-mobile") {
                viewModel.resetState()
            }
        }


        // Entering the last digit goes through the button's click listener, so automatic and
        // manual verification take exactly the same path.
        etToken.onPinComplete = {
            /* kick off verification */
            btnVerify.performClick()
        }

    }
}
