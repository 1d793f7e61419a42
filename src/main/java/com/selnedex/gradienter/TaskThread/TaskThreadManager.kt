/*
 * Turns button presses, releases and a brightness percentage into BLE advertising tasks.
 * Constructing the manager starts a background loop that runs every 80 ms. On each pass,
 * checkLongPressTask turns a single held button into a long-press task, then checkTask compares
 * newTaskId with the shared task's taskId. When they differ it rebuilds the manufacturer-data
 * payload and restarts advertising; otherwise it stops advertising after a timeout or once a
 * release flag is set. onPress and onUp, called from outside, keep timestamps, click flags and a
 * held-button count in companion state, which that loop reads.
 */
package com.selnedex.gradienter.TaskThread

import android.bluetooth.le.AdvertiseData
import cn.jalleno.bluetooth_light.util.Util
import com.selnedex.gradienter.BleEvent
import com.selnedex.gradienter.BluetoothUtil.BleManager
import com.selnedex.gradienter.EventBean
import com.selnedex.gradienter.ExitEvent
import com.selnedex.gradienter.MyApplication
import com.selnedex.gradienter.StatusEvent
import com.selnedex.gradienter.util.DataUtil
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

/**
 * Holds one shared TaskBean, a pending id and button state in its companion, so every instance and
 * its loop thread work on the same values.
 */
class TaskThreadManager {

    companion object {
        /**
         * Press and release timestamps per button; onUp subtracts them to tell a short press from
         * a held one.
         */
        private var ONOFFPressTime = 0L
        private var ONOFFUpTime = 0L
        private var EXITPressTime = 0L
        private var EXITUpTime = 0L
        private var VoicePressTime = 0L
        private var VoiceUpTime = 0L
        private var HPressTime = 0L
        private var HUpTime = 0L
        private var VPressTime = 0L
        private var VUpTime = 0L
        private var OutPressTime = 0L
        private var OutUpTime = 0L

        /**
         * Each flag is true from onPress to onUp of its button; the long-press detectors require
         * it together with pointCount == 1.
         */
        var VoiceIsClick: Boolean = false
        var EXITIsClick: Boolean = false
        var HIsClick: Boolean = false
        var VIsClick: Boolean = false
        var OutIsClick: Boolean = false
        var ONOFFIsClick: Boolean = false
        /**
         * Set on release and cleared on press; checkTask reads them to end an OUT_LONG, AUDIT or
         * CLEAN task that runs until its button is let go.
         */
        var cleanShutdownNow: Boolean = false
        var auditShutdownNow: Boolean = false
        var outShutdownNow: Boolean = false
        /**
         * Latch so a held button adds its long-press task only once per hold; every release clears
         * it.
         */
        var isAdded: Boolean = false
        var isStartAdv: Boolean = false
        /**
         * Number of buttons currently held, raised in onPress and lowered in onUp.
         */
        var pointCount: Int = 0

        enum class BUTTON {
            H,
            V,
            OUT,
            VOICE,
            ONOFF,
            EXIT
        }

        @Volatile
        var valueList: List<Int> = ArrayList<Int>()

        @Volatile
        var currentValueIndex = 0

        /**
         * Id of the latest requested task; while it differs from task.taskId, checkTask treats the
         * task as not yet advertised.
         */
        var newTaskId = 0.toByte()
        var intensity = 12
        var pre_intensity = 12
        lateinit var task: TaskBean
        /**
         * Advancing the id is what signals checkTask that a new task must be sent.
         */
        fun randomTaskID() {
            newTaskId++
            if (newTaskId >= 250) {
                newTaskId = 1
            }
        }
    }

    /**
     * The task starts with taskId 0, equal to newTaskId, so nothing is pending. Because it is
     * marked running as H, the timeout branch stops advertising 3000 ms after construction.
     */
    init {
        task = TaskBean(0, System.currentTimeMillis(), true, DataUtil.FUN.H, false)

        // The loop never exits, and each new manager starts another such thread.
        thread {
            while (true) {
                checkLongPressTask()
                checkTask()
                Thread.sleep(80)
            }
        }
    }

    /**
     * Logs how long advertising lasted, measured from the ltime set in startAdv.
     */
    fun stopAdv() {
        // 记录广播时长
        Util.loge("time: ${System.currentTimeMillis() - ltime}")
        isStartAdv = false
        BleManager.stopAdver()
    }

    var ltime = 0L

    fun startAdv() {
        // 记录广播时长
        ltime = System.currentTimeMillis()
        isStartAdv = true
        BleManager.startAdver()
    }

    /**
     * Synchronized so concurrent callers get distinct indices; the post-increment returns the
     * current element and advances. An index past the list's end makes the list access throw.
     */
    @Synchronized
    fun getValue(): Int {
        return valueList[currentValueIndex++]
    }

    /**
     * Mutable record of the one current task: its id, when it started, whether it is active, its
     * function and a sent flag.
     */
    data class TaskBean(
        var taskId: Byte,
        var startTime: Long,
        var hasTaskRunning: Boolean,
        var taskType: DataUtil.FUN,
        var isSended: Boolean
    )

    /** The brightness percent 0..100 as the level's 12..255. */
    private fun intensityPayload() = (intensity / 100f * 0xf3).toInt() + 12

    fun checkTask() {

        /**
         * Advertising restarts only when the brightness changes. Payload maps 0..100 onto 12..255,
         * e.g. 50 gives (0.5*243).toInt()+12 = 133 and 100 gives 255. A button task still waiting
         * for its new id to be sent goes first; the brightness follows on the next pass.
         */
        if (pre_intensity != intensity && (newTaskId == task.taskId || !task.hasTaskRunning)) {
            Util.loge("亮度值: ${intensity}% ${(intensity and 0xff).toString(16)}")
            BleManager.advertiseData =
                AdvertiseData.Builder().addManufacturerData(
                    0xfff0,
                    DataUtil.getDataStruct(DataUtil.FUN.INTENSITY, intensityPayload())
                ).build()
            // The type and start time are set here so the timeout branch below stops this
            // advertising after 3000 ms. taskId is left unchanged.
            startAdv()
            pre_intensity = intensity
            task.hasTaskRunning = true
            task.taskType = DataUtil.FUN.INTENSITY
            task.startTime = System.currentTimeMillis()
            // Restarts reads of valueList through getValue from its first element.
            currentValueIndex = 0
            Thread.sleep(80)
        }
        if (task.hasTaskRunning) {
            // A pending task: onUp or checkLongPressTask advanced newTaskId past the id last
            // advertised.
            if (newTaskId != task.taskId) {
                // If Bluetooth is off, the task is dropped and a BleEvent(false) is posted. taskId
                // stays old, so a later task with a new id is still detected.
                if (!BleManager.isEnable()) {
                    EventBus.getDefault().post(BleEvent(false))
                    task.hasTaskRunning = false
                    return
                }
                Util.loge("$newTaskId")
                // Copying the id marks the task as sent, so later passes take the timeout branch
                // instead.
                task.taskId = newTaskId
                task.startTime = System.currentTimeMillis()
                task.hasTaskRunning = true
                Util.loge("停止广播")
                // Advertising is stopped before the payload is replaced, then restarted so the new
                // data goes out.
                stopAdv()
                BleManager.advertiseData =
                    AdvertiseData.Builder().addManufacturerData(
                        0xfff0,
                        DataUtil.getDataStruct(task.taskType, if (task.taskType == DataUtil.FUN.INTENSITY) intensityPayload() else 0)
                    ).build()
                startAdv()
                Util.loge("开始广播")
            } else {
                when (task.taskType) {
                    DataUtil.FUN.H,
                    DataUtil.FUN.V,
                    DataUtil.FUN.ONOFF,
                    DataUtil.FUN.OUT_SHORT,
                    DataUtil.FUN.INTENSITY,
                    DataUtil.FUN.DEBUG
                    -> {
                        // Between 2000 and 3000 ms this posts StatusEvent(true) on every 80 ms
                        // pass, about a dozen times, before the stop below.
                        if (System.currentTimeMillis() - task.startTime >= 2000) {
                            EventBus.getDefault().post(StatusEvent(true))
                        }
                        if (System.currentTimeMillis() - task.startTime >= 3000) {
                            stopAdv()
                            task.hasTaskRunning = false
                        }
                    }
                    // While OUT is held, outShutdownNow stays false and startTime is reset each
                    // pass, so advertising continues. After onUp sets the flag, the stop comes 600
                    // ms after the last reset.
                    DataUtil.FUN.OUT_LONG -> {
                        if (System.currentTimeMillis() - task.startTime >= 2000) {
                            EventBus.getDefault().post(StatusEvent(true))
                        }
                        Util.loge("task OUT LONG")
                        if (outShutdownNow) {
                            if (System.currentTimeMillis() - task.startTime >= 600) {
                                Util.loge("stopADV OUT LONG")
                                stopAdv()
                                task.hasTaskRunning = false
                                outShutdownNow = false
                            }
                        } else {
                            task.startTime = System.currentTimeMillis()
                        }
                    }
                    // AUDIT has no timeout; it runs until onUp for VOICE sets auditShutdownNow.
                    DataUtil.FUN.AUDIT -> {
                        if(auditShutdownNow) {
                            auditShutdownNow = false
                            stopAdv()
                            task.hasTaskRunning = false
                        }
                    }
                    // CLEAN likewise runs until onUp for EXIT sets cleanShutdownNow.
                    DataUtil.FUN.CLEAN -> {
                        if (cleanShutdownNow) {
                            cleanShutdownNow = false
                            stopAdv()
                            task.hasTaskRunning = false
                        }
                    }
                    else -> {

                    }
                }
            }
        } else {
            // With no active task, the flag is kept false on every pass.
            isStartAdv = false
        }
    }

    /**
     * Records when each button went down and counts it as held. OUT, VOICE and EXIT also clear
     * their release flag so that a long task started in this hold is not stopped at once.
     */
    fun onPress(btnType: BUTTON) {
        Util.loge("press" + btnType.name)
        when (btnType) {
            BUTTON.H -> {
                HPressTime = System.currentTimeMillis()
                HIsClick = true
                pointCount++
            }
            BUTTON.V -> {
                VPressTime = System.currentTimeMillis()
                VIsClick = true
                pointCount++
            }
            BUTTON.OUT -> {
                OutPressTime = System.currentTimeMillis()
                OutIsClick = true
                pointCount++
                outShutdownNow = false
            }
            BUTTON.ONOFF -> {
                ONOFFPressTime = System.currentTimeMillis()
                ONOFFIsClick = true
                pointCount++
            }
            BUTTON.VOICE -> {
                VoicePressTime = System.currentTimeMillis()
                VoiceIsClick = true
                pointCount++
                auditShutdownNow = false
            }
            BUTTON.EXIT -> {
                EXITPressTime = System.currentTimeMillis()
                EXITIsClick = true
                pointCount++
                cleanShutdownNow = false
            }
        }
    }

    /**
     * A release under 800 ms becomes a task; for example, pressed at 1000 and released at 1500
     * gives 500 < 800, an H task. A longer hold produces nothing here.
     */
    fun onUp(btnType: BUTTON) {
        Util.loge("Up" + btnType.name)
        when (btnType) {
            BUTTON.H -> {
                HUpTime = System.currentTimeMillis()
                HIsClick = false
                pointCount--
                if (HUpTime - HPressTime < 800) {
                    Util.loge("newTask")
                    task.taskType = DataUtil.FUN.H
                    task.hasTaskRunning = true
                    randomTaskID()
                }
                // Clearing the latch lets the next hold add a long-press task again.
                isAdded = false
            }
            BUTTON.V -> {
                VUpTime = System.currentTimeMillis()
                VIsClick = false
                pointCount--
                if (VUpTime - VPressTime < 800) {
                    Util.loge("newTask")
                    task.taskType = DataUtil.FUN.V
                    task.hasTaskRunning = true
                    randomTaskID()
                }
                isAdded = false
            }
            BUTTON.OUT -> {
                Util.loge("OUT")
                OutUpTime = System.currentTimeMillis()
                OutIsClick = false
                pointCount--
                if (OutUpTime - OutPressTime < 800) {
                    Util.loge("newTask")
                    task.taskType = DataUtil.FUN.OUT_SHORT
                    task.hasTaskRunning = true
                    randomTaskID()
                }
                isAdded = false
                // Set on every OUT release; it ends a running OUT_LONG task in checkTask.
                outShutdownNow = true
            }
            BUTTON.ONOFF -> {
                ONOFFUpTime = System.currentTimeMillis()
                ONOFFIsClick = false
                pointCount--
                if (ONOFFUpTime - ONOFFPressTime < 800) {
                    Util.loge("newTask")
                    task.taskType = DataUtil.FUN.ONOFF
                    task.hasTaskRunning = true
                    randomTaskID()
                }
                isAdded = false
            }
            // VOICE has no short-press task; a release only ends a running AUDIT task.
            BUTTON.VOICE -> {
                VoiceUpTime = System.currentTimeMillis()
                VoiceIsClick = false
                pointCount--
                isAdded = false
                auditShutdownNow = true
            }
            BUTTON.EXIT -> {
                EXITUpTime = System.currentTimeMillis()
                EXITIsClick = false
                pointCount--
                if (EXITUpTime - EXITPressTime < 3000) {
                    EventBus.getDefault().post(ExitEvent(false))
                }
                cleanShutdownNow = true
                isAdded = false
            }
        }
    }

    /**
     * True when fewer than 1000 ms have passed since the given time.
     */
    fun canRunSimpleTask(currentTime: Long): Boolean {
        return System.currentTimeMillis() - currentTime < 1000
    }

    /**
     * Each detector runs once per hold because of isAdded, and the first one to match sets the
     * latch for the rest of that hold.
     */
    fun checkLongPressTask() {

        if (isDebugMode() && !isAdded) {
            // Holding ONOFF alone for 10 s toggles debug mode once. Its release is then well over
            // 800 ms, so no ONOFF task follows.
            MyApplication.isDebug = !MyApplication.isDebug
            isAdded = true
            EventBus.getDefault().post(EventBean(MyApplication.isDebug,false,false))
        }

        if (isAudit() && !isAdded) {
            EventBus.getDefault().post(EventBean(MyApplication.isDebug,true,false))
            Util.loge("isAudit")
            task.taskType = DataUtil.FUN.AUDIT
            task.hasTaskRunning = true
            randomTaskID()
            isAdded = true
        }

        if (isClean() && !isAdded) {
            EventBus.getDefault().post(EventBean(MyApplication.isDebug,false,true))
            Util.loge("isClean")
            task.taskType = DataUtil.FUN.CLEAN
            task.hasTaskRunning = true
            randomTaskID()
            isAdded = true
        }

        // Logs on every pass while OUT is held long, even after the task was added.
        if (isOutLongPress()) {
            Util.loge("OUTTTTT")
            if (!isAdded) {
                Util.loge("isLongOut")
                task.taskType = DataUtil.FUN.OUT_LONG
                task.hasTaskRunning = true
                randomTaskID()
                isAdded = true
            }
        }
    }

    fun isOutLongPress(): Boolean {
        // Requires OUT to be the only button held; with OUT and H both down, pointCount is 2 and
        // no long press is seen.
        return OutIsClick && pointCount == 1 && (System.currentTimeMillis() - OutPressTime) >= 800
    }

    fun isDebugMode(): Boolean {
        if (ONOFFIsClick && pointCount == 1 && (System.currentTimeMillis() - ONOFFPressTime) >= 10000) {
            Util.loge("DEBUG MODE")
            return true
        }
        return false
    }

    fun isAudit(): Boolean {
        return VoiceIsClick && pointCount == 1 && (System.currentTimeMillis() - VoicePressTime) >= 3000
    }

    fun isClean(): Boolean {
        return EXITIsClick && pointCount == 1 && (System.currentTimeMillis() - EXITPressTime) >= 3000
    }

    /**
     * Returns the largest argument. It starts from 0, so no arguments or only negative ones return
     * 0.
     */
    fun getMaxTime(vararg longArray: Long): Long {
        var maxTime = 0L
        for (l in longArray) {
            if (l > maxTime) {
                maxTime = l
            }
        }
        return maxTime
    }

}
