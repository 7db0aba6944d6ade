/*
 * Confirmation screen for stopping the background service: OK stops it, records it as not running
 * in preferences and closes, while Cancel only closes. Both buttons call
 * overridePendingTransition(0, 0), which turns off the exit animation.
 */
package com.jalletra.dirvercontacts

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.stopMyService

class DialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)
        supportActionBar?.hide()
        findViewById<TextView>(R.id.ok).setOnClickListener {
            stopMyService()
            // Stored so that later reads of SERVICES_STATE_RUNING see the stopped state.
            saveToSharedPreference(SERVICES_STATE_RUNING, false)
            finish()
            overridePendingTransition(0, 0)
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }
    }

}
