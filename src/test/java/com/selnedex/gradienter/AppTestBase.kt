/*
 * Base for the Robolectric tests of MainActivity. Before each test it resets TaskThreadManager's
 * static flags, sets the adapter to what bluetoothOn returns and starts the activity; after each
 * test it destroys the activity and interrupts the manager's thread. Subclasses drive buttons with
 * touch, down, up and press, and move the main looper's clock with advance. Because commands are
 * advertised from the manager's own thread, they poll the advertiser shadow with waitFor and
 * awaitCommand.
 */
package com.selnedex.gradienter

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.selnedex.gradienter.BluetoothUtil.BleManager
import com.selnedex.gradienter.TaskThread.TaskThreadManager
import com.selnedex.gradienter.util.DataUtil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/** Starts MainActivity as the app does, with the host's Bluetooth on, and reads what it advertises. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val adapter: BluetoothAdapter
        get() = (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    @Before
    fun startMain() {
        // TaskThreadManager's state is static: start from rest.
        TaskThreadManager.apply {
            pointCount = 0; isAdded = false; newTaskId = 0; intensity = 12; pre_intensity = 12
            HIsClick = false; VIsClick = false; OutIsClick = false; ONOFFIsClick = false
            VoiceIsClick = false; EXITIsClick = false
            outShutdownNow = false; auditShutdownNow = false; cleanShutdownNow = false
        }
        MainActivity.isLongPress = false
        MyApplication.isDebug = false
        // Subclasses override bluetoothOn to start with the adapter off.
        shadowOf(adapter).setEnabled(bluetoothOn())
        // Every media file reports a 50 ms duration, so a buzz completes well within the waits the
        // tests use.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(50, 0) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    open fun bluetoothOn() = true

    @After
    fun stopMain() {
        // Some tests destroy the activity themselves, and a second destroy is skipped.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        // TaskThreadManager's loop never ends by itself: end it, so that no later test shares it.
        Thread.getAllStackTraces().filterValues { stack ->
            stack.any { it.className.startsWith(TaskThreadManager::class.java.name) }
        }.keys.forEach {
            // The interrupt may end the thread with an exception, and this handler drops it.
            it.setUncaughtExceptionHandler { _, _ -> }
            it.interrupt()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits, in real time, for TaskThreadManager's own thread; the main looper runs meanwhile. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // 150 rounds of 20 ms give about three seconds of real time before the test fails.
        repeat(150) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for: $what")
    }

    fun touch(view: View, action: Int, x: Float = 1f) {
        val now = SystemClock.uptimeMillis()
        // The looper is idled after each event, so whatever the touch posted runs before the test
        // goes on.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1f, 0))
        idle()
    }

    fun down(id: Int) = touch(activity.findViewById(id), MotionEvent.ACTION_DOWN)

    fun up(id: Int) = touch(activity.findViewById(id), MotionEvent.ACTION_UP)

    /**
     * A press is down, then ms of looper time, then up; the default of 100 ms stays well below the
     * 780 ms that RemoteTest still treats as a click.
     */
    fun press(id: Int, ms: Long = 100) {
        down(id)
        advance(ms)
        up(id)
    }

    val advertising: Boolean get() = shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount > 0

    /** The function and value of the advertised command, checked against what DataUtil wrote. */
    fun advertised(): Pair<DataUtil.FUN, Int>? {
        // Returns null when nothing was advertised, or when the last data is not the
        // BleManager.advertiseData the app built.
        val data = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData ?: return null
        if (data != BleManager.advertiseData) return null
        // The payload under manufacturer id 0xfff0 follows DataUtil's layout: ids in bytes 0 to 2,
        // the task id in 3, the function ordinal in 4 and the value in 5. The value is masked, so
        // 255 written as byte -1 reads back as 255.
        val bytes = data.manufacturerSpecificData[0xfff0]
        assertArrayEquals(MyApplication.ids, bytes.copyOf(3))
        return DataUtil.FUN.values()[bytes[4].toInt()] to (bytes[5].toInt() and 0xff)
    }

    fun awaitCommand(function: DataUtil.FUN, value: Int = 0) =
        waitFor("advertises $function $value") { advertising && advertised() == function to value }

    val buzzer: ShadowMediaPlayer
        get() = shadowOf(MainActivity::class.java.getDeclaredField("mediaPlayer")
            .apply { isAccessible = true }.get(activity) as MediaPlayer)
}
