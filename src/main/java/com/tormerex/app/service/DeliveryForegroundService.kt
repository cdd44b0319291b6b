/*
 * Runs an Android foreground service that keeps reporting the driver's position while on duty,
 * plays audio cues for mission events received over a websocket, and meters active taximeter
 * sessions. onStartCommand dispatches on the intent action. The start action posts the foreground
 * notification and, the first time only, starts location reception, the per-second taximeter
 * updater and the socket collector. Fixes come from either the fused provider or the raw GPS
 * provider; both callbacks share lastKnownLocation and the send-throttling fields, and a monitor
 * loop beeps and re-requests updates when fixes stop arriving. The taximeter updater reads
 * lastKnownLocation every second and accumulates distance and stop time for each entry in
 * sessions, which socket events add and remove.
 */
package com.tormerex.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.tormerex.app.R
import com.tormerex.app.data.dto.delivery.SetLocationRequestDTO
import com.tormerex.app.data.dto.taximeter.TaximeterUpdateDTO
import com.tormerex.app.data.repository.MissionRepository
import com.tormerex.app.data.repository.TaximeterRepository
import com.tormerex.app.datastore.SettingsDataStore
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.network.WebSocketManager
import com.tormerex.app.network.model.NotificationPayload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class DeliveryForegroundService : Service() {
    private val job = SupervisorJob()
    private val taximeterRepository = TaximeterRepository()
    private val missionRepository = MissionRepository()
    val mapper: ObjectMapper = jacksonObjectMapper()
    /**
     * Guards channel registration so it runs once per service instance; the notification itself is
     * still rebuilt on every createNotificationChannel call.
     */
    var channelInit: Boolean = false;
    private val lastMessages: MutableList<NotifMessageModel> = mutableListOf()


    /**
     * Lazy because field initializers run before the service has a base Context, so
     * getSystemService can only be called after attach.
     */
    private val notificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Assigned by updateNotificationForm and read by startForeground, so the form must be built
     * before any startForeground call.
     */
    private lateinit var notification: Notification

    companion object {
        /**
         * The same id is used for notify and startForeground, so the foreground notification
         * replaces the posted one instead of adding a second.
         */
        const val NOTIFICATION_ID = 1001
        const val NOTIFICATION_CHANNEL_ID = "delivery_channel"
        const val ACTION_STOP_WORKING = "com.tormerex.app.ACTION_STOP_WORKING"
        const val ACTION_START_WORKING = "com.tormerex.app.ACTION_START_WORKING"
        const val ACTION_LOGOUT_USER = "com.tormerex.app.ACTION_LOGOUT_USER"

        const val ACTION_STOP_FOREGROUND = "com.tormerex.app.ACTION_STOP_FOREGROUND"
    }

    /**
     * Loop condition for the monitor loop and the taximeter updater; onDestroy clears it, and
     * serviceScope cancellation also ends both loops at their delay.
     */
    private var isActive = true
    private val sendInterval = 60_000L
    private val sendDistance = 100f
    /**
     * Speed in km/h below which a taximeter tick counts as stopped time instead of travelled
     * distance.
     */
    private val taximeterMinSpeedThresholds: Int = 3
    /**
     * Shared by the fused callback and the raw GPS listener, so both paths throttle against the
     * same last-sent fix and time.
     */
    private var lastSentLocation: Location? = null
    private var lastSentLocationTime: Long = 0


    private var lastBearing: Float = 0f


    private val maxAllowedSpeed = 60f // متر بر ثانیه = 216 کیلومتر بر ساعت
    private val maxAllowedDistance = 300f // متر
    private val maxAllowedAccuracy = 25f // متر
    private val speedThreshold = 27.7f // ~100 km/h
    private var stateGpsReceiveData: Boolean = false
    private var stateWebSocketConnected: Boolean = false
    private var stateTotalRunningCount: Int = 0
    private var stateTotalAssignCount: Int = 0
    private var stateTotalTaximeterCount: Int = 0
    /**
     * Set only when fused updates are requested; the monitor loop re-requests only when more than
     * 10 s have passed since this value.
     */
    private var startLocationUpdateTime: Long = 0L
    /**
     * Wall-clock time of the latest fix; 0 until the first fix, which the monitor loop treats as
     * an unlimited gap.
     */
    private var lastLocationTimestamp: Long = 0L
    /**
     * Set by the stop action: location sends and no-fix beeps are suppressed, while fixes and
     * taximeter metering continue.
     */
    private var stopWorking: Boolean = false
    /**
     * True while the no-fix tone is active; each fix clears it through stopBeepIfNeeded, and sends
     * are held back while it is set.
     */
    private var beeping: Boolean = false
    private var toneGen: ToneGenerator? = null
    /**
     * Makes startService run only once per service instance, even if the start action arrives
     * repeatedly.
     */
    private var started:Boolean = false


    /**
     * Assigned in startService; the socket collector compares event tokens against it.
     */
    lateinit var tokenStore: TokenStore

    /**
     * Returns START_STICKY, so the system may recreate the service with a null intent; a null
     * action matches no branch, and nothing starts until a start action arrives.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("S:FORGROUND_SERVICE", "onStartCommand :" + intent?.getAction())
        when (intent?.action) {
            // stopForeground removes the notification but keeps the service and its location
            // callbacks alive; only sending is paused via stopWorking.
            ACTION_STOP_WORKING -> {
                // کاربر استراحت می‌کند → ارسال موقعیت متوقف و اعلان برداشته می‌شود
                stopWorking = true
                if(started) stopForeground(STOP_FOREGROUND_REMOVE)
            }

            ACTION_START_WORKING -> {
                // کاربر دوباره سرکار اومده → full service
                stopWorking = false
                // Both branches call createNotificationChannel, so resuming after a stop re-posts
                // the notification and re-enters the foreground.
                if (!started) {
                    createNotificationChannel()
                    startService()
                } else
                    createNotificationChannel()
            }

            ACTION_LOGOUT_USER -> {
                // کاربر اپ را خاموش یا خروج کرد → کامل stop
                if (started) stopForeground(STOP_FOREGROUND_REMOVE)
                // stopSelf leads to onDestroy, which closes the socket, location updates and
                // coroutines.
                stopSelf()
                started = false
            }

            // Sent by the notification's close action; closing is refused while any taximeter
            // session is still in the map.
            ACTION_STOP_FOREGROUND -> {
                // تا وقتی تاکسی‌متر فعال است سرویس بسته نمی‌شود
                if (sessions.size > 0) {
                    Toast.makeText(this, "نمی توان سرویس را بست، تاکسی متر فعال است", Toast.LENGTH_SHORT).show()
                    playCustomBeep(R.raw.cancel_sound)
                } else {
                    // With no sessions, the process is terminated outright after leaving the
                    // foreground.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                    android.os.Process.killProcess(android.os.Process.myPid())
                    System.exit(0)
                }
            }
        }

        return Service.START_STICKY
    }

    /**
     * The location pipeline and taximeter updater start before tokenStore is assigned; only the
     * collector reads the token, and it is launched after the assignment.
     */
    private fun startService() {
         started = true

        startReceiveLocation()
        startTaximeterUpdater()
        tokenStore = TokenStore(this)
        tokenStore.getToken()
        // collect suspends for the life of serviceScope, so this coroutine runs until onDestroy
        // cancels the scope.
        serviceScope.launch(Dispatchers.IO) {
            WebSocketManager.connect(tokenStore)
            WebSocketManager.subscribe("driver-mission")
            // Messages that fail to parse or belong to another channel yield null and are dropped
            // without any sound.
            WebSocketManager.messages.collect { raw ->
                NotificationPayload.fromString(raw)
                    ?.takeIf { it.channel == "driver-mission" }
                    ?.let { payload ->
                        when (payload.type) {
                            "assign" -> {
                                playCustomBeep(R.raw.ding_start, R.raw.newrequest)
                            }
                            "auto-assign-delivery-new" -> playCustomBeep(R.raw.ding_start)
                            "unassign" -> {}
                            "taximeter-started" -> {

                                // A missing id becomes "0"; the session starts only when the
                                // payload token equals the stored token, so events carrying
                                // another token are ignored.
                                val taximeterId = payload.dataId() ?: "0"
                                val token = payload.dataString("token")
                                if (!token.isNullOrEmpty() && token == tokenStore.getToken()) {
                                    val delId = payload.dataString("deliveryId")
                                    startTaximeter(taximeterId, delId)
                                    playCustomBeep(R.raw.ding_end, R.raw.starttaximeter)
                                }
                            }
                            "delivery-end" -> {
                                // Removes every session tied to this delivery id, not only one.
                                val delId = payload.dataId() ?: "0"
                                stopTaximeterByDeliveryId(delId)
                                playCustomBeep(R.raw.dingding, R.raw.endmission)
                            }
                            "delivery-accepted" -> playCustomBeep(R.raw.ok_sound,R.raw.newmission)
                            "taximeter-finished" -> {
                                // Removes only the session with this id; an unknown id leaves the
                                // map unchanged.
                                val taximeterId = payload.dataId() ?: "0"
                                stopTaximeter(taximeterId)
                                playCustomBeep(R.raw.ding_end, R.raw.endtaximeter)
                            }
                        }
                    }
            }
        }
    }
    /**
     * Plays sound1 and, if sound2 is given, chains sound2 from the completion listener. Example
     * with (A, B): index 0 plays A; on completion it calls again with index 1, which plays B; B's
     * completion sees index 1 and stops.
     */
    private fun playCustomBeep(sound1: Int, sound2: Int? = null, currentIndex: Int = 0) {
        val mp = MediaPlayer()
        mp.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM) // صدا تو AlarmStream میره
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        )
        // Parsed as "if index is 0 or less then sound1, else (sound2 or 0)"; a result of 0 or less
        // skips playback.
        val resId =  if (currentIndex <= 0) sound1 else sound2 ?: 0
        if (resId <= 0) return
        // Builds an android.resource URI from the raw resource id so MediaPlayer can read it as a
        // data source.
        val uri = Uri.parse("android.resource://$packageName/$resId")
        mp.setDataSource(this, uri)
        // prepareAsync keeps the caller from blocking, whether that is the main thread or the IO
        // collector; playback starts only once preparation ends.
        mp.setOnPreparedListener { player ->
            player.setVolume(1f, 1f)
            player.start()
        }
        // Each player is released when it finishes, before the next sound in the chain is created.
        mp.setOnCompletionListener {
            it.release()
            if (currentIndex <= 0 && sound2 != null) {
                playCustomBeep(sound1 , sound2 , currentIndex + 1)
            }
        }
        mp.prepareAsync()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        if(!channelInit) {
            channelInit = true;
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "ماموریت",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    // The channel stays silent because audible cues here come from MediaPlayer and
                    // ToneGenerator.
                    setSound(null, null) // صدای خاصی ندارد
                    enableVibration(true)
                }
                manager.createNotificationChannel(channel)
            }
            
        }
        createSummaryNotification()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun updateNotificationForm(status: ShareEvents.SystemStatus? = null) {
        val context: Context = this
        val intent = Intent(context, DeliveryForegroundService::class.java).apply {
            action = ACTION_STOP_FOREGROUND
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds;
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        val pendingIntent = PendingIntent.getService(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(getString(R.string.app_company_name))
            .setContentText("\uD83D\uDCCC سرویس ماموریت فعال می باشد\uD83D\uDFE2")
            .setOngoing(true)
            .addAction(
                R.drawable.ic_close,
                "بستن پیام",
                pendingIntent
            )
            .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createSummaryNotification(): Notification {
        updateNotificationForm()
        startForeground(NOTIFICATION_ID,  notification)
        return notification
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Closes the socket first, then removes location updates and cancels serviceScope, which ends
     * the collector, monitor loop, taximeter loop and any pending sends, and finally releases
     * audio resources.
     */
    override fun onDestroy() {

        WebSocketManager.unsubscribe("driver-mission")
        WebSocketManager.close()
        job.cancel()


        // Removes updates only from the provider that useFused says is active.
        stopLocationUpdates()

        serviceScope.cancel()
        mediaPlayerHornLoop?.release()
        monitorJob?.cancel()
        toneGen?.release()
        stopBeepIfNeeded()
        stopTaximeterUpdater()
        isActive = false
        super.onDestroy()

    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** [ GPS ] */

    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Tracks which provider is active so stopLocationUpdates and the restart path remove the right
     * registration.
     */
    private var useFused: Boolean = true
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var monitorJob: Job? = null

    /**
     * Reads the device-GPS setting off the main thread, then switches to Main for the tone
     * generator and the location requests. When that setting is on, raw GPS is used even if Play
     * services are available. Without fine-location permission nothing is requested and no monitor
     * loop starts.
     */
    private fun startReceiveLocation() {

         serviceScope.launch {
            val isGPSEnable = SettingsDataStore.getGPSFromDeviceEnable(this@DeliveryForegroundService).first()
            withContext(Dispatchers.Main) {


                toneGen = ToneGenerator(AudioManager.STREAM_ALARM, 100)
                if (checkSelfPermission(
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED) {

                    val isGoogleAvailable = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(this@DeliveryForegroundService) == ConnectionResult.SUCCESS

                    if (isGoogleAvailable && !isGPSEnable) {
                        useFused = true
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this@DeliveryForegroundService)
                        startLocationUpdates()
                    } else {
                        useFused = false
                        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        startLocationManagerUpdates()
                    }

                    startMonitorLoop()
                }
            }
        }

    }

    private var lastKnownLocation: Location? = null

    val locationRequest: LocationRequest = LocationRequest.Builder(
        Priority.PRIORITY_HIGH_ACCURACY,
        800L // هر 800 میلی‌ثانیه
    )
        .setMinUpdateIntervalMillis(500L) // حداقل 500 میلی‌ثانیه بین به‌روزرسانی‌ها
        .setMaxUpdateDelayMillis(1000L)   // حداکثر تاخیر 1 ثانیه برای batch کردن
        .setWaitForAccurateLocation(true) // صبر کن تا موقعیت دقیق بیاد
        .build()


    /**
     * Requests raw GPS fixes every 1000 ms with no minimum distance on the main looper; the
     * listener is stored so later calls can remove it.
     */
    internal fun startLocationManagerUpdates() {
        locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f,
            object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    lastKnownLocation = location
                    lastLocationTimestamp = System.currentTimeMillis()
                    ShareEvents.setLastLocation(location, true)
                    //ارسال داده ها به سرور
                    val speedKmphLocal = location.speed * 3.6f
                    val nowLocal = System.currentTimeMillis()
                    // Faster movement lowers both limits. Example: 5 m/s is 18 km/h, the under-30
                    // tier, so a send needs over 25 m, over 7 s, a bearing change over 30°, or
                    // over 10° at more than 20 km/h, and 18 km/h does not qualify for that last
                    // case.
                    val (minDistanceMeters, minIntervalMs) = when {
                        speedKmphLocal < 10f -> Pair(50f, 15_000L)
                        speedKmphLocal < 30f -> Pair(25f, 7_000L)
                        speedKmphLocal < 80f -> Pair(15f, 3_000L)
                        else -> Pair(10f, 2_000L)
                    }

                    val last = lastSentLocation
                    // The first fix has nothing to compare against, so it is always eligible.
                    val shouldSend = if (last == null) {
                        true
                    } else {
                        val distance = location.distanceTo(last)
                        val timeSinceLastSend = nowLocal - lastSentLocationTime
                        val bearingDiff = angleDiff(location.bearing, last.bearing)

                        distance > minDistanceMeters ||
                                timeSinceLastSend > minIntervalMs ||
                                bearingDiff > 30f ||
                                (bearingDiff > 10f && speedKmphLocal > 20f)
                    }

                    // While beeping, the first fix after a gap is not sent; the stopBeepIfNeeded
                    // call below clears the flag, so the next eligible fix is sent.
                    if (!stopWorking && shouldSend && !beeping) {
                        val now = System.currentTimeMillis()
                        // This 3 s floor applies on top of the tier limits, so the 2 s tier for
                        // fast driving still sends at most every 3 s.
                        if (now - lastSentLocationTime > 3_000L) { // حداقل فاصله بین ارسال‌ها
                            sendLocationToServer(location)
                            lastSentLocation = location
                            lastSentLocationTime = now
                            lastBearing = location.bearing
                        }
                    }
                    Log.i("location->>>>","lat,lng:${location.latitude},${location.longitude},speed:${location.speed}")
                    stopBeepIfNeeded()
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }.also { locationListener = it }, Looper.getMainLooper())
    }

    // متد کمکی برای اختلاف زاویه

    private fun angleDiff(a: Float, b: Float): Float {
        // Returns the smaller angle between two bearings. Example: 350° and 10° give abs 340,
        // which is above 180, so the result is 20°.
        var diff = abs(a - b) % 360f
        return if (diff > 180f) 360f - diff else diff
    }


    // اگر مدتی موقعیت نرسد بوق می‌زند و دریافت موقعیت را دوباره راه می‌اندازد
    internal fun startMonitorLoop() {
        // Checks once per second: a gap of 30 s or more beeps and re-requests updates, and a gap
        // from 10 s up to 30 s reports GPS as down.
        monitorJob = serviceScope.launch {
            while (this@DeliveryForegroundService.isActive) {

                val nowLocal = System.currentTimeMillis()
                val elapsedTimeMs = if (lastLocationTimestamp == 0L) Long.MAX_VALUE
                else nowLocal - lastLocationTimestamp

                if (elapsedTimeMs >= 30_000) {


                    startBeepIfNeeded()



                    // On the fused path this limits restarts to one per 10 s; the raw path never
                    // updates startLocationUpdateTime, so once the gap passes 30 s it restarts on
                    // each pass.
                    if (nowLocal - startLocationUpdateTime > 10_000L) {
                        startLocationUpdatesRestart()
                    }
                } else if (elapsedTimeMs >= 10_000) {
                    ShareEvents.setGpsState(false)
                }
                delay(1_000L)
            }
        }
    }



    /**
     * Reads the beep-disable setting on every call; the 200 ms tone repeats with each monitor pass
     * for as long as the gap lasts.
     */
    private fun startBeepIfNeeded() {
        if(stopWorking){
            return
        }
        serviceScope.launch {
            val beepDisabled = SettingsDataStore.getBeepDisable(this@DeliveryForegroundService).first()
            if(beepDisabled) return@launch
            try {
                beeping = true
                toneGen?.startTone(
                    ToneGenerator.TONE_PROP_BEEP,
                    200
                )
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Called on every fix and in onDestroy; exceptions from an already stopped or released
     * generator are swallowed.
     */
    private fun stopBeepIfNeeded() {
        try {
            beeping = false
            toneGen?.stopTone()
        } catch (_: Exception) {
        }
    }

    /**
     * Re-registers location updates after a long gap, falling back to raw GPS when the fused
     * provider cannot be used.
     */
    private fun startLocationUpdatesRestart() {
        try {
            val isGoogleAvailable =
                GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

            // The raw GPS path also stays when it was chosen at start, where no fused client exists.
            if (!isGoogleAvailable || fusedLocationClient == null) {
                useFused = false
                locationListener?.let { locationManager?.removeUpdates(it) }
                locationManager =
                    getSystemService(Context.LOCATION_SERVICE) as LocationManager
                startLocationManagerUpdates()
                return
            }
            useFused = true
            fusedLocationClient?.removeLocationUpdates(locationCallback)
            startLocationUpdateTime = System.currentTimeMillis()
            fusedLocationClient?.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        } catch (se: SecurityException) {
            se.printStackTrace()
            locationManager = null
        }
    }

    /**
     * Each eligible fix is sent in its own coroutine, so a slow request does not block the
     * location callbacks.
     */
    private fun sendLocationToServer(loc: Location) {
        serviceScope.launch {
            missionRepository.sendLocation(
                SetLocationRequestDTO(
                    lat = loc.latitude,
                    lng = loc.longitude,
                    accuracy = loc.accuracy.toDouble(),
                    alt = loc.altitude,
                    altAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) loc.verticalAccuracyMeters.toDouble() else 0.0,
                    bearing = loc.bearing,
                    speed = loc.speed.toDouble(),
                    timestamp = loc.time,
                    heading = loc.bearing.toDouble(),
                    granted = true,
                    gpsErrorCode = null,
                    gpsErrorMessage = null
                )
            )
        }
    }


    /**
     * Applies the same tier throttle as the raw listener; it uses lastLocation, the newest fix in
     * a batch that can be delayed up to 1 s.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val loc = result.lastLocation ?: return
            lastKnownLocation = loc
            lastLocationTimestamp = System.currentTimeMillis()
            ShareEvents.setLastLocation(loc, true)
            val speedMps = loc.speed
            val speedKmph = speedMps * 3.6f
            val now = System.currentTimeMillis()

            val (minDistanceMeters, minIntervalMs) = when {
                speedKmph < 10 -> 50f to 15_000L
                speedKmph < 30 -> 25f to 7_000L
                speedKmph < 80 -> 15f to 3_000L
                else -> 10f to 2_000L
            }

            val shouldSend = lastSentLocation?.let { last ->
                val distance = loc.distanceTo(last)
                val timeSinceLastSend = now - lastSentLocationTime
                val bearingDiff = angleDiff(loc.bearing, last.bearing)

                distance > minDistanceMeters
                        || timeSinceLastSend > minIntervalMs
                        || bearingDiff > 30f
                        || (bearingDiff > 10f && speedKmph > 20f)
            } ?: true

            if (!stopWorking && shouldSend) {
                // As on the raw path, a beeping state skips the first fix after a gap, and sends
                // are at least 3 s apart.
                if (!beeping && System.currentTimeMillis() - lastSentLocationTime > 3_000L) {
                    sendLocationToServer(loc)
                    lastSentLocation = loc
                    lastSentLocationTime = System.currentTimeMillis()
                    lastBearing = loc.bearing
                }
            }

            stopBeepIfNeeded()

        }


    }


    /**
     * Removes the callback before re-requesting so only one registration of locationCallback stays
     * active.
     */
    internal fun startLocationUpdates() {
        try {

            fusedLocationClient?.removeLocationUpdates(locationCallback)
            startLocationUpdateTime = System.currentTimeMillis()
            fusedLocationClient?.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )

        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }


    private fun stopLocationUpdates() {
        if (useFused) {
            fusedLocationClient?.removeLocationUpdates(locationCallback)
        } else {
            locationListener?.let { locationManager?.removeUpdates(it) }
        }
    }

    fun getMaxAllowedSpeed(): Float {
        return maxAllowedSpeed
    }

    fun getMaxAllowedDistance(): Float {
        return maxAllowedDistance
    }

    fun getMaxAllowedAccuracy(): Float {
        return maxAllowedAccuracy
    }

    /**
     * Returns the live concurrent map itself, so callers see sessions added or removed later.
     */
    fun getSessions(): Map<String, TaximeterSession> {
        return sessions;
    }

    // Written by the socket collector and read by the per-second updater on another thread.
    private val sessions = ConcurrentHashMap<String, TaximeterSession>()
    /**
     * Makes the looping horn player get created only on the first taximeter start.
     */
    var taximeterInit:Boolean = false;
    private var mediaPlayerHornLoop: MediaPlayer? = null;
    /**
     * A repeated start for an existing id is ignored, so its start time and totals are not reset;
     * a null delivery id is stored as "0".
     */
    internal fun startTaximeter(id: String , deliveryId:String? = "0"){
        Log.i("taximeter" , "started $id")
        if(!taximeterInit){
            taximeterInit = true;
            // راه‌اندازی سوت حلقه‌ای
            mediaPlayerHornLoop = MediaPlayer.create(this, R.raw.horn_loop)?.apply {
                isLooping = true
            }
        }
        val existing = sessions.get(id)
        if(existing != null)
            return;
        sessions[id] = TaximeterSession(
            id = id,
            deliveryId = deliveryId ?: "0",
            startTime = System.currentTimeMillis()
        )
    }

    internal fun stopTaximeterByDeliveryId(deliId: String){
        Log.i("taximeter" , "stopped by delivery : $deliId")
        // removeIf on the entries view removes matching sessions from the concurrent map in place.
        sessions.entries.removeIf { it.value.deliveryId == deliId }
    }

    internal fun stopTaximeter(id: String){
        Log.i("taximeter" , "stopped $id")
        sessions.remove(id)
    }

    private var taximeterJob: Job? = null

    // شروع بروزرسانی تاکسی‌متر
    private fun startTaximeterUpdater() {
        // Prevents a second updater loop if this is called while one is running.
        if (taximeterJob?.isActive == true) return
        taximeterJob = serviceScope.launch(Dispatchers.Default) {
            while (isActive) {
                lastKnownLocation?.let { location ->
                    updateTaximeterValues(location)
                }
                delay(1000L)
            }
        }
    }

    // توقف بروزرسانی تاکسی‌متر
    private fun stopTaximeterUpdater() {
        taximeterJob?.cancel()
    }

    /**
     * Runs every second with lastKnownLocation, even when no new fix has arrived, so stop time
     * keeps accruing from the wall clock between ticks.
     */
    private fun updateTaximeterValues(newLocation: Location) {
        sessions.values.forEach { session ->

            val prevLocation = session.lastLocation
            val currentTime = System.currentTimeMillis()
            // Bad-accuracy fixes do not replace lastLocation, so distance resumes from the last
            // accurate point once accuracy recovers.
            if (prevLocation != null) {

                // فیلتر کردن نقاط بد (دقت خیلی پایین)
                if (newLocation.accuracy > maxAllowedAccuracy) {
                    // موقعیت بد → فقط توقف محاسبه شود
                    val speedKmh = newLocation.speed * 3.6
                    if (speedKmh < taximeterMinSpeedThresholds) {
                        // Stop time grows by the wall-clock gap since the previous tick. Example:
                        // the first stopped tick sets the start to now and adds 0; a tick 1000 ms
                        // later adds 1000, giving stopTimeSec 1.
                        if (session.stopStartTime == 0L) session.stopStartTime = currentTime
                        session.stopTimeMilliSec += (currentTime - session.stopStartTime)
                        session.stopTimeSec = (session.stopTimeMilliSec / 1000f).toLong()
                        session.stopStartTime = currentTime
                    } else {
                        session.stopStartTime = 0L
                    }
                } else {
                    val distance = prevLocation.distanceTo(newLocation)
                    // Uses the fixes' own timestamps; the 0.001 s floor avoids division by zero
                    // when the same fix is reused, which makes lastSpeedCalc 0.
                    val deltaTime = ((newLocation.time - prevLocation.time) / 1000f).coerceAtLeast(0.001f)

                    session.lastSpeed = newLocation.speed
                    session.lastSpeedCalc = distance / deltaTime
                    if( session.maxSpeed < newLocation.speed)
                        session.maxSpeed = newLocation.speed

                    val speedKmh = session.lastSpeed * 3.6
                    // Example: 0.5 m/s is 1.8 km/h, below 3, so the tick counts as stopped and the
                    // distance is not added.
                    if (speedKmh < taximeterMinSpeedThresholds) {
                        if (session.stopStartTime == 0L) session.stopStartTime = currentTime
                        session.stopTimeMilliSec += (currentTime - session.stopStartTime)
                        session.stopTimeSec = (session.stopTimeMilliSec / 1000f).toLong()
                        session.stopStartTime = currentTime
                    }else {
                        session.distanceMeters += distance
                        session.stopStartTime = 0L
                    }

                    session.lastLocation = newLocation
                    session.timeStamp = currentTime
                }
            }else{
                if (session.stopStartTime == 0L) session.stopStartTime = currentTime
                session.stopTimeMilliSec += (currentTime - session.stopStartTime)
                session.stopTimeSec = (session.stopTimeMilliSec / 1000f).toLong()
                session.stopStartTime = currentTime
            }

            if (session.lastLocation == null)
                session.lastLocation = newLocation

            // Limits server updates to one every 30 s per session, while the UI event below fires
            // on every tick.
            if (currentTime - session.lastSentTime >= 30_000L) {
                sendTaximeterToServer(session)
                session.lastSentTime = currentTime
            }
            serviceScope.launch {
                ShareEvents.send(AppEvent.TaxiMeterUpdated(session))
            }
        }
    }

    /**
     * Distance is truncated to whole metres, and a session without a fix reports 0.0 for lat and
     * lng.
     */
    private fun sendTaximeterToServer(session: TaximeterSession) {
        serviceScope.launch {
            taximeterRepository.updateTaximeter(
                TaximeterUpdateDTO(
                    id = session.id,
                    distanceMeter = session.distanceMeters.toInt(),
                    stopTimeSec = session.stopTimeSec,
                    lat = session.lastLocation?.latitude ?: 0.0,
                    lng = session.lastLocation?.longitude ?: 0.0,
                    startTime = session.startTime,
                    timeStamp = session.timeStamp,
                    lastSpeed = session.lastSpeed,
                    lastSpeedCalc = session.lastSpeedCalc,
                    maxSpeed = session.maxSpeed,
                    lastSentTime = session.lastSentTime
                )
            )
        }
    }
}
