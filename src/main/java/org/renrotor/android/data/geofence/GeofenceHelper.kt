/*
 * Contract for starting geofences, either one from an id and coordinates or a list in one batch.
 */
package org.renrotor.android.data.geofence

interface GeofenceHelper {
    fun startGeofence(locationId: String, latitude: Double, longitude: Double)
    fun startGeofenceApi(coordinates: List<GeofenceCoordinates>)
}
