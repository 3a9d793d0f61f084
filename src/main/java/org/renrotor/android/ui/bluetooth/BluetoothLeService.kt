/*
 * Bound service for a Bluetooth LE scale: a caller binds, calls initialize to obtain the adapter,
 * then connect with the device address. The GATT callback broadcasts link changes and starts
 * service discovery once connected; after a successful discovery it enables notifications on the
 * measurement characteristic, and each change of it is broadcast as text. Adapter, GATT object and
 * address are state shared by connect, disconnect and close, and unbinding closes the connection.
 */
package org.renrotor.android.ui.bluetooth

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import java.util.UUID
import org.renrotor.android.ui.webview.WebViewActivity

/**
 * Bound service that connects to the SECA scale over Bluetooth LE, turns on notifications of its
 * measurement characteristic and broadcasts connection changes and each reading to
 * [WebViewActivity].
 */
@SuppressLint("MissingPermission")
class BluetoothLeService : Service() {

    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothDeviceAddress: String? = null
    private var mBluetoothGatt: BluetoothGatt? = null
    /**
     * Hands binders the service instance itself, so callers in the same process call connect and
     * the rest directly.
     */
    private val mBinder: IBinder = LocalBinder()

    inner class LocalBinder : Binder() {
        val service: BluetoothLeService
            get() = this@BluetoothLeService
    }

    override fun onBind(intent: Intent): IBinder = mBinder

    override fun onUnbind(intent: Intent): Boolean {
        // Releasing the GATT on unbind means a later bind starts with no connection and no
        // remembered address.
        close()
        return super.onUnbind(intent)
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(WebViewActivity.ACTION_GATT_CONNECTED)
                // Discovery is started only here; its result arrives in onServicesDiscovered.
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(WebViewActivity.ACTION_GATT_DISCONNECTED)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered received: $status")
                return
            }
            broadcastUpdate(WebViewActivity.ACTION_GATT_SERVICES_DISCOVERED)
            // A missing service or characteristic leaves measurement null and no notification is
            // enabled, although discovery has already been broadcast.
            val measurement = gatt.getService(UUID.fromString(SecaScaleGattAttributes.SECA_SCALE_SERVICE_UUID))
                ?.getCharacteristic(UUID.fromString(SecaScaleGattAttributes.SECA_SCALE_MEASUREMENT))
            if (measurement != null) {
                enableNotifications(gatt, measurement)
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            if (characteristic.uuid == UUID.fromString(SecaScaleGattAttributes.SECA_SCALE_MEASUREMENT)) {
                broadcastReading(value)
            }
        }
    }

    private fun enableNotifications(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // Turns on local delivery of changes; the remote device sends them only after the client
        // configuration descriptor is written below, and without that descriptor only this local
        // part is done.
        gatt.setCharacteristicNotification(characteristic, true)
        val descriptor: BluetoothGattDescriptor = characteristic.getDescriptor(
            UUID.fromString(SecaScaleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG)
        ) ?: return
        // Android 13 added a write call that takes the value; older releases need the value set on
        // the descriptor before writing it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        }
    }

    private fun broadcastUpdate(action: String) {
        // Limiting the intent to this package keeps the broadcast among the app's own receivers.
        sendBroadcast(Intent(action).setPackage(packageName))
    }

    /**
     * The reading goes out as text: its bytes in hex, e.g. "0A 1F".
     */
    private fun broadcastReading(value: ByteArray) {
        // Each byte prints as two uppercase hex digits, negative bytes taken as unsigned, so -1
        // becomes FF.
        val reading = value.joinToString(" ") { String.format("%02X", it) }
        sendBroadcast(
            Intent(WebViewActivity.ACTION_DATA_AVAILABLE).setPackage(packageName)
                .putExtra(EXTRA_DATA, reading)
        )
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    fun initialize(): Boolean {
        // Must run before connect, which returns false while the adapter is null.
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        mBluetoothAdapter = manager?.adapter
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.")
            return false
        }
        return true
    }

    /**
     * Connects to the scale at the address, reusing the connection to the same scale.
     */
    fun connect(address: String?): Boolean {
        val adapter = mBluetoothAdapter
        if (adapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.")
            return false
        }
        val gatt = mBluetoothGatt
        // Same address with a live GATT object: reconnect that object instead of opening another.
        if (address == mBluetoothDeviceAddress && gatt != null) {
            return gatt.connect()
        }
        mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback)
        mBluetoothDeviceAddress = address
        return true
    }

    fun disconnect() {
        // Drops the link but keeps the GATT object and address, so a later connect with the same
        // address reuses them.
        mBluetoothGatt?.disconnect()
    }

    fun close() {
        mBluetoothGatt?.close()
        // Clearing both makes the next connect open a fresh GATT object, even for the same
        // address.
        mBluetoothGatt = null
        mBluetoothDeviceAddress = null
    }

    companion object {
        private const val TAG = "BluetoothLeService"
        const val EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA"
    }
}
