/*
 * Keeps one process-wide BLE advertiser in a companion object and broadcasts whatever callers
 * place in advertiseData. Init must run first: it fetches the adapter and, only when Bluetooth is
 * on, builds the advertiser together with low-latency, high-power, untimed settings. startAdver
 * then stops any running broadcast and restarts it with the current data, while stopAdver and
 * onDestroy stop it. All three pass one shared callback object, which only logs the outcome. If
 * Bluetooth was off at Init, the advertiser stays null and start and stop do nothing until Init
 * runs again.
 */
package com.selnedex.gradienter.BluetoothUtil

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.ContentValues
import android.content.Context
import android.util.Log

import cn.jalleno.bluetooth_light.util.Util

class BleManager {
    companion object {
        private var bluetoothManager: BluetoothManager? = null
        private var bluetoothAdapter: BluetoothAdapter? = null
        private var bluetoothLeAdvertiser: BluetoothLeAdvertiser? = null
        private var advertiseSettings: AdvertiseSettings? = null

        /**
         * Set by the caller before startAdver; it is read again at each startAdver call, so
         * changing it only takes effect on the next start.
         */
        var advertiseData: AdvertiseData? = null

        /**
         * 各功能函数无效是检查是否开启蓝牙
         */
        fun isEnable(): Boolean { //检查蓝牙设备是否开启
            // Throws NullPointerException if called before Init, since bluetoothAdapter is still
            // null then; isBlueEnable is the check that returns false instead.
            return bluetoothAdapter!!.isEnabled
        }

        /**
         * 初始化
         *
         * @param context 上下文
         */
        fun Init(context: Context) {
            bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager!!.adapter
            if (isEnable()) { //蓝牙开启状态才执行初始化，否则什么都不做
                initGlobal(context)
            }
        }

        /**
         * 初始化广播实例
         */
        private fun initGlobal(context: Context) {
            bluetoothLeAdvertiser = bluetoothAdapter!!.bluetoothLeAdvertiser
            advertiseSettings = AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) //广播模式:低延迟
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) //发射功率:高
                    .setTimeout(0) //广播时长:无限制
                    .build()
        }

        /**
         * 停止广播
         */
        fun stopAdver() {
            if (null != bluetoothLeAdvertiser) {
                bluetoothLeAdvertiser!!.stopAdvertising(myAdvertiseCallback)
            }
        }

        /**
         * 开启广播
         */
        fun startAdver() {
            Util.loge("开启广播")
            if (null != bluetoothLeAdvertiser) {
                // Stopping first with the same callback lets a running broadcast restart with new
                // advertiseData instead of failing with ADVERTISE_FAILED_ALREADY_STARTED.
                bluetoothLeAdvertiser!!.stopAdvertising(myAdvertiseCallback)
            }
            if (null != bluetoothLeAdvertiser) {
                bluetoothLeAdvertiser!!.startAdvertising(advertiseSettings, advertiseData, myAdvertiseCallback)
            }
        }

        fun isBlueEnable(): Boolean {
            // The null check runs first and short-circuits, so this returns false rather than
            // throwing when Init has not run.
            return null != bluetoothAdapter && isEnable()
        }

        /**
         * 以广播时的回调实例调用stopAdvertising
         */
        fun onDestroy() {
            // Does nothing if the advertiser is null, i.e. Init has not run or Bluetooth was off.
            bluetoothLeAdvertiser?.stopAdvertising(myAdvertiseCallback)
        }

        /**
         * Shared by start and stop, because the platform matches a stop request to the broadcast
         * that was started with the same callback instance.
         */
        private val myAdvertiseCallback: AdvertiseCallback = object : AdvertiseCallback() {
            override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                super.onStartSuccess(settingsInEffect)
                Log.e("TAG", "Advertise start succeeds: $settingsInEffect")
            }

            override fun onStartFailure(errorCode: Int) {
                super.onStartFailure(errorCode)
                Log.e("Tag", "Advertise start failed: $errorCode")
                // Codes not matched here get only the generic log line above.
                if (errorCode == ADVERTISE_FAILED_DATA_TOO_LARGE) {
                    Log.e(ContentValues.TAG, "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.")
                } else if (errorCode == ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                    Log.e(ContentValues.TAG, "Failed to start advertising because no advertising instance is available.")
                } else if (errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                    Log.e(ContentValues.TAG, "Failed to start advertising as the advertising is already started")
                } else if (errorCode == ADVERTISE_FAILED_INTERNAL_ERROR) {
                    Log.e(ContentValues.TAG, "Operation failed due to an internal error")
                } else if (errorCode == ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                    Log.e(ContentValues.TAG, "This feature is not supported on this platform")
                }
            }
        }
    }
}
