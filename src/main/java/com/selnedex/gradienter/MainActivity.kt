/*
 * Runs the main control screen of a level-style Bluetooth remote. Button touches go through one
 * shared touch listener, which passes press and release of each BUTTON to a TaskThreadManager.
 * Left and right long presses start background loops that post InstansityValueEvent on EventBus;
 * the main-thread subscriber moves a CustomIntansityView, and its listener writes the value into
 * TaskThreadManager.intensity. Other EventBus events set the task type, status label, debug
 * marker, exit and Bluetooth prompts. MyApplication.isAPlan picks which layout views are used,
 * isPlayed keeps the buzzer to one beep per gesture, and onCreate must register EventBus and
 * prepare the player before any handler can fire.
 */
package com.selnedex.gradienter

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.jalleno.bluetooth_light.util.Util

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.selnedex.gradienter.BluetoothUtil.BleManager
import com.selnedex.gradienter.TaskThread.TaskThreadManager
import com.selnedex.gradienter.util.DataUtil
import com.selnedex.gradienter.util.ListenerUtil
import com.selnedex.gradienter.util.PrivacyPolicyAlertDialog
import com.selnedex.gradienter.util.SharePreferencesUtil
import com.iflytek.cloud.SpeechRecognizer
import com.permissionx.guolindev.PermissionX

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {
    /**
     * Time of the first back press, used by onBackPressed; the reset thread puts it back to 0.
     */
    var firstPressTime = 0L
    var canListener = false
    var canShowListener = false
    private var tv: TextView? = null
    private var close: ImageView? = null
    private var dialog: AlertDialog? = null
    private lateinit var mContext: Context
    private lateinit var threadManager: TaskThreadManager
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * ACTION_DOWN times of the left (V) and right (H) buttons; an ACTION_UP under 800 ms later
     * counts as a short press.
     */
    var vPressTime = 0L
    var hPressTime = 0L
    private var listenerUtil: ListenerUtil? = null
    /**
     * Last intensity reported by the view, so a repeated value is dropped before it reaches
     * TaskThreadManager.
     */
    private var lastValue = 0

    companion object {
        private const val REQUEST_CODE = 1001
        /**
         * Kept in the companion so every instance and the repeat threads share it; long clicks set
         * it, and ACTION_UP on exit, on/off, left and right clears it, which ends the repeat
         * loops.
         */
        var isLongPress = false

    }

    private var speechRecognizer: SpeechRecognizer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bluetooth is initialised with the application context before the layout, and again in
        // onActivityResult once the user enables it.
        BleManager.Init(applicationContext)

        mContext = this;
        setContentView(R.layout.activity_maina)
        // 设置状态栏为白色，文字为黑色
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(android.R.color.white))
        BarUtils.setStatusBarLightMode(this, true)
        EventBus.getDefault().register(this)
        // Without the A plan the voice label is shown struck through in red.
        if (!MyApplication.isAPlan) {
            findViewById<TextView>(R.id.voiceTv).getPaint().flags = Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.voiceTv).setTextColor(Color.RED)
            findViewById<TextView>(R.id.voiceTv).invalidate()
        }
        if (MyApplication.isAPlan) {
            // post defers sizing until after layout, because content_layout.width is 0 before
            // then; a width of 1000 px gives an 800 x 800 circle pinned to the top and both sides.
            findViewById<ConstraintLayout>(R.id.content_layout).post {
                val params =
                    findViewById<ConstraintLayout>(R.id.cneterCir).layoutParams as ConstraintLayout.LayoutParams
                params.height = (findViewById<ConstraintLayout>(R.id.content_layout).width * 0.8f).toInt()
                params.width = (findViewById<ConstraintLayout>(R.id.content_layout).width * 0.8f).toInt()
                params.topToTop = findViewById<ConstraintLayout>(R.id.content_layout).id
                params.leftToLeft = findViewById<ConstraintLayout>(R.id.content_layout).id
                params.rightToRight = findViewById<ConstraintLayout>(R.id.content_layout).id
                findViewById<ConstraintLayout>(R.id.cneterCir).layoutParams = params
                findViewById<ConstraintLayout>(R.id.cneterCir).invalidate()
                Util.loge("${findViewById<ConstraintLayout>(R.id.cneterCir).height}")
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions()
        }

        // threadManager is lateinit and the touch listener calls it on the first touch, so it must
        // exist before the listeners below are attached.
        startTaskThread()

        //音量控制,初始化定义
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // mediaPlayer must be prepared here before any handler calls playBuzzer.
        initMedia()


        findViewById<ImageButton>(R.id.right_btn).setOnTouchListener(onTouchListener)
        findViewById<ImageButton>(R.id.left_btn).setOnTouchListener(onTouchListener)
        findViewById<ImageButton>(R.id.bottom_btn).setOnTouchListener(onTouchListener)
        findViewById<ImageButton>(R.id.btn_voice).setOnTouchListener(onTouchListener)
        findViewById<ImageButton>(R.id.btn_on_off).setOnTouchListener(onTouchListener)
        findViewById<ImageButton>(R.id.btn_exit).setOnTouchListener(onTouchListener)
        findViewById<ImageButton>(R.id.btn_feedback).setOnClickListener {
            val intent = Intent(this, FeedBackActivity::class.java)
            startActivity(intent)
        }
        if (MyApplication.isAPlan) {

            // A synthetic press at x 500, y 50 is fed straight to the intensity view before its
            // change listener is attached, so the listener below never sees this event.
            val event = MotionEvent.obtain(
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                MotionEvent.ACTION_DOWN,
                500f,  //x point
                50f,
                0
            )
            findViewById<CustomIntansityView>(R.id.intansityValue).onTouchEvent(event)
            findViewById<CustomIntansityView>(R.id.intansityValue).setOnValueChangeListener(object :
                CustomIntansityView.Companion.OnValueChangeListener {
                override fun onChange(value: Int) {
                    // Only a changed value is stored and copied into the shared intensity.
                    if (lastValue == value)
                        return
                    lastValue = value
                    TaskThreadManager.intensity = value
                }
            })
        }


        // Returning false leaves the long click unconsumed. The loop posts an increase every 100
        // ms while the button is held and TaskThreadManager.pointCount is 1, so a one-second hold
        // gives about ten steps; it stops as soon as either condition fails.
        findViewById<ImageButton>(R.id.right_btn).setOnLongClickListener {
            // ACTION_DOWN cleared isPlayed, so this beeps once and the playBuzzer on release is
            // then skipped.
            playBuzzer()
            isLongPress = true
            thread {
                while (isLongPress) {
                    // 判断长按条件是否满足
                    if (TaskThreadManager.pointCount == 1) {
                        EventBus.getDefault().post(InstansityValueEvent(true))
                    } else {
                        break;
                    }
                    // 添加延时，控制循环执行间隔
                    Thread.sleep(100)


                }
            }
            return@setOnLongClickListener false
        }
        // Same repeat loop as the right button, posting decreases instead.
        findViewById<ImageButton>(R.id.left_btn).setOnLongClickListener {
            playBuzzer()
            isLongPress = true
            thread {
                while (isLongPress) {
                    // 判断长按条件是否满足
                    if (TaskThreadManager.pointCount == 1) {  //长按进行连发
                        EventBus.getDefault().post(InstansityValueEvent(false))
                    } else {
                        break;
                    }
                    // 添加延时，控制循环执行间隔
                    Thread.sleep(100)


                }
            }
            isPlayed = true
            return@setOnLongClickListener false
        }
        // The bottom and on/off long clicks only beep; they start no repeat loop.
        findViewById<ImageButton>(R.id.bottom_btn).setOnLongClickListener {
            playBuzzer()
            return@setOnLongClickListener false
        }
        findViewById<ImageButton>(R.id.btn_on_off).setOnLongClickListener {
            playBuzzer()
            return@setOnLongClickListener false
        }

        // The flag is stored before the dialog is shown, so the policy appears only on the first
        // launch even if the dialog is never confirmed.
        if (!SharePreferencesUtil.getBoolean("isPrivacy")) {
            SharePreferencesUtil.putBoolean("isPrivacy", true)
            showMyPrivacyPolicy()
        }
    }

    private fun showMyPrivacyPolicy() {
        PrivacyPolicyAlertDialog(this).show()
    }

    /**
     * Asks for permissions twice: first the platform request, then PermissionX for storage and
     * audio with explain and settings dialogs. Only when all are granted does it show the hint
     * dialog and start listening, creating ListenerUtil once and reusing it on later calls;
     * otherwise the denied list is shown in a toast.
     */
    private fun startListener() {
        //检查麦克风权限
        requestPermissions()

        PermissionX.init(this)
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList, "核心功能需要一些权限哦",
                    "好的",
                    "取消"
                )

            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "需要在设置中允许这些权限 $deniedList",
                    "好的",
                    "取消"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    dialogShow()
                    if (listenerUtil != null) {
                        listenerUtil?.startListener()
                    } else {
                        listenerUtil = ListenerUtil(mContext)
                        listenerUtil?.startListener()
                    }
                } else {
                    Toast.makeText(this, "需要允许这些权限: $deniedList", Toast.LENGTH_LONG).show()
                }
            }
    }

    /**
     * The dialog is built lazily on the first call and reused. It cannot be cancelled, so only the
     * close icon dismisses it; y is moved 150 px up and the background made transparent so only
     * the inflated layout shows.
     */
    fun dialogShow() {
        if (dialog == null) {
            // 创建对话框
            val dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null, false)
            tv = dialogLayout.findViewById<TextView>(R.id.tvContent)
            close = dialogLayout.findViewById<ImageView>(R.id.close)
            close?.setOnClickListener {
                dialog?.dismiss()
            }
            dialog = AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setCancelable(false)
                .create()

            // 调整对话框尺寸
            val window: Window? = dialog!!.window
            window?.let {
                window.attributes.y = -150
                window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
                window.setBackgroundDrawableResource(android.R.color.transparent)

            }
        }
        // The hint text is reset on each show and tells the user they can say "vertical" or
        // "horizontal".
        tv?.setText("你可以这样说：\n“垂直”\n“水平”")
        dialog?.show()

    }

    /**
     * Shows the status label of the active layout, statusHVA for the A plan or statusHV otherwise,
     * and writes "水平" (horizontal) for true and "垂直" (vertical) for false; StatusEvent hides it
     * again.
     */
    fun changeStatus(isHorizontal: Boolean) {
        if (MyApplication.isAPlan) {
            findViewById<TextView>(R.id.statusHVA).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.statusHV).visibility = View.VISIBLE
        }

        if (isHorizontal) {
            if (MyApplication.isAPlan) {
                findViewById<TextView>(R.id.statusHVA).setText("水平")
            } else {
                findViewById<TextView>(R.id.statusHV).setText("水平")
            }
        } else {
            if (MyApplication.isAPlan) {
                findViewById<TextView>(R.id.statusHVA).setText("垂直")
            } else {
                findViewById<TextView>(R.id.statusHV).setText("垂直")
            }
        }
    }

    /**
     * Dispatches by comparing v with each button looked up by id. Every ACTION_DOWN clears
     * isPlayed so each gesture may beep once. Returning false lets the button's own handling run,
     * which is what lets the long-click handlers fire.
     */
    var onTouchListener = View.OnTouchListener { v, event ->
        if (event.action==MotionEvent.ACTION_DOWN){
            isPlayed = false
        }
        if (v == findViewById<View>(R.id.btn_exit)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    threadManager.onPress(TaskThreadManager.Companion.BUTTON.EXIT)
                }

                MotionEvent.ACTION_UP -> {
                    playBuzzer()
                    isLongPress = false
                    threadManager.onUp(TaskThreadManager.Companion.BUTTON.EXIT)
                }
            }
        } else if (v == findViewById<View>(R.id.btn_on_off)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    threadManager.onPress(TaskThreadManager.Companion.BUTTON.ONOFF)
                }

                MotionEvent.ACTION_UP -> {
                    playBuzzer()
                    isLongPress = false
                    threadManager.onUp(TaskThreadManager.Companion.BUTTON.ONOFF)

                }
            }
        } else if (v == findViewById<View>(R.id.btn_voice)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The voice button opens AboutActivity on press, not on release.
                    startActivity(Intent(this, AboutActivity::class.java))
                }
            }
        } else if (v == findViewById<View>(R.id.left_btn)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    vPressTime = System.currentTimeMillis()
                    threadManager.onPress(TaskThreadManager.Companion.BUTTON.V)
                }

                MotionEvent.ACTION_UP -> {
                    // Left is V: pressed at 1000 ms and released at 1500 ms gives 500 < 800, so
                    // the label switches to vertical.
                    if (System.currentTimeMillis() - vPressTime < 800) {
                        changeStatus(false)
                    }
                    playBuzzer()
                    isLongPress = false
                    threadManager.onUp(TaskThreadManager.Companion.BUTTON.V)

                }
            }
        } else if (v == findViewById<View>(R.id.right_btn)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    hPressTime = System.currentTimeMillis()
                    threadManager.onPress(TaskThreadManager.Companion.BUTTON.H)
                }

                MotionEvent.ACTION_UP -> {
                    // Right is H: a release within 800 ms of the press switches the label to
                    // horizontal.
                    if (System.currentTimeMillis() - hPressTime < 800) {
                        changeStatus(true)
                    }
                    playBuzzer()
                    isLongPress = false
                    threadManager.onUp(TaskThreadManager.Companion.BUTTON.H)
                }
            }
        } else if (v == findViewById<View>(R.id.bottom_btn)) {
            // The bottom button does not clear isLongPress on release.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    threadManager.onPress(TaskThreadManager.Companion.BUTTON.OUT)
                }
                MotionEvent.ACTION_UP -> {
                    playBuzzer()
                    threadManager.onUp(TaskThreadManager.Companion.BUTTON.OUT)
                }
            }
        }
        return@OnTouchListener false
    }

    /**
     * Asks for the listed permissions only when write-storage is not yet granted, with request
     * code 0x0010; any exception is printed and ignored.
     */
    private fun requestPermissions() {
        try {
            //Android 6.0申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.LOCATION_HARDWARE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_CONTACTS
                        ),
                        0x0010
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Plays the raw buzzer resource through its offset and length in the package file, so the
     * descriptor can be closed once the data source is set. prepare is synchronous, so later start
     * calls play at once at half volume.
     */
    private fun initMedia() {
        //定义多媒体对象
        mediaPlayer = MediaPlayer()
        val assetFileDescriptor = resources.openRawResourceFd(R.raw.buzzer)
        mediaPlayer.setDataSource(
            assetFileDescriptor.fileDescriptor,
            assetFileDescriptor.startOffset, assetFileDescriptor.length)
        assetFileDescriptor.close();
        mediaPlayer.setVolume(0.5f, 0.5f);
        mediaPlayer.prepare();
    }

    /**
     * Beep gate: playBuzzer plays only while this is false and then sets it to true. It starts
     * true, so nothing plays until a touch or event clears it.
     */
    var isPlayed = true
    fun playBuzzer() {
        Util.loge("Buzzer")
        if (!isPlayed){
            mediaPlayer.start()
            isPlayed = true
        }

    }

    /**
     * Both branches differ only in FUN.H versus FUN.V. Each clears isPlayed to force a beep, marks
     * the shared task as running and calls randomTaskID for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HVChange(messHVEvent: HVEvent) {
        if (messHVEvent.isHorizontal) {
            changeStatus(messHVEvent.isHorizontal)
            isPlayed = false
            playBuzzer()
            TaskThreadManager.task.taskType = DataUtil.FUN.H
            TaskThreadManager.task.hasTaskRunning = true
            TaskThreadManager.randomTaskID()
        } else {
            changeStatus(messHVEvent.isHorizontal)
            isPlayed = false
            playBuzzer()
            TaskThreadManager.task.taskType = DataUtil.FUN.V
            TaskThreadManager.task.hasTaskRunning = true
            TaskThreadManager.randomTaskID()
        }
    }

    /**
     * Runs on the main thread, so the repeat loops' posts change the view safely; without the A
     * plan the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIntansityChange(message: InstansityValueEvent) {
        if (message.isAdd) {
            if (MyApplication.isAPlan) {
                findViewById<CustomIntansityView>(R.id.intansityValue).addValue()
            }
        } else {
            if (MyApplication.isAPlan) {
                findViewById<CustomIntansityView>(R.id.intansityValue).subValue()
            }
        }
    }

    /**
     * The toast ("Bluetooth is off, please allow enabling it") always appears, but the system
     * enable request opens only when the task type is not INTENSITY and Bluetooth is off; the
     * answer comes back under REQUEST_CODE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleisDisable(message: BleEvent) {
        Util.toast("蓝牙未开启，请允许开启蓝牙")
        if (TaskThreadManager.task.taskType != DataUtil.FUN.INTENSITY && !BleManager.isBlueEnable())
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE);
    }

    /**
     * Any ExitEvent closes this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun EXIT(message: ExitEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideEvent(message: StatusEvent) {
        if (MyApplication.isAPlan) {
            findViewById<TextView>(R.id.statusHVA).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.statusHV).visibility = View.GONE
        }
    }

    /**
     * Toggles the debug marker from isDebug and shows a separate toast for each of isAudit and
     * isClean, so both can appear together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: EventBean) {
        canShowListener = false
        if (message.isDebug) {
            findViewById<TextView>(R.id.debugModeTV).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.debugModeTV).visibility = View.GONE
        }
        if (message.isAudit) Util.toast("对码")
        if (message.isClean) Util.toast("清码")
    }

    private fun startTaskThread() {
        threadManager = TaskThreadManager()
    }


    /**
     * BleManager is released, EventBus unregistered and the buzzer's player released before
     * super.onDestroy, so that no further events reach this activity.
     */
    override fun onDestroy() {
        BleManager.onDestroy()
        EventBus.getDefault().unregister(this);
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Opens the system request to turn Bluetooth on only when BleManager reports it disabled; the
     * result is handled in onActivityResult.
     */
    private fun initBlue() {
        if (!BleManager.isEnable()) {
            //请求开启 Bluetooth
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE);
        }
    }

    private fun checkPermissions() {
        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
    }

    /**
     * Acts only on REQUEST_CODE with RESULT_OK, then initialises BleManager again if Bluetooth is
     * now on; failures are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("test", "abc:absfdsfs")
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                Log.e("test", "abc:absfdsfs:" + BleManager.isBlueEnable())
                if (BleManager.isBlueEnable()) {

                    BleManager.Init(applicationContext)
                }
            } catch (e: java.lang.Exception) {
                Log.e("test", "abc:" + e.toString())
            }
        }
    }

    /**
     * Double-back exit: the first press shows "press again to exit" and a thread resets the state
     * after 2100 ms. A second press at 1500 ms finishes, since 1500 < 2000. A second press at 2050
     * ms does nothing, because the 2000 ms window has closed while isFirst stays false until 2100
     * ms.
     */
    var isFirst = true
    override fun onBackPressed() {
        if (isFirst) {
            Util.toast("再按一次退出APP")
            isFirst = false
            firstPressTime = System.currentTimeMillis()
            thread {
                Thread.sleep(2100)
                isFirst = true
                firstPressTime = 0L
            }
        } else {
            if (System.currentTimeMillis() - firstPressTime < 2000) {
                finish()
            }
        }
    }


}
