/*
 * Opens driving directions to a coordinate by trying a chain of map intents and stopping at the
 * first one that starts. A coordinate where either value is exactly 0.0 counts as missing: the
 * method then shows a search dialog for the given address, or does nothing without one. The chain
 * ends with a browser URL, and any exception along the way is logged and shown as a toast.
 */
package com.tormerex.app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.net.toUri
import com.tormerex.app.core.dto.Address2DTO
import com.tormerex.app.ui.dialog.GisSearchDialog

class NavigationUtil {
    companion object {
        fun openMap(lat: Double, lng: Double, activity: Activity, addressDTO: Address2DTO? = null) {
            // Treats a zero latitude or longitude as unset, so a real point on the equator or
            // prime meridian also goes this way.
            if (lat == 0.0 || lng == 0.0){
                if (addressDTO != null) {
                    GisSearchDialog(activity).show(addressDTO.address)
                }
                return
            }

            try {
                //App Navigator
                val gmmIntentUri = "google.navigation:q=$lat,$lng&mode=d".toUri()
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // resolveActivity checks that some installed app can handle the URI before
                // starting it, so this step returns only on success and otherwise falls through.
                if (mapIntent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(mapIntent)
                    return
                }


                //Map Locator
                val geoUri =
                    "geo:${lat},${lng}?q=${lat},${lng}".toUri()
                // geo: is the generic map scheme, so this can reach map apps other than the one
                // handling the navigation scheme.
                val geoIntent = Intent(Intent.ACTION_VIEW, geoUri)

                if (geoIntent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(geoIntent)
                    return
                }


                //Driving View
                val drivingViewUri = "google.navigation:q=$lat,$lng&mode=d".toUri()
                val drivingViewIntent = Intent(Intent.ACTION_VIEW, drivingViewUri)

                if (drivingViewIntent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(drivingViewIntent)
                    return
                }


                //Google Map Intent
                val googleMapsUri =
                    "google.navigation:q=$lat,$lng&mode=d".toUri()

                val googleMapsIntent = Intent(Intent.ACTION_VIEW, googleMapsUri)
                googleMapsIntent.setPackage("com.google.android.apps.maps")
                googleMapsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // Here the Google Maps package is targeted directly; if it is missing or cannot
                // start, a toast is shown but control still continues to the browser step below.
                try {
                    @Suppress("DEPRECATION")
                    activity.packageManager.getPackageInfo("com.google.android.apps.maps", 0)
                    activity.startActivity(googleMapsIntent)
                    return
                } catch (_: PackageManager.NameNotFoundException) {
                    Toast.makeText(
                        activity,
                        "نقشه در این دستگاه قابل باز شدن نیست!",
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(
                        activity,
                        "نقشه در این دستگاه قابل باز شدن نیست (2)!",
                        Toast.LENGTH_SHORT
                    ).show()
                }


                //Open Browser
                val uri = "https://www.google.com/maps/dir/?api=1&destination=$lat,$lng&travelmode=driving".toUri()
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(
                    activity,
                    "خطا در باز کردن نقشه!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
