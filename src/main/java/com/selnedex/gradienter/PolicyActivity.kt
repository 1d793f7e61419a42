/*
 * Shows the policy layout with its toolbar as action bar and a white status bar with dark icons.
 * It also adds an up arrow whose tap simply finishes the activity.
 */
package com.selnedex.gradienter

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils

class PolicyActivity : AppCompatActivity() {
    private var mToolbar: Toolbar?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        mToolbar = findViewById(R.id.mToolbar)
        setSupportActionBar(mToolbar)
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(android.R.color.white))
        BarUtils.setStatusBarLightMode(this, true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(android.R.color.white))
        BarUtils.setStatusBarLightMode(this, true)

        // Set after setSupportActionBar so this listener handles the up arrow.
        mToolbar?.setNavigationOnClickListener {
            finish()
        }
    }
}
