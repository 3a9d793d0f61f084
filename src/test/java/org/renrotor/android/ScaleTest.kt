/*
 * Checks the body-scale flow between the web page, the activity and a Bluetooth LE device, all
 * through Robolectric shadows. The page starts the flow with bridge action 40 and action 1, and
 * the app answers the permission state as reverse action 12. It then scans and connects to the
 * named device, enables notifications on the measurement characteristic, and forwards each reading
 * as reverse action 22. Action 2 disconnects. The GATT callbacks are called by hand in connection
 * order: connected, then services discovered, then characteristic changes.
 */
package org.renrotor.android

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.webkit.WebView
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.ui.bluetooth.SecaScaleGattAttributes
import org.renrotor.android.ui.dialog.BluetoothPermissionDialog
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.ui.webview.WebViewJavaScriptInterface
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class ScaleTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fetched through BluetoothManager on each read, so it belongs to the current test's
     * application.
     */
    private val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    /**
     * Opens the web view on the vitals route and returns the activity with its primary WebView.
     */
    private fun open(): Pair<WebViewActivity, WebView> {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("webLoadUrl", "vitals")).setup().get()
        return activity to activity.findViewById<WebView>(R.id.webViewPrimary)!!
    }

    private fun WebView.bridge() = shadowOf(this).getJavascriptInterface("mobile") as WebViewJavaScriptInterface

    /**
     * Parses each reverse action 22 payload as JSON into its value text and its isFinalValue flag.
     */
    private fun WebView.scaleReadings() = reverseActions().filter { it.first == "22" }.map {
        JSONObject(it.second).let { r -> r.getString("value") to r.getBoolean("isFinalValue") }
    }

    @Test
    fun readingsFromTheScaleReachThePage() {
        // Every permission the scan and connection need is granted, and the adapter is switched
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH)
        shadowOf(adapter).setEnabled(true)
        val (_, web) = open()

        web.bridge().action(40, """{"action":"1"}""")
        TestBackend.waitFor { true }
        // The page is told granted through reverse action 12.
        assertEquals("granted", JSONObject(web.reverseActions().last { it.first == "12" }.second).getString("response"))

        val scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")
        shadowOf(scale).setName("Chipsea-BLE")
        // The device is named before its result reaches the app's single scan callback; single
        // fails if the app started more or fewer than one scan.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(1, ScanResult(scale, null, -50, 0L))
        // Connecting must have opened exactly one GATT.
        val gatt = shadowOf(scale).bluetoothGatts.single()
        val callback = shadowOf(gatt).gattCallback

        // The measurement characteristic gets its notification config descriptor and sits inside
        // the scale service, so discovery finds it.
        val measurement = BluetoothGattCharacteristic(UUID.fromString(SecaScaleGattAttributes.SECA_SCALE_MEASUREMENT),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        measurement.addDescriptor(BluetoothGattDescriptor(UUID.fromString(SecaScaleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), 0))
        val service = BluetoothGattService(UUID.fromString(SecaScaleGattAttributes.SECA_SCALE_SERVICE_UUID),
            BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(measurement) }
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(measurement)
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS)
        // After discovery, the app must write the enable-notification value to that descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)

        // Readings 1E 01, 1F 01 and 1F 01 are sent in that order. The first two arrive as not
        // final, and the third, which repeats the previous value, is marked final.
        for (reading in listOf(byteArrayOf(0x1E, 0x01), byteArrayOf(0x1F, 0x01), byteArrayOf(0x1F, 0x01))) {
            callback.onCharacteristicChanged(gatt, measurement, reading)
            TestBackend.waitFor { true }
        }
        assertEquals(listOf("1E 01" to false, "1F 01" to false, "1F 01" to true), web.scaleReadings())

        web.bridge().action(40, """{"action":"2"}""")
        TestBackend.waitFor { true }
        // Action 2 must leave the GATT disconnected.
        assertTrue(!shadowOf(gatt).isConnected)
    }

    @Test
    fun withoutBluetoothPermissionThePageIsToldAndTheDialogShows() {
        // Only fine location is granted and the rationale flag is set for BLUETOOTH_CONNECT, so
        // the page is told denied and BluetoothPermissionDialog is shown.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true)
        val (activity, web) = open()
        web.bridge().action(40, """{"action":"1"}""")
        TestBackend.waitFor { true }
        assertEquals("denied", JSONObject(web.reverseActions().last { it.first == "12" }.second).getString("response"))
        assertTrue(activity.supportFragmentManager.fragments.any { it is BluetoothPermissionDialog })
    }
}
