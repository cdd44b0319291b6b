/*
 * Runs the app's startup as a chain of numbered steps: a version check through the view model, the
 * location permission, the notification permission, the device location settings, and then a token
 * and profile check that opens the login or main screen. goToStep shows a status text, waits,
 * starts the step's action and records it in lastStep. Each later step is started by a callback
 * (the state flow, permission results, the settings task or onActivityResult) calling goToStep
 * with the next number. Any failure shows btnRetry, which reruns lastStep. The shimmer runs the
 * whole time, and the screen stays up for at least 3000 ms counted from splashStartTime.
 */
package com.tormerex.app.ui.activity.splash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.tormerex.app.R
import com.tormerex.app.config.AppConfig
import com.tormerex.app.data.repository.AndroidAppRepository
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.service.TaxiMeterServiceManager
import com.tormerex.app.ui.activity.login.LoginActivity
import com.tormerex.app.ui.activity.main.MainActivity
import com.tormerex.app.ui.view.XButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class SplashActivity : AppCompatActivity() {

    /**
     * Created with each activity instance and handed to SplashViewModel only by the factory below.
     * viewModels caches the view model, so when an existing view model survives a recreation, the
     * new instance's repository is never passed to it.
     */
    val repository = AndroidAppRepository()

    lateinit var tvError: TextView
    lateinit var btnRetry: XButton
    private var isLocationEnabled = false
    private var shimmerLayout: ShimmerFrameLayout? = null
    /**
     * Start time in milliseconds for the 3000 ms minimum display enforced in goNextWithDelay. It
     * is reset when Retry is pressed.
     */
    private var splashStartTime = 0L

    private val viewModel: SplashViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * Only SplashViewModel can be built here; a request for any other class throws
             * IllegalArgumentException.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(SplashViewModel::class.java)) {
                    return SplashViewModel(repository) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

// فعال سازی حالت Edge-to-Edge
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash)
        // After edge-to-edge, the root view is padded by the system bar insets so that its content
        // is not drawn under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // اجازه رفتن به زیر Status Bar و Nav Bar
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)

// --- تنظیم رنگ و ظاهر Status Bar ---
        window.statusBarColor = ContextCompat.getColor(this, R.color.formbackground)


// --- تنظیم رنگ و ظاهر Navigation Bar ---
        window.navigationBarColor = ContextCompat.getColor(this, R.color.formbackground)

        // WindowInsets.Type exists only from API 30, so on older devices the navigation bar stays
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            insetsController.hide(WindowInsets.Type.navigationBars())
        }
        // Hidden bars come back only briefly when the user swipes from the edge.
        insetsController.systemBarsBehavior =WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE


        splashStartTime = System.currentTimeMillis()
        shimmerLayout = findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)

        // Full base alpha with a 0.3 highlight, one sweep per 2000 ms, repeating until stopShimmer
        // is called in goNextWithDelay.
        val shimmer = Shimmer.AlphaHighlightBuilder()
            .setBaseAlpha(1.0f)
            .setHighlightAlpha(0.3f) // میزان شفافیت هایلایت
            .setDirection(Shimmer.Direction.LEFT_TO_RIGHT) // جهت حرکت
            .setDuration(2000) // مدت زمان یک چرخه شیمر به میلی ثانیه
            .setRepeatCount(Animation.INFINITE) // تعداد تکرار (INFINITE برای همیشه)
            .build()

        shimmerLayout?.setShimmer(shimmer)
        shimmerLayout?.startShimmer()

        // مقداردهی اولیه
        tvError = findViewById(R.id.tvError)
        // tvError is used both as the progress line for each step and for error text, so it is
        // visible from the start.
        tvError.visibility = View.VISIBLE

        // مقداردهی نسخه
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        // This text matches the currentVersion passed to checkAppVersion in step 1.
        tvVersion.text = "نسخه 2.0.0"

        val imgLogo = findViewById<ImageView>(R.id.imgLogo)
        // The fade is visible only if the layout gives the logo a starting alpha below 1, because
        // animate() moves from the current value.
        imgLogo.animate()
            .alpha(1f)
            .setDuration(800)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()


        val btnUpdate = findViewById<XButton>(R.id.btnUpdate)
        // The state is read when the button is clicked. Only UpdateRequired opens newVersionUrl
        // with ACTION_VIEW; a click in any other state does nothing.
        btnUpdate.setOnClickListener {
            val state = viewModel.state.value
            if(state is SplashState.UpdateRequired)
            {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(state.appVersionData.newVersionUrl)
                )
                startActivity(intent)
            }

        }

        btnRetry = findViewById(R.id.btnRetry)
        btnRetry.visibility = View.GONE
        // Retry restarts the shimmer and resets splashStartTime, so the 3000 ms minimum counts
        // from the retry. It then reruns whatever step was recorded last.
        btnRetry.setOnClickListener {
            // مخفی کردن عناصر Retry
            btnRetry.visibility = View.GONE

            // شروع مجدد شیمر
            shimmerLayout?.startShimmer()
            splashStartTime = System.currentTimeMillis()
            goToStep(lastStep)
        }
        // observe state

        lifecycleScope.launch {
            // Collection runs for the activity's lifetime. Step 2 is started only from the
            // VersionOk branch, so the chain cannot move past step 1 until the view model reports
            // VersionOk.
            viewModel.state.collectLatest { s ->
                when (s) {
                    is SplashState.Loading -> {
                        btnUpdate.visibility = View.GONE
                    }


                    is SplashState.UpdateRequired -> {
                        Toast.makeText(this@SplashActivity,
                            "خطا: نسخه ی نرم افزار قدیمی می باشد، لطفا نسخه ی جدید را نصب نمایید",
                            Toast.LENGTH_LONG).show()
                        // نمایش پیغام مناسب
                        btnUpdate.visibility = View.VISIBLE
                        // Retry is hidden here, so an outdated version stops the chain; the only
                        // way forward is the update button.
                        btnRetry.visibility = View.GONE
                        tvError.visibility = View.VISIBLE
                        tvError.text = "نسخه ی نرم افزار قدیمی است. لطفا نسخه جدید را نصب کنید."
                    }

                    is SplashState.VersionOk -> {
                        // ادامه مراحل splash

                        goToStep(2)

                    }

                    is SplashState.Error -> {
                        // نمایش پیام خطا و دکمه تلاش مجدد
                        btnRetry.visibility = View.VISIBLE
                        tvError.visibility = View.VISIBLE

                        // Retry is shown here, and it reruns the recorded step to repeat the
                        // version check.
                        tvError.text ="خطا در ارتباط با سرور : لطفا اتصال به اینترنت را بررسی نمایید یا چند لحظه بعد مجددا تلاش فرمایید"

                    }
                }
            }
        }

        // شروع workflow
        goToStep(1)
    }



    /**
     * Number of the step most recently run by goToStep, or 0 before the first run. It is written
     * only after a step's action has been started, so code inside a step still sees the previous
     * number.
     */
    var lastStep = 0


    // اجرای مرحله مشخص شده از روند اسپلش
    private fun goToStep(step: Int) {


        // The text is cleared first so that each step can write its own label. A number outside 1
        // to 5 leaves it blank, runs no action and is still recorded in lastStep.
        tvError.text = ""
        lifecycleScope.launch {


            when (step) {
                1 -> {  // اولین قدم تماس با سرور برای تایید نسخه
                    tvError.text = "ارتباط با سرور ..."
                }
                2 -> {  // لوکیشن
                    tvError.text = "بررسی موقعیت مکانی ..."
                }
                3 -> {  // نوتیفیکیشن
                    tvError.text = "بررسی نوتیفیکیشن ..."
                }
                4 -> {  // بررسی روشن بودن موقعیت مکانی
                    tvError.text = "فعال شدن موقعیت مکانی ..."
                }
                5 -> {  //
                    tvError.text = "در حال آماده سازی ..."
                }
            }

            // Each step keeps its label visible for 500 ms before acting. Steps 1 to 5 add up to
            // 2500 ms of waiting before the profile check even starts.
            delay(500)

            when (step) {
                1 -> {  // اولین قدم تماس با سرور برای تایید نسخه
                    // True only when step 1 already ran once, that is on Retry after a version
                    // check. The first run sees lastStep 0 and skips the reset.
                    if (this@SplashActivity.lastStep == 1) {
                        // ریست وضعیت قبلی اگر روی صفحه باقی مانده باشد
                        viewModel.resetState()
                    }


                    // The result does not come back from this call; it arrives as a new value on
                    // viewModel.state, which the collector in onCreate handles.
                    viewModel.checkAppVersion(
                        appType = AppConfig.APP_TYPE,
                        currentVersion = "2.0.0",
                        versionCode = 15
                    )
                    // در صورت موجود نبودن نسخه جدید خودکار به مرحله بعد خواهیم رفت

                }

                2 -> {  // لوکیشن
                    checkLocationPermission()

                }

                3 -> {
                    askNotificationPermissionIfNeeded()
                }

                4 -> {  // بررسی روشن بودن موقعیت مکانی
                    checkLocationEnabled();
                    // چک کن که gps سیستم روشن باشد
                }

                5 -> {  // رفتن به صفحه بعد

                    goNextWithDelay()

                }


            }

            // Recorded after the action is started, so Retry repeats the step that was last
            // started, even if its result arrives later.
            this@SplashActivity.lastStep = step

        }
    }
    // ---- درخواست نوتیفیکیشن برای Android 13+ ----
    private val requestNotificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                goToStep(4)
            } else {
                // On denial, lastStep is 3, so Retry asks for the notification permission again.
                btnRetry.visibility = View.VISIBLE
                tvError.visibility = View.VISIBLE
                tvError.text = "دسترسی به نوتیفیکیشن غیرفعال است ..."
            }
        }

    private fun askNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions skip
        // straight to step 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                goToStep(4)
            } else {

                // دسترسی قبلاً رد شده — دوباره درخواست می‌کنیم
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // Both branches launch the same request, so whether a rationale should be
                    // shown does not change the outcome.
                    requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // حالت اول: دسترسی جدید
                    requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)

                }
            }
        } else{
            goToStep(4)
        }
    }
    // ---------------------------------------------------


    private val LOCATION_PERMISSION_REQUEST = 100

    private fun checkLocationPermission() {
        val isFine = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val isCoarse = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Both fine and coarse location must already be granted to continue. Otherwise both are
        // requested together, and the answer arrives in onRequestPermissionsResult.
        if (isFine && isCoarse) {
            // دسترسی داده شده و میتوانیم ادامه دهیم
            goToStep(3)
        } else {
            // درخواست دسترسی
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                LOCATION_PERMISSION_REQUEST
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty grantResults, as with an interrupted request, counts as a denial, and a
            // single refused permission also fails. Retry then reruns step 2.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // دسترسی داده شده و میتوانیم ادامه دهیم
                goToStep(3)
            } else {
                Toast.makeText(
                    this,
                    "برای استفاده از اپ نیاز به لوکیشن دارید",
                    Toast.LENGTH_LONG
                ).show()

                btnRetry.visibility = View.VISIBLE
                tvError.visibility = View.VISIBLE
                tvError.text = "برای استفاده از اپ نیاز به لوکیشن دارید."

            }
        }
    }


    private fun checkLocationEnabled() {
        // A high-accuracy request with a 1000 ms interval is built only so the settings client can
        // check whether the device settings satisfy it; no location updates are requested.
        val locationRequest = com.google.android.gms.location.LocationRequest.Builder(
            com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY,
            1000
        ).build()

        // ساخت LocationSettingsRequest
        val builder = com.google.android.gms.location.LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val settingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(this)

        val task = settingsClient.checkLocationSettings(builder.build())

        // The listeners are called on the main thread, so goToStep can be called from here
        // directly.
        task.addOnSuccessListener {
            // 1. مجوز داده شده، GPS و High Accuracy فعال
            goToStep(5)
        }

        // A resolvable failure shows the system dialog with request code 200, which is answered in
        // onActivityResult. Retry stays visible in case the dialog is dismissed without a result.
        task.addOnFailureListener { exception ->
            if (exception is com.google.android.gms.common.api.ResolvableApiException) {
                // نمایش Dialog سیستم برای فعال کردن
                try {
                    btnRetry.visibility = View.VISIBLE
                    tvError.text = "موقعیت مکانی فعال نمایید ..."

                    exception.startResolutionForResult(
                        this,
                        200
                    )


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // 2. تنظیمات موقعیت مکانی قابل رفع خودکار نیست
                // ارسال به تنظیمات سیستم برای روشن کردن GPS
                tvError.text = "موقعیت مکانی فعال نمایید - خطای ناشناخته ..."
                btnRetry.visibility = View.VISIBLE

                // When the failure cannot be resolved, the providers are checked directly. If GPS
                // or the network provider is on, the flow continues despite the failed check;
                // otherwise the system location settings screen is opened and the user must press
                // Retry on return.
                if (!isLocationEnabled(this))
                {
                    val intent =
                        Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
                else{
                    goToStep(5)
                }
            }
        }
    }

    // بررسی روشن بودن GPS یا موقعیت یابی از طریق شبکه
    private fun isLocationEnabled(context: Context): Boolean {
        // Returns true if either the GPS or the network provider is enabled, so network location
        // alone is enough.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 200 is the code given to startResolutionForResult. RESULT_OK continues to step 5; any
        // other result leaves Retry visible, and it reruns step 4.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // High Accuracy فعال شد، جریان خود را ادامه بده
                btnRetry.visibility = View.GONE
                goToStep(5)
                Toast.makeText(this, "GPS فعال شد", Toast.LENGTH_SHORT).show()
            } else {
                // 3. کاربر گزینه High Accuracy یا GPS سیستم را فعال نکرد
                btnRetry.visibility = View.VISIBLE
                tvError.text = "برای استفاده موقعیت را فعال نمایید ..."
                Toast.makeText(this, "برای استفاده باید GPS روشن باشد", Toast.LENGTH_LONG).show()
            }
        }
    }



    private fun goNextWithDelay() {
        lifecycleScope.launch {
            // Starts as false, so a missing or blank token, a non-401 profile error or an
            // exception all lead away from the main screen.
            var isLogin = false

            try {
                val tokenStore = TokenStore(this@SplashActivity)

                // 1️⃣ بررسی توکن
                val token = tokenStore.getToken()
                if (token.isNullOrBlank()) {
                    isLogin = false
                } else {
                    // 2️⃣ بارگذاری اطلاعات پروفایل
                    val profileRepo = ProfileRepository()
                    // The profile request runs on the IO dispatcher, and the coroutine resumes on
                    // the main thread to update the UI.
                    val result = withContext(Dispatchers.IO) {
                        profileRepo.profile()
                    }

                    when {
                        // A successful result counts as logged in even when data is null; in that
                        // case, no profile is stored.
                        result.isOk() -> {
                            // ✅ ذخیره شیء پروفایل در ShareEvents
                            result.data?.let { ShareEvents.setProfile(it) }
                            isLogin = true
                        }
                        // A 401 means the stored token was rejected, so the token, the running
                        // meter service and the shared data are cleared; the splash then restarts
                        // itself and this one ends here.
                        result.code == 401 -> {
                            // ❌ خطای 401 => حذف توکن
                            isLogin = false
                            Log.i("FORGROUND_SERVICE","SPLASH:UserLogOut401")
                            tokenStore.clearToken()
                            TaxiMeterServiceManager.stopIfRunningOnLogout(this@SplashActivity)
                            ShareEvents.clearDataOnLogout()
                            // Relaunches the intent that started this activity, so the whole
                            // startup chain runs again without a token and ends at the login
                            // screen.
                            startActivity(this@SplashActivity.intent)
                            finish()
                            return@launch

                        }
                        else -> {
                            // ⚠️ خطای دیگر
                            Toast.makeText(
                                this@SplashActivity,
                                "خطا: ${result.msg}",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

            } catch (e: Exception) {
                // ❗ خطای کلی (مثلاً عدم دسترسی به شبکه یا crash)
                isLogin = false
                // A thrown exception shows Retry and ends the coroutine without navigating.
                // lastStep is 5 here, so Retry repeats the token and profile check.
                Toast.makeText(
                    this@SplashActivity,
                    "خطا: دریافت اطلاعات پروفایل با خطا مواجه شد !" ,
                    Toast.LENGTH_LONG
                ).show()
                btnRetry.visibility = View.VISIBLE
                return@launch
            }

            // ⏱ محاسبه زمان باقی‌مانده برای Splash
            val elapsed = System.currentTimeMillis() - splashStartTime
            // For example, with 1200 ms elapsed the wait is 1800 ms; with 3500 ms elapsed the
            // value is clamped to 0 and there is no delay.
            val remaining = (3000 - elapsed).coerceAtLeast(0L)
            if (remaining > 0) {
                delay(remaining)
            }

            // 🛑 توقف شیمر قبل از جابجایی
            shimmerLayout?.stopShimmer()

            // 🚀 هدایت کاربر به صفحه مناسب
            val intent = if (!isLogin) {
                Intent(this@SplashActivity, LoginActivity::class.java)
            } else {
                Intent(this@SplashActivity, MainActivity::class.java)
            }
            startActivity(intent)
            // The splash is finished so that Back from the next screen does not return to it.
            finish()
        }
    }

    /**
     * The shimmer restarts on every resume, including a return from a permission dialog or the
     * location settings screen.
     */
    override fun onResume() {super.onResume()
        // شروع مجدد شیمر
        val shimmerLayout = findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)
        shimmerLayout.startShimmer()
    }

}
