/*
 * Wraps Android toasts and logging; toasts use the application context held by MyApplication, and
 * every log level writes under one shared tag.
 */
package cn.jalleno.bluetooth_light.util

import android.util.Log
import android.widget.Toast
import com.selnedex.gradienter.MyApplication

object Util {
  fun toast(msg: String) {
    Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show()
  }

  fun loge(msg: String) {
    Log.e("Util loge", msg)
  }


  fun logi(msg: String) {
    Log.i("Util loge", msg)
  }

  fun logv(msg: String) {
    Log.v("Util loge", msg)
  }

  fun logd(msg: String) {
    Log.d("Util loge", msg)
  }
  fun logw(msg: String) {
    Log.w("Util loge", msg)
  }
}
