/*
 * Verifies a four-digit code that the user types against the code passed in the launching intent,
 * or a newer one fetched by resend. Four single-character boxes are wired through
 * GenericTextWatcher and GenericKeyEvent, each given its next or previous box. On a match, the
 * mobile number is stored in the "myApp" preferences, Home is started and this screen finishes.
 * resend asks OTP_API for a fresh code and replaces otp, so only the latest code received matches.
 */
package com.belvaren

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Checks the code that Login.loginNow had sent to the mobile. The four boxes hand focus on and back
 * through GenericTextWatcher and GenericKeyEvent.
 */
class Otp : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var etOtp1: EditText
    lateinit var etOtp2: EditText
    lateinit var etOtp3: EditText
    lateinit var etOtp4: EditText
    private lateinit var llVerify: LinearLayout
    private lateinit var tvResend: TextView
    var mobile: String? = null
    /**
     * The code to match. It starts as the intent extra and is overwritten by each successful
     * resend.
     */
    var otp: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        mobile = intent.getStringExtra("mobile")
        otp = intent.getStringExtra("otp")
        etOtp1 = findViewById(R.id.etOtp1)
        etOtp2 = findViewById(R.id.etOtp2)
        etOtp3 = findViewById(R.id.etOtp3)
        etOtp4 = findViewById(R.id.etOtp4)
        llVerify = findViewById(R.id.llVerify)
        tvResend = findViewById(R.id.tvResend)
        findViewById<TextView>(R.id.tvMobile).text = "Enter the code sent to $mobile"

        // Each watcher gets its own box and the one after it. The last box has none after it.
        etOtp1.addTextChangedListener(GenericTextWatcher(etOtp1, etOtp2))
        etOtp2.addTextChangedListener(GenericTextWatcher(etOtp2, etOtp3))
        etOtp3.addTextChangedListener(GenericTextWatcher(etOtp3, etOtp4))
        etOtp4.addTextChangedListener(GenericTextWatcher(etOtp4, null))
        // Each key listener gets its own box and the one before it. The first box has none before
        // it.
        etOtp1.setOnKeyListener(GenericKeyEvent(etOtp1, null))
        etOtp2.setOnKeyListener(GenericKeyEvent(etOtp2, etOtp1))
        etOtp3.setOnKeyListener(GenericKeyEvent(etOtp3, etOtp2))
        etOtp4.setOnKeyListener(GenericKeyEvent(etOtp4, etOtp3))

        llVerify.setOnClickListener {
            // Concatenates the four boxes in order. An empty box adds nothing, so a result shorter
            // than four characters means at least one box was left blank.
            val code = etOtp1.text.toString() + etOtp2.text + etOtp3.text + etOtp4.text
            // The length check rejects partly filled input. A null otp never equals the typed
            // code, so nothing is accepted until a code is known.
            if (code.length < 4 || code != otp) {
                etOtp4.setError("Invalid OTP")
            } else {
                // The mobile number is stored before Home starts, and it is what the other screens
                // post as phone_number.
                sharedPreferences.edit().putString("mobile", mobile).apply()
                val intent = Intent(this, Home::class.java)
                startActivity(intent)
                // finish removes this screen, so pressing back from Home does not return to code
                // entry.
                finish()
            }
        }
        tvResend.setOnClickListener {
            resend()
        }
    }

    // Asks the server for a new code and keeps it for the check
    private fun resend() {
        val stringRequest: StringRequest =
            object : StringRequest(
                Method.POST, Config.OTP_API,
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        // A success of "0", in any letter case, is a refusal whose message sits
                        // under data.msg. Any other value is taken as sent, and the new code is
                        // read from data.otp.
                        if (jsonObject.getString("success").equals("0", ignoreCase = true)) {
                            val alertDialog = AlertDialog.Builder(this)
                            alertDialog.setTitle("Info!")
                            alertDialog.setMessage(jsonObject.getJSONObject("data").getString("msg"))
                            alertDialog.setPositiveButton("OK") { dialog, which -> dialog.cancel() }
                            alertDialog.show()
                        } else {
                            otp = jsonObject.getJSONObject("data").getString("otp")
                            Toast.makeText(this, "OTP sent", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
                }) {
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // A null mobile is sent as the text null.
                    params["mobile"] = mobile.toString()
                    return params
                }
            }
        Config.queue(this).add(stringRequest)
    }
}
