/*
 * Runs MainActivity with the adapter off. A command press then toasts and asks for Bluetooth; once
 * the request returns RESULT_OK with the adapter on, the next press advertises.
 */
package com.selnedex.gradienter

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import com.selnedex.gradienter.util.DataUtil.FUN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BluetoothOffTest : AppTestBase() {
    override fun bluetoothOn() = false

    @Test
    fun aCommandAsksForBluetoothAndSetsUpAgainOnOk() {
        press(R.id.right_btn)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "蓝牙未开启，请允许开启蓝牙" }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // The adapter is enabled before the result is delivered, so the set-up that RESULT_OK
        // triggers finds it on.
        shadowOf(adapter).setEnabled(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        press(R.id.right_btn)
        awaitCommand(FUN.H)
    }

    @Test
    fun leavingWithBluetoothOffDoesNotCrash() {
        // Exit must still finish the activity, and the later destroy must not throw while
        // Bluetooth is off.
        press(R.id.btn_exit)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
    }
}
