package com.selnedex.gradienter.util

import android.content.Context
import android.content.SharedPreferences

/** The app's flags, kept in its own SharedPreferences; init runs once in MyApplication. */
object SharePreferencesUtil {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
