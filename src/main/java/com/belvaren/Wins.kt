/*
 * Fetches and lists win records for the phone number saved in preferences, filtered by a start and
 * end date the user picks. onCreate puts today's date in both date fields and fetches right away.
 * The Search button fetches again after checking that neither field is blank. getWins posts the
 * phone number and both dates as form fields, parses the "result" array into WinData objects and
 * shows them through a WinAdapter. startDate and endDate are shared state: they must be set before
 * getWins runs, because getParams reads them when Volley builds the request body.
 */
package com.belvaren

import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Wins : AppCompatActivity() {
    lateinit var ivBack: ImageView
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Replaced with a new list on each parsed response rather than cleared, so an older adapter
     * keeps its own list.
     */
    var list: MutableList<WinData> = mutableListOf()
    private var winRecycle: RecyclerView? = null

    /**
     * Both date fields share this one field, so it holds whichever picker was shown last.
     */
    private var datepicker: DatePickerDialog? = null
    /**
     * Both dates are stored as dd-MM-yyyy text. getParams unwraps them with !!, so they must be
     * non-null before any request is sent.
     */
    var startDate: String? = null
    var endDate: String? = null
    private var edtStartDate: EditText? = null
    private var edtEndDate: EditText? = null
    private var btnSearch: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wins)
        sharedPreferences = getSharedPreferences("myApp", Context.MODE_PRIVATE)

        winRecycle = findViewById(R.id.recycler_view)
        edtStartDate = findViewById(R.id.edtStartDate)
        edtEndDate = findViewById(R.id.edtEndDate)
        btnSearch = findViewById(R.id.btnSearch)
        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }
        edtStartDate?.setOnClickListener {
            val cldr: Calendar = Calendar.getInstance()
            val day: Int = cldr.get(Calendar.DAY_OF_MONTH)
            val month: Int = cldr.get(Calendar.MONTH)
            val year: Int = cldr.get(Calendar.YEAR)
            // The picker opens on today's date because year, month and day come from a fresh
            // Calendar.
            datepicker =
                DatePickerDialog(this@Wins, { view, year1, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    // The six-argument set below leaves milliseconds untouched, so zeroing the
                    // whole time first removes any leftover time.
                    calendar.setTimeInMillis(0)
                    // monthOfYear is zero-based like Calendar.MONTH, so it passes straight
                    // through; picking March gives 2, which formats as "03".
                    calendar.set(year1, monthOfYear, dayOfMonth, 0, 0, 0)
                    val chosenDate = calendar.time
                    val dateFormat =
                        SimpleDateFormat(
                            "dd-MM-yyyy"
                        )
                    edtStartDate?.setText(dateFormat.format(chosenDate))
                }, year, month, day)
            datepicker?.show()
        }
        edtEndDate?.setOnClickListener {
            val cldr: Calendar = Calendar.getInstance()
            val day: Int = cldr.get(Calendar.DAY_OF_MONTH)
            val month: Int = cldr.get(Calendar.MONTH)
            val year: Int = cldr.get(Calendar.YEAR)
            datepicker =
                DatePickerDialog(this@Wins, { view, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    calendar.setTimeInMillis(0)
                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
                    val chosenDate = calendar.time
                    val dateFormat =
                        SimpleDateFormat(
                            "dd-MM-yyyy"
                        )
                    edtEndDate?.setText(dateFormat.format(chosenDate))
                }, year, month, day)
            datepicker?.show()

        }
        btnSearch?.setOnClickListener {
            // A blank field shows an error on that field and stops, so no request is sent.
            if (TextUtils.isEmpty(edtStartDate?.text.toString().trim())) {
                edtStartDate?.error = "Select Valid Date"
                return@setOnClickListener
            }
            // startDate is stored before the end field is checked, so a failed end check still
            // keeps the new start date.
            startDate = edtStartDate?.text.toString().trim()
            if (TextUtils.isEmpty(edtEndDate?.text.toString().trim())) {
                edtEndDate?.error = "Select Valid Date"
                return@setOnClickListener
            }
            endDate = edtEndDate?.text.toString().trim()
            getWins()
        }

        // The list stays hidden until a response with a non-empty result arrives.
        winRecycle!!.visibility = View.GONE
        startDate =
            SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        edtStartDate!!.setText(startDate)
        endDate =
            SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        edtEndDate!!.setText(endDate)
        // The first fetch covers today to today.
        getWins()
    }

    private fun getWins() {
        // Every call uses the app's one request queue.
        val mRequestQueue = Config.queue(applicationContext)
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, Config.WINS_API,
                Response.Listener { response ->
                    try {
                        val jsonObject: JSONObject = JSONObject(response)
                        list = ArrayList<WinData>()
                        // The raw result text is compared with "[]" to detect an empty array. Only
                        // then is the list hidden, and the previous adapter stays attached.
                        if (jsonObject.getString("result")
                                .equals("[]", ignoreCase = true)
                        ) {
                            winRecycle!!.visibility = View.GONE
                        } else {
                            winRecycle!!.visibility = View.VISIBLE
                            val result = JSONArray(jsonObject.getString("result"))
                            // Each element must have all eleven keys. A missing key makes
                            // getString throw, and the catch below drops the whole parse after the
                            // list was already made visible.
                            for (i in 0 until result.length()) {
                                val jsonObjectList = result.getJSONObject(i)
                                val winData = WinData()
                                winData.bid_id = jsonObjectList.getString("bid_id")
                                winData.game_name = jsonObjectList.getString("game_name")
                                winData.game_type = jsonObjectList.getString("game_type")
                                winData.session = jsonObjectList.getString("session")
                                winData.open_pana = jsonObjectList.getString("open_pana")
                                winData.open_digit = jsonObjectList.getString("open_digit")
                                winData.close_pana = jsonObjectList.getString("close_pana")
                                winData.close_digit = jsonObjectList.getString("close_digit")
                                winData.winning_points = jsonObjectList.getString("winning_points")
                                winData.points_action = jsonObjectList.getString("points_action")
                                winData.date = jsonObjectList.getString("date")
                                list.add(winData)
                            }
                            // A new adapter and layout manager are set on every non-empty
                            // response. A span count of 1 gives a single-column list.
                            val winAdapter = WinAdapter(list)
                            winRecycle!!.adapter = winAdapter
                            val gridLayoutManager = GridLayoutManager(
                                this@Wins, 1
                            )
                            winRecycle!!.layoutManager = gridLayoutManager
                        }
                    } catch (e: JSONException) {
                        // Parse failures are only logged, so the user sees no message.
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    Toast.makeText(this, "register error$error", Toast.LENGTH_LONG).show()
                }) {
                // Form encoding matches the plain key-value map that getParams returns.
                override fun getBodyContentType(): String {
                    return "application/x-www-form-urlencoded; charset=UTF-8"
                }

                override fun getParams(): Map<String, String>? {
                    val params: MutableMap<String, String> =
                        HashMap<String, String>()
                    // If no "mobile" preference exists, an empty phone number is sent.
                    params["phone_number"] =
                        sharedPreferences.getString("mobile", "").toString()
                    params["date1"] = startDate!!
                    params["date2"] = endDate!!
                    return params
                }
            }
        // Sixty-second timeout with one retry. The backoff multiplier of 1.0 gives the retry the
        // same timeout.
        val socketTimeout = 60000
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            1,
            1.0f
        )
        stringRequest.retryPolicy = policy
        mRequestQueue.add(stringRequest)
    }

    /**
     * Back closes this screen the same way the back icon does.
     */
    override fun onBackPressed() {
        finish()
    }
}
