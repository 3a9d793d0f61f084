/*
 * Latitude and longitude of the location that AppLocation wraps.
 */
package org.renrotor.android.data.model.bridge

class Coords(
        val latitude: Double,
        val longitude: Double
)
