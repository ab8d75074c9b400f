/*
 * Hosts the dashboard navigation graph and applies the stored light or dark theme. lastActiveTime
 * is set on create and on every pause, and each resume compares it with the current time. When
 * more than five minutes have passed, it navigates to the login fragment.
 */
package com.renrinix.passwordsecure.interaction

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.NavHostFragment
import app.storage.PasswordSettings

class DashboardActivity : AppCompatActivity() {
    private var lastActiveTime: Long = 0
    // back to the login screen after five minutes away
    private val timeoutMillis = 1000 * 60 * 5

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes null instead of savedInstanceState, so the superclass restores no saved fragment
        // state after recreation.
        super.onCreate(null)
        setContentView(R.layout.activity_dashboard)
        AppCompatDelegate.setDefaultNightMode(
            if (PasswordSettings.getInstance(this).isLightTheme) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
        )
        lastActiveTime = System.currentTimeMillis()

    }

    override fun onPause() {
        super.onPause()
        lastActiveTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Strictly greater than: a pause at t followed by a resume at t+300001 ms navigates, while
        // a resume at exactly t+300000 does not.
        if (System.currentTimeMillis() - lastActiveTime > timeoutMillis) {
            // Reset before navigating, so a resume that follows soon after does not trigger the
            // redirect again.
            lastActiveTime = System.currentTimeMillis()
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host)
            val navController = (navHostFragment as NavHostFragment).navController
            navController.navigate(R.id.loginSignupFragment)
        }

    }
}
