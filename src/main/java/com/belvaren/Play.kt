/*
 * Collects plain bids for one game, each a number that fits the game type plus points and, except
 * for Jodi Digit, an Open or Close session. It posts the whole list in one request. addEntry
 * checks the number with fits and the points with pointsError, appends a PlayData and redraws
 * through showList; submit joins the list into comma-separated fields. The companion holds what
 * the sangam screens share: the id counter, the number and points checks, the total and answer.
 * answer handles the reply and updates the stored wallet on success.
 */
package com.belvaren

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Bids on Single Digit, Single Pana, Double Pana, Triple Pana and Jodi Digit. Entries wait in the
 * list until Submit sends them all to ADD_BID.
 */
class Play : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var ivBack: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvWallet: TextView
    private lateinit var sessionLayout: RadioGroup
    private lateinit var rbOpen: RadioButton
    private lateinit var rbClose: RadioButton
    private lateinit var etValue: EditText
    private lateinit var etPoints: EditText
    private lateinit var btSubmit: Button
    private lateinit var btSubmitFinal: Button
    private lateinit var list: ListView
    private lateinit var totalPt: TextView
    /**
     * Entries not yet submitted. The list is emptied only by a successful reply, or one row at a
     * time by Delete.
     */
    var playList: MutableList<PlayData> = ArrayList()
    var gameName: String? = null
    var gameType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play)
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvWallet = findViewById(R.id.tvWallet)
        sessionLayout = findViewById(R.id.sessionLayout)
        rbOpen = findViewById(R.id.rbOpen)
        rbClose = findViewById(R.id.rbClose)
        etValue = findViewById(R.id.etValue)
        etPoints = findViewById(R.id.etPoints)
        btSubmit = findViewById(R.id.btSubmit)
        btSubmitFinal = findViewById(R.id.btSubmitFinal)
        list = findViewById(R.id.list)
        totalPt = findViewById(R.id.totalPt)
        ivBack.setOnClickListener {
            finish()
        }
        gameName = intent.getStringExtra("gameNm")
        gameType = intent.getStringExtra("gameType")
        tvTitle.text = "$gameName - $gameType"
        tvWallet.text = "Wallet : ₹" + sharedPreferences.getString("wallet", "0")

        // Jodi Digit has no session; Open is offered only while the open time has not passed
        if (gameType == "Jodi Digit") {
            // Jodi Digit hides the whole session group, and addEntry gives such entries an empty
            // session.
            sessionLayout.visibility = View.GONE
        } else if (Config.check(sharedPreferences.getString("start_time", "").toString(),
                intent.getStringExtra("stTime").toString()).equals("yes", true)) {
            // When Config.check, given the stored start_time and the game's stTime extra, answers
            // yes in any letter case, Open stays available and is preselected.
            rbOpen.isChecked = true
        } else {
            // Otherwise Open is hidden and Close is checked, so every entry added on this screen
            // gets the Close session.
            rbOpen.visibility = View.GONE
            rbClose.isChecked = true
        }
        btSubmit.setOnClickListener {
            addEntry()
        }
        btSubmitFinal.setOnClickListener {
            submit()
        }
        showList()
    }

    private fun addEntry() {
        val number = etValue.text.toString().trim()
        val points = etPoints.text.toString().trim()
        // gameType.toString() turns a missing type into the text null, which fits rejects like any
        // unknown type.
        if (!fits(gameType.toString(), number)) {
            etValue.error = "Enter a valid $gameType"
            return
        }
        // pointsError runs only after the number passes, so at most one field shows an error per
        // tap.
        val error = pointsError(sharedPreferences, points, total(playList))
        if (error != null) {
            etPoints.error = error
            return
        }
        val playData = PlayData()
        // nextId is shared with the sangam screens. The id is kept on the entry, but this screen
        // deletes rows by object, not by id.
        playData.id = nextId++
        playData.push_type = gameType
        playData.digit = number
        playData.points = points
        // The session is read when the entry is added, so each entry keeps the session that was
        // chosen at that moment.
        playData.session = if (gameType == "Jodi Digit") "" else if (rbOpen.isChecked) "Open" else "Close"
        playList.add(playData)
        etValue.setText("")
        etPoints.setText("")
        showList()
    }

    private fun showList() {
        // A fresh PlayAdapter each time rebinds every row from playList.
        list.adapter = PlayAdapter()
        totalPt.text = "Total Points : " + total(playList)
    }

    private fun submit() {
        if (playList.isEmpty()) {
            Toast.makeText(this, "Add a bid first", Toast.LENGTH_SHORT).show()
            return
        }
        val stringRequest = object : StringRequest(Method.POST, Config.ADD_BID,
            Response.Listener { response -> answer(this, response, sharedPreferences) { playList.clear(); showList() } },
            Response.ErrorListener { error ->
                Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["phone_number"] = sharedPreferences.getString("mobile", "").toString()
                params["game_name"] = gameName.toString()
                params["game_type"] = gameType.toString()
                // The fields line up by position. For example, entries 5 at 10 points Open and 7
                // at 20 points Close give digits 5,7, points 10,20 and sessions Open,Close.
                params["digits"] = playList.joinToString(",") { it.digit.toString() }
                params["points"] = playList.joinToString(",") { it.points.toString() }
                params["sessions"] = playList.joinToString(",") { it.session.toString() }
                return params
            }
        }
        Config.queue(this).add(stringRequest)
    }

    // One play_design row an entry; Delete removes it
    inner class PlayAdapter : BaseAdapter() {
        override fun getCount(): Int = playList.size

        override fun getItem(position: Int): Any = playList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused as it is. Every text and the delete listener are set again,
            // so none of an earlier entry's data carries over.
            val view = convertView ?: LayoutInflater.from(this@Play).inflate(R.layout.play_design, parent, false)
            val model = playList[position]
            view.findViewById<TextView>(R.id.tvS).text = model.push_type + " : " + model.digit
            view.findViewById<TextView>(R.id.tvSession).text = model.session
            view.findViewById<TextView>(R.id.tvPoint).text = "Points : " + model.points
            // The listener captures this row's entry object, so removal takes out that entry even
            // if positions have shifted. PlayData does not override equals, so remove matches by
            // identity.
            view.findViewById<TextView>(R.id.ivDelete).setOnClickListener {
                playList.remove(model)
                showList()
            }
            return view
        }
    }

    companion object {
        /**
         * Starts at 1 and only grows. It is shared by Play, FullPlay and HalfPlay, so entry ids do
         * not repeat while the process lives.
         */
        var nextId = 1

        // The number must fit the game type
        fun fits(gameType: String, number: String): Boolean {
            // Any non-digit character fails every type. An empty number passes this line but fails
            // every length check below.
            if (!number.all { it.isDigit() }) return false
            // The count of distinct digits sets the pana type. For example, 123 has three, so it
            // is Single Pana; 112 has two, so it is Double Pana; 777 has one, so it is Triple
            // Pana. An unknown game type is always false.
            return when (gameType) {
                "Single Digit" -> number.length == 1
                "Jodi Digit" -> number.length == 2
                "Single Pana" -> number.length == 3 && number.toSet().size == 3
                "Double Pana" -> number.length == 3 && number.toSet().size == 2
                "Triple Pana" -> number.length == 3 && number.toSet().size == 1
                else -> false
            }
        }

        // Points lie between the stored min_bid and max_bid, and the total may not pass the wallet
        fun pointsError(sharedPreferences: SharedPreferences, points: String, total: Int): String? {
            // An unset or unparseable limit falls back to 0. With max_bid at 0, every positive
            // amount is out of range.
            val minBid = sharedPreferences.getString("min_bid", "0").toString().toIntOrNull() ?: 0
            val maxBid = sharedPreferences.getString("max_bid", "0").toString().toIntOrNull() ?: 0
            val wallet = sharedPreferences.getString("wallet", "0").toString().toDoubleOrNull() ?: 0.0
            // Blank or non-integer points, such as 12.5, give the required message.
            val value = points.toIntOrNull() ?: return "Points are Required."
            if (value < minBid || value > maxBid) return "Points must be between $minBid and $maxBid"
            // total is the sum already in the list. For example, with wallet 100 and total 80, 30
            // new points make 110, which is refused. 20 new points make 100, which is allowed,
            // since equal to the wallet is fine.
            if (total + value > wallet) return "in sufficient Fund."
            return null
        }

        /**
         * Every stored points string has passed pointsError's toIntOrNull check, so it parses back
         * here. An empty list sums to 0.
         */
        fun total(playList: List<PlayData>): Int = playList.sumOf { it.points.toString().toInt() }

        // Success clears the entries, stores the returned wallet and shows the message; a refusal
        // shows its message
        fun answer(activity: AppCompatActivity, response: String, sharedPreferences: SharedPreferences, clear: () -> Unit) {
            try {
                val jsonObject = JSONObject(response)
                val alertDialog = AlertDialog.Builder(activity)
                // Only a success of exactly "1" clears the list and updates the wallet. Any other
                // value keeps the entries and shows the Info title.
                if (jsonObject.optString("success") == "1") {
                    clear()
                    // The returned wallet replaces the stored one, so later pointsError checks and
                    // other screens see the new balance.
                    sharedPreferences.edit().putString("wallet", jsonObject.getString("wallet")).apply()
                    // Every caller's layout is looked up for tvWallet, which Play, FullPlay and
                    // HalfPlay each bind in onCreate.
                    activity.findViewById<TextView>(R.id.tvWallet).text = "Wallet : ₹" + jsonObject.getString("wallet")
                    alertDialog.setTitle("Success !")
                } else {
                    alertDialog.setTitle("Info !")
                }
                alertDialog.setMessage(jsonObject.optString("msg"))
                alertDialog.setPositiveButton("OK") { dialog, which -> dialog.cancel() }
                alertDialog.show()
            } catch (e: JSONException) {
                // An unparseable reply is only logged, and the entries stay in the list.
                e.printStackTrace()
            }
        }
    }
}
