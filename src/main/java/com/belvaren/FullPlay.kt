/*
 * Collects full-sangam bids, each an open pana paired with a close pana plus points, into a local
 * list. It sends the whole list to the server in one request. addEntry calls makeEntry to check
 * and pair the two values, checks the points with Play.pointsError against the running total, then
 * appends the entry and redraws through showList. submit joins each field of the list into
 * comma-separated strings in matching order. HalfPlay overrides the layout, makeEntry and
 * showList, and the companion's open field points at the screen in front so that the row adapters
 * can delete an entry through deleteRow.
 */
package com.belvaren

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Full Sangam: an open pana with a close pana. Entries wait in the list, shown by
 * FullSangamAdapter, until Submit sends them all to ADD_SANGAM. HalfPlay builds on this screen.
 */
open class FullPlay : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var ivBack: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvWallet: TextView
    lateinit var etValue: EditText
    lateinit var autoCompleteTextView: AutoCompleteTextView
    lateinit var etPoints: EditText
    private lateinit var btSubmit: Button
    private lateinit var btSubmitFinal: Button
    lateinit var list: ListView
    lateinit var totalPt: TextView
    /**
     * Entries waiting to be submitted. The list is cleared only after the server answers with
     * success, so a failed or refused submit keeps the entries.
     */
    var playList: MutableList<PlayData> = ArrayList()
    var gameName: String? = null
    var gameType: String? = null
    /**
     * Read by onCreate before any view is bound. A subclass override must name a layout that
     * contains every id looked up below.
     */
    open val layout = R.layout.activity_full_play

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvWallet = findViewById(R.id.tvWallet)
        etValue = findViewById(R.id.etValue)
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView)
        etPoints = findViewById(R.id.etPoints)
        btSubmit = findViewById(R.id.btSubmit)
        btSubmitFinal = findViewById(R.id.btSubmitFinal)
        list = findViewById(R.id.list)
        totalPt = findViewById(R.id.totalPt)
        ivBack.setOnClickListener {
            finish()
        }
        // The extras "gameNm" and "gameType" label the screen and are posted with the bids. A
        // missing extra is sent as the text null by toString.
        gameName = intent.getStringExtra("gameNm")
        gameType = intent.getStringExtra("gameType")
        tvTitle.text = "$gameName - $gameType"
        tvWallet.text = "Wallet : ₹" + sharedPreferences.getString("wallet", "0")
        btSubmit.setOnClickListener {
            addEntry()
        }
        btSubmitFinal.setOnClickListener {
            submit()
        }
        // Draws the empty list and a total of 0 before anything is added.
        showList()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so whichever sangam screen came to the front last is the one that
        // deleteRow edits.
        open = this
    }

    override fun onDestroy() {
        // Cleared only if it still points here, so destroying an older screen does not unhook a
        // newer one.
        if (open === this) open = null
        super.onDestroy()
    }

    // Checks the two values and pairs them; null after setting an error
    open fun makeEntry(first: String, second: String): PlayData? {
        // A pana here is any three digits, for example 123 or 555. Two digits, or any letter,
        // fails.
        if (!isPana(first)) {
            etValue.error = "Enter a valid Open Pana"
            return null
        }
        if (!isPana(second)) {
            autoCompleteTextView.error = "Enter a valid Close Pana"
            return null
        }
        val playData = PlayData()
        playData.push_type = "Open Pana"
        playData.open_pana = first
        playData.close_pana = second
        // Full sangam has no session, so the sessions field carries an empty part for this entry.
        playData.session = ""
        return playData
    }

    private fun addEntry() {
        val playData = makeEntry(etValue.text.toString().trim(), autoCompleteTextView.text.toString().trim()) ?: return
        val points = etPoints.text.toString().trim()
        // The running total passed here excludes the new entry. pointsError adds the new value to
        // it before comparing with the wallet.
        val error = Play.pointsError(sharedPreferences, points, Play.total(playList))
        if (error != null) {
            etPoints.error = error
            return
        }
        // Ids come from Play's shared counter, so they differ across Play and the sangam screens.
        // This lets deleteRow match a row by id alone.
        playData.id = Play.nextId++
        playData.points = points
        // The inputs are cleared only after the entry is stored, so a rejected entry leaves what
        // the user typed in place for correction.
        playList.add(playData)
        etValue.setText("")
        autoCompleteTextView.setText("")
        etPoints.setText("")
        showList()
    }

    open fun showList() {
        // A new adapter is set on each change rather than notifying the old one, so every row is
        // rebound from playList.
        list.adapter = FullSangamAdapter(this, playList)
        totalPt.text = "Total Points : " + Play.total(playList)
    }

    private fun submit() {
        if (playList.isEmpty()) {
            Toast.makeText(this, "Add a bid first", Toast.LENGTH_SHORT).show()
            return
        }
        // On a reply, Play.answer shows the message. Only on success does it run the lambda that
        // empties the list and redraws it.
        val stringRequest = object : StringRequest(Method.POST, Config.ADD_SANGAM,
            Response.Listener { response -> Play.answer(this, response, sharedPreferences) { playList.clear(); showList() } },
            Response.ErrorListener { error ->
                Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["phone_number"] = sharedPreferences.getString("mobile", "").toString()
                params["game_name"] = gameName.toString()
                params["game_type"] = gameType.toString()
                // The four joined strings line up by position: the nth part of each belongs to the
                // nth entry. For example, entries 123/456 at 10 points and 789/111 at 20 points
                // give open_panas 123,789, close_panas 456,111 and points 10,20.
                params["open_panas"] = playList.joinToString(",") { it.open_pana.toString() }
                params["close_panas"] = playList.joinToString(",") { it.close_pana.toString() }
                params["points"] = playList.joinToString(",") { it.points.toString() }
                params["sessions"] = playList.joinToString(",") { it.session.toString() }
                return params
            }
        }
        Config.queue(this).add(stringRequest)
    }

    companion object {
        // The sangam screen in front, whose entries the adapters' delete acts on
        var open: FullPlay? = null

        /**
         * Does nothing when no sangam screen is registered. Otherwise it removes every entry with
         * that id and redraws the screen.
         */
        fun deleteRow(id: Int) {
            val screen = open ?: return
            screen.playList.removeAll { it.id == id }
            screen.showList()
        }

        /**
         * The length is checked first, so a string of any length other than three is false without
         * scanning. isDigit also accepts non-ASCII Unicode digits.
         */
        fun isPana(number: String): Boolean = number.length == 3 && number.all { it.isDigit() }
    }
}
