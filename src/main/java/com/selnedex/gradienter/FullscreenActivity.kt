/*
 * Shows a splash layout with a white status bar for two seconds, then opens MainActivity and
 * finishes itself. The delayed task is posted to hideHandler, which onDestroy clears.
 */
package com.selnedex.gradienter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.speech.SpeechRecognizer

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils

class FullscreenActivity : AppCompatActivity() {

    /**
     * Created while the activity is constructed on the main thread, so the delayed task runs on
     * the UI thread.
     */
    private val hideHandler = Handler()
    private var mSpeechRecognizer: SpeechRecognizer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)

        // 设置状态栏为白色
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(android.R.color.white))
        BarUtils.setStatusBarLightMode(this, true)

        hideHandler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            // Removes the splash from the back stack, so Back in MainActivity does not return
            // here.
            finish()
        }, 2000)
    }

    override fun onDestroy() {
        // Leaving within the 2 s drops the pending task, so MainActivity does not open after it.
        hideHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
