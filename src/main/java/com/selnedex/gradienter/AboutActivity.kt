/*
 * Shows the about screen: the toolbar becomes the action bar, and two text views open the policy
 * and user agreement screens when tapped.
 */
package com.selnedex.gradienter

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById<Toolbar>(R.id.mToolbar))

        // The toolbar's navigation icon closes this activity instead of going through the action
        // bar's home handling.
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener {
            finish()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

       val  about_txt1:TextView=findViewById(R.id.about_txt1)
        val  about_txt2 :TextView=findViewById(R.id.about_txt2)
        about_txt1.setOnClickListener{
            startActivity(Intent(this, PolicyActivity::class.java))
        }
        about_txt2.setOnClickListener{
            startActivity(Intent(this, UserAgreementActivity::class.java))
        }
    }
}
