package com.qualatro.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.viewpager2.widget.ViewPager2

import com.qualatro.R
import com.qualatro.adapters.WizardViewPagerAdapter

/**
 * First screen for a user with no stored token: the wizard pages, then sign in.
 */
class Intro : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro)
        // The adapter is built with no data.
        findViewById<ViewPager2>(R.id.intro_pager).adapter = WizardViewPagerAdapter()
        findViewById<Button>(R.id.intro_login).setOnClickListener {
            // Intro is not finished, so Back from Login returns to the wizard.
            startActivity(Intent(this, Login::class.java))
        }
    }
}
