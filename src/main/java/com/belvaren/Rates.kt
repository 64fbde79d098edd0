/*
 * Fetches the rate table with an empty POST and writes one line per item into seven text views, in
 * the order the reply lists them. The views are collected once in onCreate in id order aa to ag.
 * getRates fills view i from the reply's item i, so the reply's order decides which view shows
 * which game type.
 */
package com.belvaren

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Shows each game type's rate, one text view a type, in the order of the rates response.
 */
class Rates : AppCompatActivity() {
    lateinit var ivBack: ImageView
    private lateinit var rates: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rates)
        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }
        // The id order here is the display order, so adding a view means adding its id to this
        // list.
        rates = listOf(R.id.aa, R.id.ab, R.id.ac, R.id.ad, R.id.ae, R.id.af, R.id.ag).map { findViewById(it) }
        getRates()
    }

    private fun getRates() {
        val stringRequest = object : StringRequest(Method.POST, Config.RATES_API,
            Response.Listener { response ->
                try {
                    val result = JSONObject(response).getJSONArray("result")
                    // Stops at the shorter of the reply and the view list. Extra items are
                    // dropped, and views left unfilled keep their layout text. A missing key
                    // throws and stops the loop, leaving the later views unchanged.
                    for (i in 0 until minOf(result.length(), rates.size)) {
                        val rate = result.getJSONObject(i)
                        // For example, game_type Single Digit with rate 9 reads "Single Digit : 1
                        // pays 9".
                        rates[i].text = rate.getString("game_type") + " : 1 pays " + rate.getString("rate")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                return HashMap()
            }
        }
        Config.queue(this).add(stringRequest)
    }
}
