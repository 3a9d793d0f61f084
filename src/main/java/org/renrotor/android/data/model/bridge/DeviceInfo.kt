/*
 * Device details for the page; only deviceId may be null.
 */
package org.renrotor.android.data.model.bridge

class DeviceInfo(
        val deviceId: String?,
        val appInstanceToken: String,
        val deviceModel: String,
        val androidVersion: String
)
