/*
 * Collects a name, mobile number and password, checks their lengths and posts them to the
 * registration endpoint. A click on the proceed layout runs the checks in onCreate and then calls
 * verify, which sends the trimmed values as form parameters through the queue from Config. On
 * success the returned user record is copied into the "myApp" preferences that Profile also reads,
 * and the activity moves to Result or Home depending on the stored status. On a refusal the
 * server's message appears in a dialog instead.
 */
package com.belvaren

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.textfield.TextInputEditText

import org.json.JSONException
import org.json.JSONObject

class Register : AppCompatActivity() {
    private lateinit var llProceed: LinearLayout
    lateinit var etName: TextInputEditText
    lateinit var etMobile: TextInputEditText
    lateinit var etPassword: TextInputEditText
    lateinit var sharedPreferences: SharedPreferences
    lateinit var tvLogin: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
        etName = findViewById(R.id.etName)
        llProceed = findViewById(R.id.llProceed)
        tvLogin = findViewById(R.id.tvLogin)

        llProceed.setOnClickListener {
            // The checks run on name, then mobile, then password, and only the first failing field
            // gets an error. For example, a one-letter name with an empty password marks only the
            // name. The minimum trimmed lengths are 2, 10 and 4.
            if (!TextUtils.isEmpty(etName.text.toString().trim()) && etName.text.toString().trim().length >= 2) {
                if (!TextUtils.isEmpty(etMobile.text.toString().trim()) && etMobile.text.toString().trim().length >= 10) {
                    if (!TextUtils.isEmpty(etPassword.text.toString().trim()) && etPassword.text.toString().trim().length >= 4) {
                        verify()
                    } else {
                        etPassword.setError("Required Field")
                    }
                } else {
                    etMobile.setError("Required Field")
                }
            } else {
                etName.setError("Required Field")
            }
        }

        // Opens Login and finishes this screen, so Back does not return here.
        tvLogin.setOnClickListener(View.OnClickListener {
            val mainIntent = Intent(this, Login::class.java)
            startActivity(mainIntent)
            finish()
        })
    }

    private fun verify() {
        val url = Config.REGISTER_API
        val responseListener = Response.Listener<String> { response ->
            Log.d("res", response)
            try {
                val obj = JSONObject(response)
                // A success value of "0" in any letter case means a refusal, and any other value
                // is treated as a created account. A missing success key throws, and the catch
                // only logs the trace.
                if (obj.getString("success").equals("0", ignoreCase = true)) {
                    val data = obj.getJSONObject("data")
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle("Info!")
                    alertDialog.setMessage(data.getString("msg"))
                    alertDialog.setPositiveButton("OK",
                        DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
                    alertDialog.show()

                } else {
                    // Every key must be present in data. Otherwise getString throws partway
                    // through, the keys before it stay saved and no navigation happens.
                    val data = obj.getJSONObject("data")
                    sharedPreferences.edit().putString("mobile", data.getString("mobile")).apply()
                    sharedPreferences.edit().putString("name", data.getString("name")).apply()
                    sharedPreferences.edit().putString("email", data.getString("email")).apply()
                    sharedPreferences.edit().putString("wallet", data.getString("wallet")).apply()
                    sharedPreferences.edit().putString("status", data.getString("status")).apply()
                    // This reads back the status just stored, because apply updates the in-memory
                    // preferences before it writes to disk. A status of "0" goes to Result and any
                    // other value goes to Home.
                    if (sharedPreferences.getString("status", "0") == "0") {
                        val mainIntent = Intent(this, Result::class.java)
                        startActivity(mainIntent)
                        finish()
                    } else {
                        val mainIntent = Intent(this, Home::class.java)
                        startActivity(mainIntent)
                        finish()
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Network or server errors from Volley are shown as a long toast, and the form stays
        // filled so the user can try again.
        val errorListener = Response.ErrorListener { error ->
            Toast.makeText(this, "register error" + error.toString(), Toast.LENGTH_LONG).show()
        }
        var postRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params.put("name", etName.text.toString().trim())
                    params.put("mobile", etMobile.text.toString().trim())
                    params.put("password", etPassword.text.toString().trim())
                    return params
                }
            }
        var queue: RequestQueue = Config.queue(this)
        queue.add(postRequest)
    }
}
