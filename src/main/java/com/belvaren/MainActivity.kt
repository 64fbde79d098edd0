/*
 * Splash screen that waits three seconds, then opens Login when no mobile is stored in "myApp".
 * Otherwise it opens Result or Home by the stored status, the same rule Login applies after
 * verify.
 */
package com.belvaren

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Bound to the main looper so the delayed block runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sharedPreferences = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        // Splash delay, then route by the stored login state
        handler.postDelayed({
            // A missing key returns the "" default, so a user who has never logged in goes to
            // Login.
            val mobile: String = sharedPreferences.getString("mobile", "")!!
            if (mobile.length > 0) {
                // A stored mobile without a status counts as "0" and opens Result.
                if (sharedPreferences.getString("status", "0") == "0") {
                    val mainIntent = Intent(this, Result::class.java)
                    startActivity(mainIntent)
                    finish()
                } else {
                    val mainIntent = Intent(this, Home::class.java)
                    startActivity(mainIntent)
                    finish()
                }
            } else {
                val intent = Intent(this, Login::class.java)
                startActivity(intent)
                finish()
            }
        }, 3000)
    }

    // A splash left before its delay opens nothing
    override fun onDestroy() {
        // Passing null clears every pending callback, including the delayed routing block.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
