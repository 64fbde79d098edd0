/*
 * Shows the user's bids between two chosen dates, fetched from the server and listed in a
 * single-column RecyclerView. onCreate wires two date fields that open pickers and a search button
 * that validates both fields before calling getBids. getBids posts the phone number from shared
 * preferences plus the startDate and endDate fields to the bids endpoint, then rebuilds the list
 * and adapter from the JSON response. On first launch both dates are set to today and a search
 * runs at once.
 */
package com.belvaren

import android.app.DatePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Bids : AppCompatActivity() {
    private var btnSearch: TextView? = null
    private var bidRecycle: RecyclerView? = null
    private var edtStartDate: EditText? = null
    private var edtEndDate: EditText? = null
    private var datepicker: DatePickerDialog? = null
    lateinit var sharedPreferences: SharedPreferences
    lateinit var ivBack: ImageView
    /**
     * Replaced with a fresh ArrayList on every parsed response, so rows from an earlier search
     * never carry over.
     */
    var list: MutableList<BidData> = ArrayList()

    /**
     * Hold the last accepted dates as dd-MM-yyyy strings, and getParams reads them when the
     * request body is built; they are set in onCreate before the first getBids call, so they are
     * non-null by then.
     */
    var startDate: String? = null
    var endDate: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this screen out of screenshots, screen recordings and the recent-apps
        // preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_bids)
        // The same "myApp" preferences file supplies the "mobile" value sent as phone_number in
        // getParams.
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        bidRecycle = findViewById<RecyclerView>(R.id.recycler_view)
        edtStartDate = findViewById(R.id.edtStartDate)
        edtEndDate = findViewById(R.id.edtEndDate)
        btnSearch = findViewById(R.id.btnSearch)
        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener { finish() }
        edtStartDate?.setOnClickListener {
            val cldr = Calendar.getInstance()
            val day = cldr[Calendar.DAY_OF_MONTH]
            val month = cldr[Calendar.MONTH]
            val year = cldr[Calendar.YEAR]
            // date picker dialog
            datepicker = DatePickerDialog(this,
                { picker, _year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    // Clearing the millis first leaves no leftover milliseconds from the current
                    // time; the next line then zeroes the hour, minute and second, so only the
                    // picked day remains.
                    calendar.timeInMillis = 0L
                    // The picker's monthOfYear is zero-based like Calendar.MONTH, so it is passed
                    // straight through; for example monthOfYear 2 formats as "03" under MM.
                    calendar[_year, monthOfYear, dayOfMonth, 0, 0] = 0
                    val date = calendar.time
                    // This pattern matches the one in onCreate, so typed-in, picked and default
                    // dates all reach the server in the same dd-MM-yyyy form.
                    val sdf = SimpleDateFormat("dd-MM-yyyy")
                    edtStartDate!!.setText(sdf.format(date))
                }, year, month, day)
            datepicker!!.show()
        }
        edtEndDate?.setOnClickListener {
            val cldr = Calendar.getInstance()
            val day = cldr[Calendar.DAY_OF_MONTH]
            val month = cldr[Calendar.MONTH]
            val year = cldr[Calendar.YEAR]
            // date picker dialog
            datepicker = DatePickerDialog(this,
                { picker, _year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = 0L
                    calendar[_year, monthOfYear, dayOfMonth, 0, 0] = 0
                    val date = calendar.time
                    val sdf = SimpleDateFormat("dd-MM-yyyy")
                    edtEndDate!!.setText(sdf.format(date))
                }, year, month, day)
            datepicker!!.show()
        }
        btnSearch?.setOnClickListener {
            // An empty field stops the search and shows an inline error, leaving startDate and
            // endDate as they were from the previous run.
            if (TextUtils.isEmpty(edtStartDate!!.text.toString().trim())) {
                edtStartDate!!.error = "Select Valid Date"
                return@setOnClickListener
            } else {
                startDate = edtStartDate!!.text.toString().trim()
            }
            if (TextUtils.isEmpty(edtEndDate!!.text.toString().trim())) {
                edtEndDate!!.error = "Select Valid Date"
                return@setOnClickListener
            } else {
                endDate = edtEndDate!!.text.toString().trim()
            }
            getBids()
        }
        // The list stays hidden until a response with at least one bid makes it visible.
        bidRecycle!!.visibility = View.GONE
        val df: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        startDate = df.format(Date())
        edtStartDate!!.setText(startDate)
        endDate = df.format(Date())
        edtEndDate!!.setText(endDate)
        getBids()
    }

    private fun getBids() {
        // The app's one RequestQueue.
        val mRequestQueue: RequestQueue = Config.queue(applicationContext)

        val url = Config.BIDS_API
        val sr: StringRequest = object : StringRequest(Request.Method.POST, url, Response.Listener
        { response ->
            try {
                val jsonObject = JSONObject(response)
                list = ArrayList()
                // getString on an array value returns its JSON text, so an empty result array
                // reads as "[]" and the list is hidden instead of parsed.
                if (jsonObject.getString("result").equals("[]", ignoreCase = true)) {
                    bidRecycle!!.setVisibility(View.GONE)
                } else {
                    bidRecycle!!.setVisibility(View.VISIBLE)
                    // The result is read as a string above and then parsed again here into a
                    // JSONArray.
                    val jsonArray = JSONArray(jsonObject.getString("result"))
                    val jsonArraySize = jsonArray.length()
                    var i = 0
                    while (i < jsonArraySize) {
                        val jsonObjectList = jsonArray.getJSONObject(i)
                        val data = BidData()
                        // Each getString throws JSONException if a key is absent; the catch below
                        // then skips the adapter update, so the screen keeps whatever it showed
                        // before.
                        data.setBid_id(jsonObjectList.getString("bid_id"))
                        data.setGame_name(jsonObjectList.getString("game_name"))
                        data.setGame_type(jsonObjectList.getString("game_type"))
                        data.setSession(jsonObjectList.getString("session"))
                        data.setOpen_pana(jsonObjectList.getString("open_pana"))
                        data.setOpen_digit(jsonObjectList.getString("open_digit"))
                        data.setClose_pana(jsonObjectList.getString("close_pana"))
                        data.setClose_digit(jsonObjectList.getString("close_digit"))
                        // The server field points_action is stored through setPoints.
                        data.setPoints(jsonObjectList.getString("points_action"))
                        data.setDate(jsonObjectList.getString("date"))
                        list.add(data)
                        i++
                    }
                    // A new adapter and layout manager are attached on every non-empty response,
                    // not updated in place.
                    val bidAdapter = BidAdapter(list)
                    bidRecycle!!.setAdapter(bidAdapter)
                    // A span count of 1 makes the grid a plain one-column list.
                    val gridLayoutManager = GridLayoutManager(this@Bids, 1)
                    bidRecycle!!.setLayoutManager(gridLayoutManager)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            Toast.makeText(this, "register error$error", Toast.LENGTH_LONG).show()
        }) {
            // Form-encoded content type makes Volley send the map from getParams as the request
            // body.
            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded; charset=UTF-8"
            }

            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                // the POST parameters:
                params["phone_number"] = sharedPreferences.getString("mobile", "").toString()
                // Safe to unwrap here because both dates are assigned in onCreate before the first
                // request and are re-checked before every search.
                params["date1"] = startDate!!
                params["date2"] = endDate!!
                return params
            }
        }
        val socketTimeout = 60000 // 60 seconds
        // A 60000 ms initial timeout with Volley's default retry count and backoff multiplier.
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        sr.retryPolicy = policy

        // Add the request to the RequestQueue.
        mRequestQueue.add(sr)
    }

    /**
     * Finishes this activity directly, the same as the back arrow.
     */
    override fun onBackPressed() {
        finish()
    }
}
