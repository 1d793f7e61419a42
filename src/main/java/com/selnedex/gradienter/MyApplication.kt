/*
 * Runs once at process start to set up preferences, keep the application context in the companion,
 * and give the device a persistent three-byte id. The id is read from private preferences,
 * generated and committed on first run as three space-separated numbers, then parsed into the
 * companion's ids array for the rest of the app.
 */
package com.selnedex.gradienter

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.selnedex.gradienter.util.SharePreferencesUtil

class MyApplication : Application() {
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        SharePreferencesUtil.init(this)
        context = this
        // Only this app can read the stored id.
        sharedPreferences = getSharedPreferences("RandomBlueID", Context.MODE_PRIVATE)
        var ids = sharedPreferences.getString("RandomBlueID", "")
        if (ids == "") {
            ids = randomBlueId()
            val editor = sharedPreferences.edit()
            editor.putString("RandomBlueID", ids)
            editor.commit()
        }
        MyApplication.ids = strToByte(ids)
    }

    fun randomBlueId(): String{
        var blueId = ""
        for (i in 1..3) {
            // Each part is 0 to 254, because Math.random() stays below 1 before the scale and
            // truncation.
            blueId += (Math.random() * 255).toInt().toString() + " "
        }
        return blueId
    }

    // 将以空格分隔的数字串转换为三字节ID
    fun strToByte(byteStr: String?): ByteArray {
        val idByte = ByteArray(3)
        if (byteStr != null) {
            byteStr.split(" ").forEachIndexed { index, s ->
                if (s != "") {
                    // Values above 127 wrap to negative bytes, e.g. "200" becomes -56; the
                    // trailing space leaves an empty fourth piece that the check skips.
                    idByte[index] = s.toInt().toByte()
                }
            }
        }
        return idByte
    }

    companion object {
        var context: Context? = null
        var isDebug = false
        val isAPlan = true
        var ids = ByteArray(3)
    }
}
