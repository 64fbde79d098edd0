/*
 * Shows a withdrawal form, checks the wallet balance on a server, and then sends the withdrawal
 * only if the balance covers it. A tap on the button validates the two fields, fills amountValue
 * and remarkValue, turns the button off and calls getWallet. getWallet's response either calls
 * sendRequest or ends the flow. Both requests post the phone number stored under "mobile" in the
 * "myApp" preferences. Every path that finishes without a new request turns the button back on.
 */
package com.belvaren

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class Withdraw : AppCompatActivity() {
    private var btnWithdraw: Button? = null
    var amount: EditText? = null
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Trimmed amount text captured at tap time, so the balance check and the withdrawal request
     * use the same value.
     */
    var amountValue: String = ""
    /**
     * Built at tap time as "Other (" + second field + ")", for example "Other (abc)", and posted
     * as the remark.
     */
    var remarkValue: String = ""
    private lateinit var paymentApp: String
    private lateinit var mobi : EditText
    lateinit var ivBack: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        // The same preferences supply "mobile" for both requests and receive the fetched "wallet"
        // balance.
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        amount = findViewById(R.id.amount)
        btnWithdraw = findViewById(R.id.btnWithdraw)
        mobi = findViewById(R.id.mobi)
        ivBack = findViewById(R.id.ivBack)


        ivBack.setOnClickListener {
            finish()
        }

        btnWithdraw!!.setOnClickListener {
            // The predicate trim drops every leading and trailing character at or below a space,
            // control characters included.
            amountValue = amount!!.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(amountValue)) {
                amount!!.error = "Amount is Required."
                return@setOnClickListener
            } else if (TextUtils.isEmpty(mobi.text.toString().trim())) {
                mobi.error = "This field is required is Required."
                return@setOnClickListener
            }else {
                // paymentApp is always "Other" on this path, so only the second field's text
                // varies the remark.
                paymentApp = "Other"
                remarkValue = paymentApp + " (" + mobi.text + ")"
            }
            when {
                TextUtils.isEmpty(remarkValue) -> {
                    val alertDialog = AlertDialog.Builder(this@Withdraw)
                    alertDialog.setTitle("Info !")
                    alertDialog.setMessage("Select Remark First.")
                    alertDialog.setPositiveButton(
                        "OK"
                    ) { dialog, which ->
                        dialog.cancel() }
                    alertDialog.show()
                }
                else -> {
                    // Off until the withdrawal is answered, so a second tap sends nothing
                    btnWithdraw!!.isEnabled = false
                    getWallet()
                }
            }
        }
    }

    /**
     * Posts the phone number to WALLET_API and expects JSON with a "data" object holding "wallet".
     */
    private fun getWallet() {
        val apiUrl: String = Config.WALLET_API

        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, apiUrl,
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        val json = jsonObject.getJSONObject("data")
                        // The balance is saved before the comparison, so it is stored whether or
                        // not the withdrawal goes ahead.
                        val editor: SharedPreferences.Editor = sharedPreferences.edit()
                        editor.putString(
                            "wallet",
                            json.getString("wallet")
                        ).apply()
                        val wallet = json.optString("wallet")
                        // Both strings are parsed as doubles; wallet "250.00" against amount "100"
                        // gives 250.0 >= 100.0 and proceeds, and an equal amount also proceeds.
                        if (wallet.toDouble() >= amountValue.toDouble()) {
                            sendRequest()
                        } else {
                            // No request follows on this branch, so the button has to come back on
                            // here.
                            btnWithdraw!!.isEnabled = true
                            AlertDialog.Builder(this@Withdraw).apply {
                                setTitle("Info !")
                                setMessage("in sufficient Fund.")
                                // OK opens the Add screen as well as closing the dialog.
                                setPositiveButton("OK") { dialog: DialogInterface, _: Int ->
                                    val intent = Intent(this@Withdraw, Add::class.java)
                                    startActivity(intent)
                                    dialog.cancel()
                                }
                            }.show()
                        }
                    } catch (e: JSONException) {
                        // A malformed balance response ends the flow, so the button is turned back
                        // on for another attempt.
                        btnWithdraw!!.isEnabled = true
                        Toast.makeText(applicationContext, "Register error$e", Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    btnWithdraw!!.isEnabled = true
                    Toast.makeText(
                        applicationContext, "Register error$error",
                        Toast.LENGTH_LONG
                    ).show()
                }) {
                override fun getParams(): Map<String, String>? {
                    val map: MutableMap<String, String> = HashMap()
                    // With "" as the default, a missing key sends an empty phone number.
                    map["phone_number"] = sharedPreferences.getString("mobile", "").toString()
                    return map
                }
            }
        val queue: RequestQueue = Config.queue(this)
        // The request goes on the queue from Config.queue built with the activity, and its
        // callbacks continue the flow.
        queue.add(stringRequest)
    }

    override fun onBackPressed() {
        // Back closes the screen, the same as ivBack.
        finish()
    }

    private fun sendRequest() {
        val mRequestQueue: RequestQueue = Config.queue(applicationContext)
        val apiUrl: String = Config.WITHDRAW_API
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, apiUrl,
                Response.Listener { response ->
                    btnWithdraw!!.isEnabled = true
                    try {
                        val jsonObject = JSONObject(response)
                        // Success needs "success" to be the string "1"; optString gives "" for a
                        // missing key, which leads to the Info dialog.
                        if (jsonObject.optString("success") == "1") {
                            val alertDialog = AlertDialog.Builder(this@Withdraw)
                            alertDialog.setTitle("Success !")
                            // The server's "msg" text is shown as it is, and it is empty if
                            // absent.
                            alertDialog.setMessage(jsonObject.optString("msg"))
                            alertDialog.setPositiveButton(
                                "OK"
                            ) { dialog, which -> finish()
                                dialog.cancel() }
                            alertDialog.show()
                        } else {
                            val alertDialog = AlertDialog.Builder(this@Withdraw)
                            alertDialog.setTitle("Info !")
                            alertDialog.setMessage(jsonObject.optString("msg"))
                            alertDialog.setPositiveButton(
                                "OK"
                            ) { dialog, which ->
                                dialog.cancel() }
                            alertDialog.show()
                        }
                    } catch (e: JSONException) {
                        // The button is already on at this point, so only the toast is needed.
                        Toast.makeText(applicationContext, "Register error$e", Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    btnWithdraw!!.isEnabled = true
                    Toast.makeText(
                        applicationContext, "Register error$error",
                        Toast.LENGTH_LONG
                    ).show()
                }) {
                override fun getParams(): Map<String, String>? {
                    val map: MutableMap<String, String> = HashMap()
                    map["phone_number"] = sharedPreferences.getString("mobile", "").toString()
                    // The amount checked against the wallet, not the field's text now
                    map["amount"] = amountValue
                    map["remark"] = remarkValue
                    return map
                }
            }
        // Milliseconds; with zero retries and a multiplier of 1.0, the request gets one attempt of
        // up to 60 s.
        val socketTimeout = 60000 //60 seconds
        // No retry: a withdrawal sent again after a timeout could be paid twice
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            0,
            1.0f
        )
        stringRequest.retryPolicy = policy
        // This queue comes from the application context, while getWallet passes the activity.
        mRequestQueue.add(stringRequest)
    }

}
