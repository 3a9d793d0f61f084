package org.renrotor.android.data.model.bridge

/**
 * The device's location as the page reads it.
 */
class AppLocation(
        val coords: Coords
)
