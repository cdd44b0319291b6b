/*
 * Shows a settings screen with two switches whose checked states follow boolean flows from
 * SettingsViewModel and whose toggles are written back through that view model. onCreate sets up
 * the edge-to-edge layout, binds the switches and gets the view model. It then collects each flow
 * while the activity is at least STARTED, so the switches track stored values.
 */
package com.tormerex.app.ui.activity.setting

import android.os.Bundle
import android.widget.Switch
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.tormerex.app.R
import kotlinx.coroutines.launch

class SettingActivity : AppCompatActivity() {

    internal lateinit var viewModel: SettingsViewModel
    internal lateinit var switchEnableGPS : Switch
    internal lateinit var switchStopBeep : Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_setting)
        // Pads the root view by the system bar insets, so with edge-to-edge on, content is not
        // drawn under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        switchEnableGPS = findViewById(R.id.switchEnableGPS)
        switchStopBeep = findViewById(R.id.switchStopBeep)

        // Scoped to this activity, so the same view model and its flows survive configuration
        // changes.
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]

        // Observe stored switch states; each collect never returns, so each gets its own coroutine
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.gpsEnable.collect { isChecked ->
                        if (switchEnableGPS.isChecked != isChecked)
                            switchEnableGPS.isChecked = isChecked
                    }
                }
                launch {
                    viewModel.beepDisable.collect { isChecked ->
                        if (switchStopBeep.isChecked != isChecked)
                            switchStopBeep.isChecked = isChecked
                    }
                }
            }
        }

        // Toggle handlers
        switchEnableGPS.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateGpsEnable(isChecked)
        }

        // The store write is asynchronous; the later flow emission then matches the switch, so the
        // guard above skips it.
        switchStopBeep.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateBeepDisable(isChecked)
        }
    }

}
