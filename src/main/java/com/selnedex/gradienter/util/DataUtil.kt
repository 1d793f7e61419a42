package com.selnedex.gradienter.util

import com.selnedex.gradienter.MyApplication
import com.selnedex.gradienter.TaskThread.TaskThreadManager

object DataUtil {
    /** The level's functions; the ordinal is the function byte that is advertised. */
    enum class FUN { H, V, ONOFF, OUT_SHORT, OUT_LONG, INTENSITY, DEBUG, AUDIT, CLEAN }

    /**
     * Manufacturer data of one command: the remote's 3-byte id, the task id, the function and its
     * value (0 where the command has none).
     */
    fun getDataStruct(function: FUN, value: Int): ByteArray =
        MyApplication.ids + byteArrayOf(TaskThreadManager.newTaskId, function.ordinal.toByte(), value.toByte())
}
