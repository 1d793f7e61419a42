/*
 * Drives MainActivity's remote buttons and brightness slider and checks the commands advertised. A
 * short press of right, left, bottom or on/off queues H, V, OUT_SHORT or ONOFF. A hold past 500 ms
 * steps the brightness with right and left and sends OUT_LONG with bottom. Holding on/off for 10 s
 * toggles debug mode, and holding exit or voice for 3 s sends CLEAN or AUDIT, which advertise
 * until release.
 */
package com.selnedex.gradienter

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.selnedex.gradienter.TaskThread.TaskThreadManager
import com.selnedex.gradienter.util.DataUtil.FUN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast

class RemoteTest : AppTestBase() {
    private val slider get() = activity.findViewById<CustomIntansityView>(R.id.intansityValue)
    /**
     * The usable width between the paddings, in pixels; positions are measured from paddingLeft.
     */
    private val track get() = (slider.width - slider.paddingLeft - slider.paddingRight).toFloat()
    /**
     * The TaskThreadManager instance the activity holds privately, read by reflection.
     */
    private val manager get() = MainActivity::class.java.getDeclaredField("threadManager")
        .apply { isAccessible = true }.get(activity) as TaskThreadManager

    private fun label(id: Int) = activity.findViewById<TextView>(id)

    /** Lets TaskThreadManager's loop run a few passes, for what must not happen. */
    private fun settle() {
        // Sleeps in real time, since the manager's thread does not run on the looper's clock; it
        // is used to check that nothing happens.
        Thread.sleep(300)
        idle()
    }

    @Test
    fun rightShortPressDrawsTheHorizontalLine() {
        press(R.id.right_btn)
        assertEquals(State.STARTED, buzzer.state)
        assertEquals("水平", label(R.id.statusHVA).text)
        assertEquals(View.VISIBLE, label(R.id.statusHVA).visibility)
        // BarUtils lays a white bar over the content's top: the label is drawn below it.
        val bar = activity.window.decorView.findViewWithTag<View>("TAG_STATUS_BAR")
        fun top(view: View) = IntArray(2).also(view::getLocationInWindow)[1]
        assertTrue(bar.height > 0 && top(label(R.id.statusHVA)) >= top(bar) + bar.height)
        awaitCommand(FUN.H)
        // The base resets newTaskId to 0, so the first command gets task id 1.
        assertEquals(1, TaskThreadManager.newTaskId.toInt())
        // The label hides after 2 s while advertising goes on, and advertising stops after about 3
        // s.
        advance(2000)
        waitFor("the label hides") { label(R.id.statusHVA).visibility == View.GONE }
        assertTrue(advertising)
        advance(1000)
        waitFor("advertising stops") { !advertising }
    }

    @Test
    fun leftShortPressDrawsTheVerticalLine() {
        press(R.id.left_btn)
        assertEquals("垂直", label(R.id.statusHVA).text)
        awaitCommand(FUN.V)
    }

    @Test
    fun draggingTheSliderSendsItsBrightness() {
        touch(slider, MotionEvent.ACTION_DOWN, 0f)
        // At half the track, indexP is near 127, so the percent is 49 and the command value is 49
        // / 100 × 243 + 12 = 131 after truncation.
        touch(slider, MotionEvent.ACTION_MOVE, slider.paddingLeft + track / 2)
        assertEquals(49, TaskThreadManager.intensity)
        awaitCommand(FUN.INTENSITY, 131)
    }

    @Test
    fun theRampSliderReadsTheTouchInsideItsPadding() {
        var percent = -1
        // Laid out 232 px wide with 16 px padding, the ramp's track is 200 px, from x = 16 to x =
        // 216.
        val ramp = CustomIntansityViewB(activity, null).apply {
            setPadding(16, 0, 16, 0)
            layout(0, 0, 232, 60)
            setOnValueChangeListener(object : CustomIntansityViewB.Companion.OnValueChangeListener {
                override fun onChange(value: Int) { percent = value }
            })
        }
        // x = 220 lies past the track's end, so it clamps to 255 and reports 100 percent; x = 116
        // is half the track, and 255 × 0.5 truncates to 127.
        touch(ramp, MotionEvent.ACTION_DOWN, 220f)
        assertEquals(255, ramp.indexP)
        assertEquals(100, percent)
        touch(ramp, MotionEvent.ACTION_MOVE, 116f)
        assertEquals(127, ramp.indexP)
    }

    @Test
    fun holdingRightOrLeftStepsTheBrightness() {
        assertEquals(0, slider.indexP)
        down(R.id.right_btn)
        advance(900)
        waitFor("two steps up") { slider.indexP >= 10 }
        up(R.id.right_btn)
        settle()
        assertEquals(0, slider.indexP % 5)
        // This is the app's mapping: the percent of 255, truncated, then percent / 100 × 0xf3 +
        // 12. So 0 sends 12 and 100 sends 255.
        var percent = (slider.indexP / 255f * 100).toInt()
        awaitCommand(FUN.INTENSITY, (percent / 100f * 0xf3).toInt() + 12)

        val before = slider.indexP
        down(R.id.left_btn)
        advance(900)
        waitFor("a step down") { slider.indexP <= before - 5 }
        up(R.id.left_btn)
        settle()
        percent = (slider.indexP / 255f * 100).toInt()
        awaitCommand(FUN.INTENSITY, (percent / 100f * 0xf3).toInt() + 12)
    }

    @Test
    fun bottomSendsAShortOrALongPulse() {
        press(R.id.bottom_btn)
        awaitCommand(FUN.OUT_SHORT)
        down(R.id.bottom_btn)
        advance(800)
        // Holding bottom past the long-press point sends OUT_LONG, which keeps advertising while
        // the button is held.
        awaitCommand(FUN.OUT_LONG)
        advance(5000)
        settle()
        assertTrue(advertising)
        up(R.id.bottom_btn)
        // After release, advertising lasts past 500 ms and ends by 600 ms.
        advance(500)
        settle()
        assertTrue(advertising)
        advance(100)
        waitFor("the long pulse ends 600 ms after release") { !advertising }
    }

    @Test
    fun onOffShortPressSwitchesTheLevel() {
        press(R.id.btn_on_off)
        awaitCommand(FUN.ONOFF)
    }

    @Test
    fun holdingOnOffTenSecondsFlipsDebugMode() {
        down(R.id.btn_on_off)
        // At 9.9 s debug mode is not yet shown; the flip needs the full 10 s.
        advance(9_900)
        settle()
        assertEquals(View.GONE, label(R.id.debugModeTV).visibility)
        advance(100)
        waitFor("debug mode shows") { label(R.id.debugModeTV).visibility == View.VISIBLE }
        assertTrue(MyApplication.isDebug)
        up(R.id.btn_on_off)
        down(R.id.btn_on_off)
        advance(10_000)
        waitFor("debug mode hides") { label(R.id.debugModeTV).visibility == View.GONE }
        up(R.id.btn_on_off)
        assertFalse(MyApplication.isDebug)
    }

    @Test
    fun exitFinishesAndStopsAdvertising() {
        press(R.id.btn_on_off)
        awaitCommand(FUN.ONOFF)
        press(R.id.btn_exit)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        assertFalse(advertising)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        fun back() {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            idle()
        }
        back()
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // 1999 ms is just inside the two-second window, so the second back exits.
        advance(1999)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun holdingExitThreeSecondsClearsThePairing() {
        down(R.id.btn_exit)
        advance(3000)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "清码" }
        awaitCommand(FUN.CLEAN)
        advance(10_000)
        settle()
        assertTrue(advertising)
        up(R.id.btn_exit)
        waitFor("advertising stops on release") { !advertising }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun holdingVoiceThreeSecondsPairs() {
        // Touching the voice button starts AboutActivity (see ScreensTest), so the long press is
        // fed to the manager directly.
        manager.onPress(TaskThreadManager.Companion.BUTTON.VOICE)
        advance(3000)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "对码" }
        awaitCommand(FUN.AUDIT)
        advance(10_000)
        settle()
        assertTrue(advertising)
        manager.onUp(TaskThreadManager.Companion.BUTTON.VOICE)
        waitFor("advertising stops on release") { !advertising }
    }

    @Test
    fun aPressOf800msIsNoClickButOneJustBelowIs() {
        // At full brightness the long press that comes at 500 ms sends nothing.
        touch(slider, MotionEvent.ACTION_DOWN, track * 2)
        // Brightness goes to full first, so the long press at 500 ms changes nothing and queues no
        // command of its own.
        awaitCommand(FUN.INTENSITY, 255)
        press(R.id.right_btn, 800)
        settle()
        assertEquals(View.GONE, label(R.id.statusHVA).visibility)
        // newTaskId staying 0 shows the 800 ms hold queued no H command, while a 780 ms hold still
        // counts as a click.
        assertEquals(0, TaskThreadManager.newTaskId.toInt())
        press(R.id.right_btn, 780)
        assertEquals(View.VISIBLE, label(R.id.statusHVA).visibility)
        awaitCommand(FUN.H)
    }

    @Test
    fun twoButtonsHeldFireNoLongPress() {
        down(R.id.bottom_btn)
        down(R.id.right_btn)
        advance(1000)
        settle()
        // With two buttons down, neither long-press action runs: brightness stays 0 and no task is
        // queued.
        assertEquals(0, slider.indexP)
        assertEquals(0, TaskThreadManager.newTaskId.toInt())
        up(R.id.right_btn)
        up(R.id.bottom_btn)
    }

    @Test
    fun eachPressBuzzesOnce() {
        assertEquals(State.PREPARED, buzzer.state)
        down(R.id.left_btn)
        advance(900)
        // The 50 ms media ends long before 900 ms. Neither the long press nor the release starts
        // it again; only a new press does.
        assertEquals(State.PLAYBACK_COMPLETED, buzzer.state)
        up(R.id.left_btn)
        assertEquals(State.PLAYBACK_COMPLETED, buzzer.state)
        press(R.id.left_btn)
        assertEquals(State.STARTED, buzzer.state)
    }

    @Test
    fun theSliderClampsScalesAndSendsNoRepeat() {
        touch(slider, MotionEvent.ACTION_DOWN, 0f)
        // Moving past either end clamps indexP to 255 or to 0, which sends 255 or 12.
        touch(slider, MotionEvent.ACTION_MOVE, track * 2)
        assertEquals(255, slider.indexP)
        awaitCommand(FUN.INTENSITY, 255)
        touch(slider, MotionEvent.ACTION_MOVE, -track)
        assertEquals(0, slider.indexP)
        awaitCommand(FUN.INTENSITY, 12)
        advance(3000)
        waitFor("advertising stops") { !advertising }
        // Further below 0 the value is unchanged, so nothing new is advertised.
        touch(slider, MotionEvent.ACTION_MOVE, -track * 2)
        settle()
        assertFalse(advertising)
    }
}
