/*
 * Shows the name and mobile number saved in the "myApp" preferences in editable fields and sends
 * changes to the profile endpoint. onCreate fills the fields and wires the buttons. A click with a
 * valid name calls update, which posts both trimmed values through the queue from Config. The
 * reply's msg is shown as a toast, and the name is written back to the preferences unless the
 * server reports a refusal.
 */
package com.belvaren

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

class Profile : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    private lateinit var etName: EditText
    private lateinit var etMobile: EditText
    private lateinit var btnUpdate: AppCompatButton
    lateinit var ivBack: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Register writes to the same preferences file, so the name and mobile keys read below are
        // the ones saved at registration.
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)

        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener(View.OnClickListener {
            finish()
        })

        etName = findViewById(R.id.etName)
        etMobile = findViewById(R.id.etMobile)
        btnUpdate = findViewById(R.id.btnUpdate)

        etName.setText(sharedPreferences.getString("name", "").toString())
        etMobile.setText(sharedPreferences.getString("mobile", "").toString())

        btnUpdate.setOnClickListener {
            // The trimmed name must have at least two characters. For example, "  A " trims to "A"
            // and is rejected with an error on the field, and no request is sent. The mobile field
            // is not checked here.
            if (!TextUtils.isEmpty(etName.text.toString().trim()) && etName.text.toString().trim().length >= 2) {
                update()
            } else {
                etName.setError("Required Field")
            }
        }
    }

    private fun update() {
        val url = Config.PROFILE_API
        val responseListener = Response.Listener<String> { response ->

            try {
                // If the reply is not JSON or has no msg, a JSONException is thrown and lands in
                // the catch below, which shows the exception text.
                val obj = JSONObject(response)
                Toast.makeText(
                    this,
                    obj.getString("msg"),
                    Toast.LENGTH_SHORT
                ).show()
                // The name is kept only when the server did not refuse it
                if (obj.optString("success") != "0") {
                    // optString gives an empty string when success is absent, which still counts
                    // as not refused, so the name is saved in that case too.
                    sharedPreferences.edit().putString("name", etName.text.toString().trim()).apply()
                }
            } catch (e: JSONException) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }
        val errorListener = Response.ErrorListener { error ->
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
        }
        var postRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params.put("mobile", etMobile.text.toString().trim())
                    params.put("name", etName.text.toString().trim())
                    return params
                }
            }
        var queue: RequestQueue = Config.queue(this)
        queue.add(postRequest)

    }
}
