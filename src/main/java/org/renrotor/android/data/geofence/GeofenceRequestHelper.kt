/*
 * Registers circular geofences with the Google Play services location API so that transitions
 * arrive as broadcasts to GeofenceBroadcastReceiver. Both public methods first check fine-location
 * permission and return quietly if it is missing. They then build a Geofence, wrap it in a
 * GeofencingRequest, add it through a geofencing client and log the asynchronous result. One
 * lazily created PendingIntent is cached in a field and shared by every registration from the same
 * helper instance. startGeofence adds a single enter-only fence with a set expiry, while
 * startGeofenceApi adds one non-expiring enter-and-exit fence for each coordinate.
 */
package org.renrotor.android.data.geofence

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import org.renrotor.android.RenrotorApp
import org.renrotor.android.util.GEOFENCE_EXPIRATION_IN_MILLISECONDS
import org.renrotor.android.util.GEOFENCE_RADIUS_IN_METERS

class GeofenceRequestHelper(context: Context) : GeofenceHelper {

    /**
     * The application context must be a RenrotorApp, or this cast throws ClassCastException;
     * keeping the application context instead of the passed one avoids holding an Activity.
     */
    private val mAppContext: RenrotorApp = context.applicationContext as RenrotorApp
    /**
     * Null until geofencePendingIntent() first builds it, then reused for all later registrations.
     */
    private var geofencePendingIntent: PendingIntent? = null

    companion object {
        private const val TAG = "GeofenceRequestHelper"
    }

    /**
     * The lint warning is suppressed because the permission check at the top of the method guards
     * the addGeofences call.
     */
    @SuppressLint("MissingPermission")
    override fun startGeofence(locationId: String, latitude: Double, longitude: Double) {
        if (ContextCompat.checkSelfPermission(
                mAppContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission nothing is registered or logged, and the caller receives no
            // signal.
            return
        }

        val geofence = Geofence.Builder()
            .setRequestId(locationId)
            .setCircularRegion(
                latitude,
                longitude,
                GEOFENCE_RADIUS_IN_METERS
            )
            // 30 hours
            .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .build()

        val geofencingRequest = GeofencingRequest.Builder().apply {
            addGeofence(geofence)
            // With INITIAL_TRIGGER_ENTER, a device already inside the circle when the fence is
            // added gets an enter event straight away.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        }.build()

        val geofencingClient = LocationServices.getGeofencingClient(mAppContext)
        // The !! cannot fail here, because getBroadcast without FLAG_NO_CREATE returns a
        // PendingIntent.
        val task = geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent()!!)
        // The listeners only log, so a failed registration is never reported back to the caller.
        task.addOnSuccessListener { Log.d(TAG, "startGeofence: Successful") }
        task.addOnFailureListener { e -> Log.e(TAG, "startGeofence: ", e) }
    }

    @SuppressLint("MissingPermission")
    override fun startGeofenceApi(coordinates: List<GeofenceCoordinates>) {
        if (ContextCompat.checkSelfPermission(
                mAppContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Each coordinate is sent as its own request, so an empty list registers nothing; a reused
        // locationId replaces the fence already registered under that id.
        coordinates.forEach { coordinate ->
            val geofence = Geofence.Builder()
                .setRequestId(coordinate.locationId)
                .setCircularRegion(
                    coordinate.latitude,
                    coordinate.longitude,
                    GEOFENCE_RADIUS_IN_METERS
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT
                )
                .build()

            val geofencingRequest = GeofencingRequest.Builder().apply {
                addGeofence(geofence)
                setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            }.build()

            val geofencingClient = LocationServices.getGeofencingClient(mAppContext)
            val task = geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent()!!)
            task.addOnSuccessListener { Log.d(TAG, "startGeofenceApi: Successful") }
            task.addOnFailureListener { e -> Log.e(TAG, "startGeofenceApi: ", e) }
        }
    }

    private fun geofencePendingIntent(): PendingIntent? {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent
        }
        val intent = Intent(mAppContext, GeofenceBroadcastReceiver::class.java)
        intent.putExtra("channelName", "Renrotor")
        // Request code 0 and the same intent always map to one PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes its extras, and FLAG_MUTABLE lets location services add the geofencing event
        // data.
        geofencePendingIntent = PendingIntent.getBroadcast(
            mAppContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        return geofencePendingIntent
    }
}
