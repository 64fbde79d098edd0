/*
 * Collects a mobile number and password, checks their trimmed lengths locally, then posts them to
 * the login endpoint through the Volley queue from Config. On a success flag other than "0", it
 * writes the returned mobile, name, email, wallet and status into the "myApp" preferences and
 * opens Result or Home depending on status. A "0" flag shows the server's message in a dialog
 * instead. The views are bound in onCreate before any listener can fire, because the request reads
 * them when Volley asks for its parameters. The register link replaces this screen with Register.
 */
package com.belvaren

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.textfield.TextInputEditText

import org.json.JSONException
import org.json.JSONObject

class Login : AppCompatActivity() {
    /**
     * The "myApp" file is shared with MainActivity, and the keys written in verify are the ones
     * the splash screen reads to decide where to go.
     */
    lateinit var sharedPreferences: SharedPreferences
    lateinit var etMobile: TextInputEditText
    lateinit var etPassword: TextInputEditText
    private lateinit var llProceed: LinearLayout
    private lateinit var tvRegister: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE);
        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
        llProceed = findViewById(R.id.llProceed)
        tvRegister = findViewById(R.id.tvRegister)
        // Mobile needs at least 10 characters, password at least 4
        llProceed.setOnClickListener {
            // Lengths are measured after trimming, so " 987654321 " counts as 9 characters and
            // fails. The password is only checked once the mobile passes, so at most one field
            // shows an error per click.
            if (TextUtils.isEmpty(etMobile.text.toString().trim()) || etMobile.text.toString().trim().length < 10) {
                etMobile.setError("Required Field")
            } else if (TextUtils.isEmpty(etPassword.text.toString().trim()) || etPassword.text.toString().trim().length < 4) {
                etPassword.setError("Required Field")
            } else {
                // Each click that passes both checks queues a separate request.
                verify()
            }
        }
        tvRegister.setOnClickListener {
            val mainIntent = Intent(this, Register::class.java)
            startActivity(mainIntent)
            // Finishing removes Login from the back stack, so Back from Register does not return
            // here.
            finish()
        }
    }

    // Requests an OTP for the entered mobile number and opens the OTP screen
    private fun loginNow() {
        val url: String = Config.OTP_API
        val stringRequest: StringRequest =
            object : StringRequest(
                Method.POST, url,
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        if (jsonObject.getString("success").equals("0", ignoreCase = true)) {
                            val alertDialog = AlertDialog.Builder(this)
                            alertDialog.setTitle("Info!")
                            alertDialog.setMessage(jsonObject.getJSONObject("data").getString("msg"))
                            alertDialog.setPositiveButton(
                                "OK"
                            ) { dialog, which -> dialog.cancel() }
                            alertDialog.show()
                        } else {
                            val json = jsonObject.getJSONObject("data")
                            val intent = Intent(this, Otp::class.java)
                            intent.putExtra("mobile", json.getString("mobile"))
                            intent.putExtra("otp", json.getString("otp"))
                            startActivity(intent)
                            finish()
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
                    params["mobile"] = etMobile.text.toString().trim()
                    return params
                }
            }

        val requestQueue = Config.queue(this)
        requestQueue.add(stringRequest)
    }

    // Logs in with mobile and password, stores the user data and opens the next screen
    private fun verify() {
        val url: String = Config.LOGIN_API
        val stringRequest: StringRequest =
            object : StringRequest(
                Method.POST, url,
                Response.Listener { response ->
                    Log.d("res", response)
                    try {
                        // A non-JSON body or any missing key throws JSONException, which goes to
                        // the catch below and shows a toast instead of navigating.
                        val jsonObject = JSONObject(response)
                        // getString turns a numeric value into text, so both "0" and 0 in the
                        // response take the dialog branch.
                        if (jsonObject.getString("success").equals("0", ignoreCase = true)) {
                            val alertDialog = AlertDialog.Builder(this)
                            alertDialog.setTitle("Info!")
                            // The dialog text comes from data.msg, and a response without it falls
                            // into the catch.
                            alertDialog.setMessage(jsonObject.getJSONObject("data").getString("msg"))
                            alertDialog.setPositiveButton(
                                "OK"
                            ) { dialog, which -> dialog.cancel() }
                            alertDialog.show()
                        } else {
                            val json = jsonObject.getJSONObject("data")

                            // apply updates the in-memory preferences at once, so the status read
                            // just below already sees the value saved here even before the disk
                            // write ends.
                            sharedPreferences.edit()
                                .putString("mobile", json.getString("mobile"))
                                .apply()
                            sharedPreferences.edit()
                                .putString("name", json.getString("name"))
                                .apply()
                            sharedPreferences.edit().putString("email", json.getString("email"))
                                .apply()
                            sharedPreferences.edit()
                                .putString("wallet", json.getString("wallet"))
                                .apply()
                            // The status is kept as text, and the check below compares it with the
                            // string "0", matching the default that MainActivity uses.
                            sharedPreferences.edit()
                                .putString("status", json.getString("status"))
                                .apply()
                            // Status "0" only gets the result screen
                            if (sharedPreferences.getString("status", "0") == "0") {
                                val mainIntent = Intent(this, Result::class.java)
                                startActivity(mainIntent)
                                finish()
                            } else {
                                // Any status other than "0" goes to Home, and finishing means Back
                                // will not reopen the login form.
                                val mainIntent = Intent(this, Home::class.java)
                                startActivity(mainIntent)
                                finish()
                            }
                        }
                    } catch (e: JSONException) {
                        // The prefix "register error" is shown for both parse failures and network
                        // errors, followed by the exception text.
                        Toast.makeText(this, "register error" + e.toString(), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this, "register error" + error.toString(), Toast.LENGTH_LONG)
                        .show()
                }) {
                // The form fields are trimmed the same way as in the click validation, so the
                // server receives exactly the values that passed the length checks.
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["mobile"] = etMobile.text.toString().trim()
                    params["password"] = etPassword.text.toString().trim()
                    return params
                }
            }

        // The response and error listeners run on the main thread, which is why they can show
        // dialogs and start activities directly.
        val requestQueue = Config.queue(this)
        requestQueue.add(stringRequest)
    }
}
