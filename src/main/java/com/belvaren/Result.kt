/*
 * Shows a list of games with their open and close results and keeps the user's account settings
 * current. On creation and on every pull-to-refresh it sends two POST requests through the shared
 * queue from Config.queue. The games request rebuilds the list and gives it to ResultAdapter. The
 * details request stores account fields in the "myApp" SharedPreferences, or shows the server's
 * message in a dialog. The stored "status" decides whether the bottom navigation is shown.
 */
package com.belvaren

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONException
import org.json.JSONObject

class Result : AppCompatActivity() {
    lateinit var gameRecycle: RecyclerView
    lateinit var bottom: BottomNavigationView
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Replaced with a new list on each games response, so repeated refreshes never append
     * duplicate rows.
     */
    var list:MutableList<ResultData> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        sharedPreferences = getSharedPreferences("myApp", Context.MODE_PRIVATE)
        gameRecycle = findViewById(R.id.gameRecycle)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        bottom = findViewById(R.id.bottom)

        // The details response arrives later through a callback, so bottom is already assigned
        // when it changes the bar's visibility.
        getDetails()

        // This is set before the listener is attached, so marking the current tab does not run the
        // navigation handler below.
        bottom.selectedItemId = R.id.itemResult
        // A null tint list shows the menu icons in their own drawable colours instead of a tint.
        bottom.itemIconTintList = null
        bottom.setOnItemSelectedListener {
            when (it.itemId){
                // Only this branch finishes the current screen. Rates and Withdraw open on top of
                // it, so Back returns here.
                R.id.itemPlay->{
                    val intent = Intent(this, Home::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.itemResult->{
                }
                R.id.itemRate->{
                    val intent = Intent(this, Rates::class.java)
                    startActivity(intent)
                }
                R.id.itemWithdraw->{
                    val intent = Intent(this, Withdraw::class.java)
                    startActivity(intent)
                }
            }
            // Returning true marks the tapped item as selected in the bar.
            true
        }
        getGames()
        // Both requests run again on refresh. Only the games request's callbacks turn off the
        // spinner.
        swipeRefresh.setOnRefreshListener {
            getGames()
            getDetails()
        }

    }

    private fun getGames() {
        val getGames = object : StringRequest(
            Method.POST, Config.GAMES_API,
            Response.Listener { response ->
                Log.d("gameList", response)
                // The spinner stops as soon as any response arrives, even if parsing it fails
                // later.
                swipeRefresh.isRefreshing = false
                try {
                    val jsonObj = JSONObject(response)
                    // getJSONArray throws if "result" is missing. The catch below then leaves the
                    // previous list and adapter on screen.
                    val jsonArray = jsonObj.getJSONArray("result")
                    list = ArrayList()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        val gameData = ResultData()
                        // optString returns an empty string for a missing key, so an absent field
                        // shows as blank instead of failing the whole list.
                        gameData.gameName = jsonObject1.optString("games_name")
                        gameData.openDigit = jsonObject1.optString("open_digit")
                        gameData.closeDigit = jsonObject1.optString("close_digit")
                        gameData.openPana = jsonObject1.optString("open_pana")
                        gameData.closePana = jsonObject1.optString("close_pana")

                        list.add(gameData)
                    }
                    // A new adapter is attached on every refresh, so the RecyclerView always shows
                    // the latest list.
                    val gameDataAdapter = ResultAdapter(list, this)
                    gameRecycle.adapter = gameDataAdapter
                    val linearLayoutManager:LinearLayoutManager = LinearLayoutManager(this)
                    gameRecycle.layoutManager = linearLayoutManager
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                swipeRefresh.isRefreshing = false
                Toast.makeText(this, "register error" + error, Toast.LENGTH_LONG).show()
            }

        ) {

            // Sends no form fields, so the games request is the same for every user.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                return params
            }
        }

        val queue = Config.queue(this)
        queue.add(getGames)
    }

    private fun getDetails() {
        val getDetails = object : StringRequest(
            Method.POST,
            Config.DETAILS_API,
            Response.Listener { response ->
                try {
                    val jsonObj = JSONObject(response)
                    // A "success" of "0" (in any letter case) means the account data is not
                    // available. The server's data.msg is shown and nothing is stored.
                    if(jsonObj.getString("success").equals("0", ignoreCase = true)){
                        val jsonObject1 = jsonObj.getJSONObject("data")
                        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
                        alertDialog.setTitle("Info!")
                        alertDialog.setMessage(jsonObject1.getString("msg"))
                        alertDialog.setPositiveButton("OK"
                        ) { dialog, which -> dialog.cancel() }
                        alertDialog.show()

                    }
                    else {
                        // Each getString throws if its key is missing. Because apply() is only
                        // reached after all eight reads succeed, a partial response saves none of
                        // the fields.
                        val jsonObject = jsonObj.getJSONObject("data")
                        val editor = sharedPreferences.edit()
                        editor.putString("wallet", jsonObject.getString("wallet"))
                        editor.putString("start_time", jsonObject.getString("start_time"))
                        editor.putString("min_bid", jsonObject.getString("min_bid"))
                        editor.putString("max_bid", jsonObject.getString("max_bid"))
                        editor.putString("status", jsonObject.getString("status"))
                        editor.putString("alert_message", jsonObject.getString("alert_message"))
                        editor.putString("admin_whatsapp", jsonObject.getString("admin_whatsapp"))
                        editor.putString("how_to", jsonObject.getString("how_to"))
                        editor.apply()

                        // apply() updates the in-memory preferences at once, so this read sees the
                        // value just written. A missing or "0" status hides the bottom bar, and
                        // any other value shows it.
                        if (sharedPreferences.getString("status","0") == "0") {
                            bottom.visibility = View.GONE
                        }
                        else{
                            bottom.visibility = View.VISIBLE
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(this, "register error" + error, Toast.LENGTH_LONG).show()

            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // The mobile number stored earlier identifies the user. An empty string is sent if
                // none is stored.
                params["mobile"] = sharedPreferences.getString("mobile", "").toString()
                return params
            }
        }

        val queue = Config.queue(this)
        queue.add(getDetails)
    }
}
