/*
 * Takes an amount from the user and posts a deposit request to the server, tagged with the chosen
 * method. It then shows the server's reply in a dialog. onCreate binds the views, shows the wallet
 * value kept in the "myApp" preferences and sends both the UPI and QR taps into deposit. The two
 * taps differ only in the remark they send. The phone number that is posted comes from the
 * "mobile" preference, which Otp stores after a correct code.
 */
package com.belvaren

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Add funds: shows the wallet and asks the server for a deposit by UPI or QR.
 */
class Add : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var ivBack: ImageView
    lateinit var balance: TextView
    var amount: EditText? = null
    private lateinit var ivUpi: ImageView
    private lateinit var ivQr: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        ivBack = findViewById(R.id.ivBack)
        balance = findViewById(R.id.balance)
        amount = findViewById(R.id.amount)
        ivUpi = findViewById(R.id.ivUpi)
        ivQr = findViewById(R.id.ivQr)
        ivBack.setOnClickListener {
            finish()
        }
        // The wallet shown is the stored string as it is. It is read once here, so it does not
        // change while the screen stays open, even after a deposit reply.
        balance.text = "Wallet : ₹" + sharedPreferences.getString("wallet", "0")
        ivUpi.setOnClickListener {
            deposit("UPI")
        }
        ivQr.setOnClickListener {
            deposit("QR")
        }
    }

    /**
     * remark is the method label, "UPI" or "QR", and is sent unchanged as the remark field.
     */
    private fun deposit(remark: String) {
        val amountValue = amount!!.text.toString().trim()
        // A blank or all-space amount stops here with an error on the field and no request. Any
        // other text, numeric or not, is sent as typed.
        if (TextUtils.isEmpty(amountValue)) {
            amount!!.error = "Amount is Required."
            return
        }
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, Config.DEPOSIT_API,
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        val alertDialog = AlertDialog.Builder(this)
                        // Only a success value of exactly "1" gives the Success title. Any other
                        // value, or a missing key, gives Info, and the dialog shows msg either
                        // way.
                        alertDialog.setTitle(if (jsonObject.optString("success") == "1") "Success !" else "Info !")
                        alertDialog.setMessage(jsonObject.optString("msg"))
                        alertDialog.setPositiveButton("OK") { dialog, which -> dialog.cancel() }
                        alertDialog.show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
                }) {
                // Volley calls getParams when it builds the body, so mobile is read from
                // preferences at send time. amountValue and remark are the values captured when
                // deposit ran.
                override fun getParams(): Map<String, String> {
                    val map: MutableMap<String, String> = HashMap()
                    map["phone_number"] = sharedPreferences.getString("mobile", "").toString()
                    map["amount"] = amountValue
                    map["remark"] = remark
                    return map
                }
            }
        // The request goes onto the queue that Config.queue returns. Volley delivers both
        // listeners on the main thread, so they may touch views and show dialogs.
        Config.queue(this).add(stringRequest)
    }
}
