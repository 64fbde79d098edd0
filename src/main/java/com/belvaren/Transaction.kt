/*
 * Lists the user's transactions between two dates. onCreate ties each date field to a date picker,
 * fills both fields with today's date and makes a first request. The search button validates the
 * fields and requests again. getTransactions posts the stored "mobile" number and both dd-MM-yyyy
 * dates to Config.TRANSACTION_API, rebuilds list from the "result" array and attaches a fresh
 * TransactionAdapter. The list stays hidden until a non-empty result arrives.
 */
package com.belvaren

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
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
import com.android.volley.Request
import com.android.volley.RequestQueue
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

class Transaction : AppCompatActivity()
{
    /**
     * Replaced by a new list on each parsed response, so rows from earlier searches never pile up.
     */
    var list: MutableList<TransactionData> = ArrayList()
    private var transactionRecycle: RecyclerView?=null
    private var edtStartDate: EditText? = null
    private var edtEndDate: EditText? = null
    private var btnSearch: TextView? = null
    lateinit var ivBack:ImageView
    /**
     * Holds whichever picker was opened last; each field's click builds a new one.
     */
    private var datepicker: DatePickerDialog? = null
    /**
     * Sent as date1 and date2. Both are set to today before the first request, so getParams can
     * assert them non-null.
     */
    var startDate: String? = null
    var endDate: String? = null
    lateinit var sharedPreferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction)
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        transactionRecycle=findViewById(R.id.recycler_view)
        edtStartDate = findViewById(R.id.edtStartDate)
        edtEndDate = findViewById(R.id.edtEndDate)
        btnSearch = findViewById(R.id.btnSearch)
        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }
        edtStartDate?.setOnClickListener {
            // The picker opens on today's date.
            val cldr = Calendar.getInstance()
            val day = cldr[Calendar.DAY_OF_MONTH]
            val month = cldr[Calendar.MONTH]
            val year = cldr[Calendar.YEAR]
            // Open Picker
            datepicker = DatePickerDialog(this@Transaction,
                OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    // Zeroing the time first, then setting year, month, day, hour, minute and
                    // second, leaves the milliseconds at zero. monthOfYear is zero-based, so a
                    // value of 2 becomes "03" through the MM pattern.
                    calendar.timeInMillis = 0
                    calendar[year, monthOfYear, dayOfMonth, 0, 0] = 0
                    val selectedDate = calendar.time
                    // Uses the same pattern as the initial fill, so picked dates and default dates
                    // reach the server in one format.
                    val dateFormat = SimpleDateFormat("dd-MM-yyyy")
                    edtStartDate!!.setText(dateFormat.format(selectedDate))
                }, year, month, day
            )
            datepicker!!.show()
        }
        edtEndDate?.setOnClickListener {
            val cldr = Calendar.getInstance()
            val day = cldr[Calendar.DAY_OF_MONTH]
            val month = cldr[Calendar.MONTH]
            val year = cldr[Calendar.YEAR]
            // Open Picker
            datepicker = DatePickerDialog(this@Transaction,
                OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = 0
                    calendar[year, monthOfYear, dayOfMonth, 0, 0] = 0
                    val selectedDate = calendar.time
                    val dateFormat = SimpleDateFormat("dd-MM-yyyy")
                    edtEndDate!!.setText(dateFormat.format(selectedDate))
                }, year, month, day)
            datepicker!!.show()
        }
        btnSearch?.setOnClickListener {
            // The start field is checked first. A valid start is stored even when the end check
            // then fails, and it is sent with the next request.
            if (TextUtils.isEmpty(edtStartDate!!.text.toString().trim()))
            {
                edtStartDate!!.error = "Select Valid Date"
                return@setOnClickListener
            } else startDate = edtStartDate!!.text.toString().trim()
            if (TextUtils.isEmpty(edtEndDate!!.text.toString().trim()))
            {
                edtEndDate!!.error = "Select Valid Date"
                return@setOnClickListener
            } else endDate = edtEndDate!!.text.toString().trim()
            getTransactions()
        }
        // Hidden until a response holds at least one entry.
        transactionRecycle!!.visibility = View.GONE
        // Both fields default to today, so the first request covers a single day.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        startDate = sdf.format(Date())
        edtStartDate!!.setText(startDate)
        endDate = sdf.format(Date())
        edtEndDate!!.setText(endDate)
        getTransactions()
    }

    private fun getTransactions()
    {
        val mRequestQueue: RequestQueue = Config.queue(applicationContext)
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, Config.TRANSACTION_API,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    list = ArrayList()
                    // An empty result is detected by comparing the raw "result" text with "[]".
                    // The view is then hidden, but the previous adapter stays attached.
                    if (jsonObject.getString("result").equals("[]", ignoreCase = true)) {
                        transactionRecycle!!.visibility = View.GONE
                    } else {
                        transactionRecycle!!.visibility = View.VISIBLE
                        // Each entry must carry amount, updated_amount, remark, date and time. A
                        // missing key throws JSONException, which is only printed, and the view is
                        // left visible with its previous adapter.
                        val jsonArray = JSONArray(jsonObject.getString("result"))
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject1 = jsonArray.getJSONObject(i)
                            val transactionData = TransactionData()
                            transactionData.setAmount(jsonObject1.getString("amount"))
                            transactionData.setUpdated_amount(jsonObject1.getString("updated_amount"))
                            transactionData.setRemark(jsonObject1.getString("remark"))
                            transactionData.setDate(jsonObject1.getString("date"))
                            transactionData.setTime(jsonObject1.getString("time"))
                            list.add(transactionData)
                        }
                        val transactionAdapter = TransactionAdapter(list)
                        transactionRecycle!!.adapter = transactionAdapter
                        // A grid with one span lays the rows out as a single column.
                        val gridLayoutManager = GridLayoutManager(this@Transaction, 1)
                        transactionRecycle!!.layoutManager = gridLayoutManager
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(this, "register error$error", Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["phone_number"] = sharedPreferences.getString("mobile", "").toString()
                params["date1"] = startDate!!
                params["date2"] = endDate!!
                return params
            }

            // Volley encodes getParams into the body as form fields, which matches this content
            // type.
            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded; charset=UTF-8"
            }
        }
        // Allows a 60-second first attempt and one retry. With a backoff multiplier of 1.0, Volley
        // doubles the timeout for that retry to 120 seconds.
        val socketTimeout = 60000
        val policy: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, 1, 1.0f)
        stringRequest.retryPolicy = policy
        mRequestQueue.add(stringRequest)
    }

    /**
     * Closes the screen directly, the same as the back arrow.
     */
    override fun onBackPressed()
    {
        finish()
    }
}
