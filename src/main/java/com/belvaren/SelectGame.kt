/*
 * Shows the game types for one game and opens the matching play screen. onCreate reads the game
 * name and the start and close times from the launching intent. It then passes the stored
 * "start_time" preference and the start time to Config.check, and only a case-insensitive "yes"
 * result shows the last three tiles. Each tile's click listener forwards the name, both times, a
 * game type label and a "Digit" or "Pana" category to Play, HalfPlay or FullPlay. Without extras,
 * only the back arrow gets a listener.
 */
package com.belvaren

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class SelectGame : AppCompatActivity()
{
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Filled from the "gameName" extra and forwarded under the key "gameNm"; it stays null when
     * the intent has no extras.
     */
    var gameName: String?=null
    private var timeValue: String?=null
    /**
     * Received as "stTimeN" and "clTimeN" but forwarded as "stTime" and "clTime", so the next
     * screens read the shorter keys.
     */
    private var startTime: String?=null
    private var closeTime: String?=null
    /**
     * Tile containers are looked up only when extras are present, and every !! use below runs
     * inside that same branch.
     */
    private var img1: LinearLayout? = null
    private var img2: LinearLayout? = null
    private var img3: LinearLayout? = null
    private var img4: LinearLayout? = null
    private var img5: LinearLayout? = null
    private var img6: LinearLayout? = null
    private var img7: LinearLayout? = null
    lateinit var ivBack: ImageView
    lateinit var tvTitle: TextView
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_game)
        // The same "myApp" file that Transaction and SellerFirebaseService read the "mobile" entry
        // from.
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        ivBack=findViewById(R.id.ivBack)
        tvTitle=findViewById(R.id.tvTitle)
        ivBack.setOnClickListener {
            finish()
        }
        val extras = intent.extras
        if (extras != null) {
            gameName = extras.getString("gameName")
            startTime = extras.getString("stTimeN")
            closeTime = extras.getString("clTimeN")
            // A missing "stTimeN" extra reaches Config.check as the text "null", and a missing
            // preference arrives as the empty default.
            timeValue= Config.check(sharedPreferences.getString("start_time","").toString(),startTime.toString())
            tvTitle.text=gameName
            img1 = findViewById(R.id.img1)
            img2 = findViewById(R.id.img2)
            img3 = findViewById(R.id.img3)
            img4 = findViewById(R.id.img4)
            img5 = findViewById(R.id.img5)
            img6 = findViewById(R.id.img6)
            img7 = findViewById(R.id.img7)
            // On a null receiver this comparison is false, so any result other than "yes" in some
            // letter case hides the three tiles.
            if (timeValue.equals("yes",true))
            {
                img5!!.visibility=View.VISIBLE
                img6!!.visibility=View.VISIBLE
                img7!!.visibility=View.VISIBLE
            }
            else
            {
                img5!!.visibility=View.GONE
                img6!!.visibility=View.GONE
                img7!!.visibility=View.GONE

            }
            // Single, Double and Triple Pana differ only in the gameType label and all send
            // category "Pana"; Single Digit and Jodi Digit send "Digit".
            img1!!.setOnClickListener {
                val intent = Intent(this@SelectGame, Play::class.java)
                intent.putExtra("gameNm", gameName)
                intent.putExtra("gameType", "Single Digit")
                intent.putExtra("stTime", startTime)
                intent.putExtra("clTime", closeTime)
                intent.putExtra("game", "Digit")
                startActivity(intent)
            }
            img2!!.setOnClickListener {
                val intent = Intent(this@SelectGame, Play::class.java)
                intent.putExtra("gameNm", gameName)
                intent.putExtra("gameType", "Single Pana")
                intent.putExtra("stTime", startTime)
                intent.putExtra("clTime", closeTime)
                intent.putExtra("game", "Pana")
                startActivity(intent)
            }
            img3!!.setOnClickListener {
                val intent = Intent(this@SelectGame, Play::class.java)
                intent.putExtra("gameNm", gameName)
                intent.putExtra("gameType", "Double Pana")
                intent.putExtra("stTime", startTime)
                intent.putExtra("clTime", closeTime)
                intent.putExtra("game", "Pana")
                startActivity(intent)
            }
            img4!!.setOnClickListener {
                val intent = Intent(this@SelectGame, Play::class.java)
                intent.putExtra("gameNm", gameName)
                intent.putExtra("gameType", "Triple Pana")
                intent.putExtra("stTime", startTime)
                intent.putExtra("clTime", closeTime)
                intent.putExtra("game", "Pana")
                startActivity(intent)
            }
            // Half Sangam and Full Sangam go to their own screens, HalfPlay and FullPlay, rather
            // than Play.
            img5!!.setOnClickListener {
                val intent = Intent(this@SelectGame, HalfPlay::class.java)
                intent.putExtra("gameNm", gameName)
                intent.putExtra("gameType", "Half Sangam")
                intent.putExtra("stTime", startTime)
                intent.putExtra("clTime", closeTime)
                intent.putExtra("game", "Pana")
                startActivity(intent)
            }
            img6!!.setOnClickListener {
                val intent = Intent(this@SelectGame, FullPlay::class.java)
                intent.putExtra("gameNm", gameName)
                intent.putExtra("gameType", "Full Sangam")
                intent.putExtra("stTime", startTime)
                intent.putExtra("clTime", closeTime)
                intent.putExtra("game", "Pana")
                startActivity(intent)
            }
            img7!!.setOnClickListener {
                val intent = Intent(this@SelectGame, Play::class.java)
                intent.putExtra("gameNm", gameName)
                intent.putExtra("gameType", "Jodi Digit")
                intent.putExtra("stTime", startTime)
                intent.putExtra("clTime", closeTime)
                intent.putExtra("game", "Digit")
                startActivity(intent)
            }
        }
    }
}
