package com.tormerex.app.jobs

import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.delivery.ActionDeliveryRequestDTO
import com.tormerex.app.data.dto.delivery.ConfirmDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.DeliveryIdDTO
import com.tormerex.app.data.dto.mission.DriverStartRequestDTO
import com.tormerex.app.data.repository.Delivery2DriverRepository
import com.tormerex.app.data.repository.MissionRepository
import com.tormerex.app.data.repository.TaximeterRepository
import com.tormerex.app.datastore.SettingsDataStore
import com.tormerex.app.service.DeliveryForegroundService
import com.tormerex.app.service.TaxiMeterServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.security.Permission
import java.util.concurrent.CopyOnWriteArrayList

/** Job 23: DeliveryForegroundService as the shift starts it, fed by simulated GPS fixes and the stand-in's socket. */
@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    companion object {
        @BeforeClass @JvmStatic fun stub() = Host.startStub()
    }

    private val played = CopyOnWriteArrayList<DataSource>()
    private val lm get() = Host.app.getSystemService(LocationManager::class.java)
    private var clock = 0L

    /** Host side: Play services stay missing, so the service falls back to LocationManager; media plays 10 ms a clip. */
    @Before fun host() {
        Host.grantUserPermissions()
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(10, 0) }
    }

    private fun sound(id: Int) = DataSource.toDataSource(Host.app, Uri.parse("android.resource://${Host.app.packageName}/$id"))

    /** Starts the service the way the shift does, and waits for its GPS listener. */
    private fun startService(): DeliveryForegroundService {
        TaxiMeterServiceManager.startIfNotRunning(Host.app)
        val intent = shadowOf(Host.app).nextStartedService
        val service = Robolectric.buildService(DeliveryForegroundService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(Host.waitFor { shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() })
        return service
    }

    private fun deliver(service: DeliveryForegroundService, action: String) {
        val intent = generateSequence { shadowOf(Host.app).nextStartedService }.last { it.action == action }
        service.onStartCommand(intent, 0, 2)
        Host.pump(100)
    }

    /** A GPS fix [north] metres north of a fixed point. */
    private fun fix(north: Double, speed: Float, bearing: Float = 0f, accuracy: Float = 5f) {
        clock += 2_000_000_000L
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.7 + north / 110_950.0; longitude = 51.4
            this.speed = speed; this.bearing = bearing; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = clock
        })
        Host.pump(100)
    }

    /** How many fixes reached the stand-in through location/insert. */
    private fun sentFixes(): Int {
        fun get(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)!!
        val backend = get(Host.stub!!, "backend")
        return synchronized(backend) { (get(backend, "locations") as List<*>).size }
    }

    @Test fun notificationAndLocationSendRules() {
        Host.logIn()
        // The settings switch that silences the lost-GPS beep; while it beeps no fix is sent.
        runBlocking { SettingsDataStore.setBeepDisable(Host.app, true) }
        val service = startService()
        val nm = Host.app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(nm).getNotification(DeliveryForegroundService.NOTIFICATION_ID)
        assertEquals("بستن پیام", notification.actions.single().title)
        assertEquals(DeliveryForegroundService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)

        val base = sentFixes()
        fix(0.0, 0f)                       // first fix: sent
        assertTrue(Host.waitFor(3_000) { sentFixes() == base + 1 })
        fix(100.0, 0f)                     // far, but within 3 s of the last send
        Host.pump(3_200)
        fix(30.0, 0f)                      // under 10 km/h: 30 m is not enough (50 m, 15 s)
        Host.pump(500)
        assertEquals(base + 1, sentFixes())
        fix(30.0, 6f)                      // 21.6 km/h: 30 m is enough (25 m)
        assertTrue(Host.waitFor(3_000) { sentFixes() == base + 2 })
        Host.pump(3_200)
        fix(30.0, 0f, bearing = 45f)       // standing still, but turned more than 30°
        assertTrue(Host.waitFor(3_000) { sentFixes() == base + 3 })

        // End of shift: the notification goes, and fixes are no longer sent.
        TaxiMeterServiceManager.stopIfRunning(Host.app)
        deliver(service, DeliveryForegroundService.ACTION_STOP_WORKING)
        assertTrue(shadowOf(service).isForegroundStopped)
        Host.pump(3_200)
        fix(500.0, 10f)
        Host.pump(1_000)
        assertEquals(base + 3, sentFixes())
        service.onDestroy()
    }

    @Test fun taximeterSessionSoundsAndClose() {
        Host.logIn()
        val service = startService()
        fix(0.0, 0f)
        // The driver's shift and a taxi ride from office tr-1, sent by the app's repositories.
        val deliveries = Delivery2DriverRepository.getInstance(CoroutineScope(Dispatchers.IO))
        runBlocking {
            assertTrue(MissionRepository().startWorking(DriverStartRequestDTO(transporters = listOf("tr-1"))).isOk())
            val offer = deliveries.info(DeliveryIdDTO("d-202")).data!!
            assertTrue(deliveries.confirm(ConfirmDelivery2RequestDTO(assignDriverId = offer.assignDriverId, accept = true)).isOk())
        }
        assertTrue(Host.waitFor { played.containsAll(listOf(sound(R.raw.ding_start), sound(R.raw.newrequest), sound(R.raw.ok_sound), sound(R.raw.newmission))) })
        runBlocking { for (a in listOf("arrive", "board")) assertTrue(deliveries.deliveryAction(ActionDeliveryRequestDTO("d-202", a)).isOk()) }
        assertTrue(Host.waitFor { service.getSessions().size == 1 })
        val session = service.getSessions().values.single()
        assertTrue(Host.waitFor { played.containsAll(listOf(sound(R.raw.ding_end), sound(R.raw.starttaximeter))) })

        // Waiting while standing; then 100 m and 50 m driven (no waiting); a fix with poor accuracy adds nothing.
        val standing = System.currentTimeMillis()
        Host.pump(3_000)
        val stood = (System.currentTimeMillis() - standing) / 1000
        fix(100.0, 10f)
        Host.pump(1_500)
        val waited = session.stopTimeSec
        assertTrue("waited $waited of $stood s", waited in stood - 2..stood + 1)
        fix(150.0, 10f)
        Host.pump(1_500)
        fix(400.0, 10f, accuracy = 50f)
        Host.pump(1_500)
        assertEquals(waited, session.stopTimeSec)
        assertEquals(150.0, session.distanceMeters.toDouble(), 2.0)

        // The next taximeter/update (30 s after the first) carries the counts to the server.
        val meter = TaximeterRepository()
        assertTrue(Host.waitFor(35_000) { runBlocking { meter.taxiMeterInfo(IdDTO(session.id)) }.data?.distanceMeter == session.distanceMeters.toLong() })

        // Closing from the notification is refused while the taximeter runs.
        val close = shadowOf(Host.app.getSystemService(NotificationManager::class.java))
            .getNotification(DeliveryForegroundService.NOTIFICATION_ID).actions.single().actionIntent
        close.send()
        deliver(service, DeliveryForegroundService.ACTION_STOP_FOREGROUND)
        assertEquals("نمی توان سرویس را بست، تاکسی متر فعال است", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(service).isStoppedBySelf)

        // The ride ends (cash taken first): the session stops, and closing now stops the service.
        runBlocking {
            assertTrue(deliveries.cashPayment(DeliveryIdDTO("d-202")).isOk())
            assertTrue(deliveries.deliveryAction(ActionDeliveryRequestDTO("d-202", "end")).isOk())
        }
        assertTrue(Host.waitFor { service.getSessions().isEmpty() })
        assertTrue(Host.waitFor { played.containsAll(listOf(sound(R.raw.endtaximeter), sound(R.raw.endmission))) })
        if (Runtime.version().feature() < 18) {   // the close ends the process with System.exit: held back here
            System.setSecurityManager(object : SecurityManager() {
                override fun checkPermission(perm: Permission) {}
                override fun checkExit(status: Int) = throw SecurityException("exit $status")
            })
            try {
                close.send()
                runCatching { deliver(service, DeliveryForegroundService.ACTION_STOP_FOREGROUND) }
            } finally {
                System.setSecurityManager(null)
            }
            assertTrue(shadowOf(service).isStoppedBySelf)
        }
    }

    /** Device GPS chosen in the settings while Play services are present: no fix comes, and the service ends. */
    @Test @Config(shadows = [PlayServicesPresent::class])
    fun deviceGpsStaysChosenAndIsReleasedAtDestroy() {
        runBlocking { SettingsDataStore.setGPSFromDeviceEnable(Host.app, true) }
        val service = startService()
        Host.pump(2_500)                   // the monitor loop restarts the updates: no fix yet
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty())
        service.onDestroy()
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }
}

/** The host's part: a device with Play services. */
@Implements(GoogleApiAvailability::class)
class PlayServicesPresent {
    @Implementation fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
