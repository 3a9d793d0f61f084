/*
 * Holds the UUID strings used to reach the scale's GATT service and measurement, and maps a known
 * UUID string to a readable name.
 */
package org.renrotor.android.ui.bluetooth

import java.util.HashMap

object SecaScaleGattAttributes {
    private val attributes = HashMap<String, String>()

    var SECA_SCALE_MEASUREMENT = "0000fff1-0000-1000-8000-00805f9b34fb"

    var CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"
    var SECA_SCALE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb"

    /**
     * The map is filled once, when the object is first used, so later reassigning
     * SECA_SCALE_MEASUREMENT does not change what lookup recognises.
     */
    init {
        attributes[SECA_SCALE_MEASUREMENT] = "Seca Scale Measurement"
    }

    /**
     * Matching is exact string equality, so an unlisted, differently cased or null uuid returns
     * defaultName.
     */
    fun lookup(uuid: String?, defaultName: String): String {
        val name = attributes[uuid]
        return name ?: defaultName
    }
}
