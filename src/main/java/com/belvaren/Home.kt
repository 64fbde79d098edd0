/*
 * Runs the home screen. It wires a navigation drawer, shortcut buttons and an image slide show,
 * and loads three server responses through Volley POST requests. Slider images go into the
 * ViewFlipper, the game list into the RecyclerView, and account details into SharedPreferences and
 * the wallet label. onCreate finds every view, asks for notification permission and starts the
 * three loads, and pull-to-refresh starts them again. The "myApp" preferences link the parts:
 * getDetails sends the stored "mobile" and writes the fields the WhatsApp button and the game rows
 * read, and logout wipes the file.
 */
package com.belvaren

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject

/**
 * Every lateinit view field is assigned in onCreate before any load starts, so the network
 * callbacks and click listeners can use them without checks.
 */
class Home : AppCompatActivity() {
    private lateinit var ivMenu: ImageView
    private var swipeRefresh: SwipeRefreshLayout? = null

    private lateinit var drawerLayout: DrawerLayout

    /**
     * Holds the "myApp" file. getDetails reads "mobile" from it and writes eight account fields,
     * the WhatsApp button reads "admin_whatsapp", and logout clears it.
     */
    lateinit var sharedPreferences: SharedPreferences
    lateinit var vfSub: ViewFlipper
    /**
     * getGames replaces this with a new ArrayList on every successful load, so a refresh replaces
     * rows rather than adding to them.
     */
    var list: MutableList<GameData> = ArrayList()
    lateinit var gameRecycle: RecyclerView
    private lateinit var btnAdd: Button
    private lateinit var btnWhatsapp: Button
    private lateinit var btnRates: Button
    private lateinit var btnWithdraw: Button
    lateinit var tvWallet: TextView
    private lateinit var ivWallet: ImageView
    private lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        drawerLayout = findViewById(R.id.my_drawer_layout)

        ivMenu = findViewById(R.id.ivMenu)
        ivMenu.setOnClickListener {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }
        // MODE_PRIVATE keeps the file to this app. A missing "mobile" key makes getDetails send an
        // empty string.
        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        gameRecycle = findViewById(R.id.gameRecycle)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        vfSub = findViewById(R.id.vfSub)
        btnAdd = findViewById(R.id.btnAdd)
        btnWhatsapp = findViewById(R.id.btnWhatsapp)
        btnRates = findViewById(R.id.btnRates)
        btnWithdraw = findViewById(R.id.btnWithdraw)
        tvWallet = findViewById(R.id.tvWallet)
        ivWallet = findViewById(R.id.ivWallet)

        // The result of the permission request is not used
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            }

        // Asks only when the permission is not yet granted, so a user who already allowed
        // notifications is not asked again on each launch.
        fun askNotificationPermission() {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        askNotificationPermission()
        getGames()
        subSlider()
        getDetails()
        // The flipper cycles every 5000 ms through whatever slides subSlider adds later. Until a
        // slider response arrives, it has nothing to show.
        vfSub.setAutoStart(true)
        vfSub.setFlipInterval(5000)

        // A pull-to-refresh repeats all three loads, all on the app's one Volley request queue.
        swipeRefresh!!.setOnRefreshListener {
            getGames()
            subSlider()
            getDetails()
        }
        btnAdd.setOnClickListener {
            val intent = Intent(this, Add::class.java)
            startActivity(intent)
        }
        btnWithdraw.setOnClickListener {
            val intent = Intent(this, Withdraw::class.java)
            startActivity(intent)
        }
        btnRates.setOnClickListener {
            val intent = Intent(this, Rates::class.java)
            startActivity(intent)
        }
        ivWallet.setOnClickListener {
            val intent = Intent(this, Add::class.java)
            startActivity(intent)
        }
        btnWhatsapp.setOnClickListener {
            // Prefixes the stored number with "+91 ". If getDetails has not stored
            // "admin_whatsapp" yet, the link carries only the prefix.
            val contact = "+91 ${sharedPreferences.getString("admin_whatsapp", "")}"
            val url = "https://api.whatsapp.com/send?phone=$contact"
            try {
                val pm: PackageManager = packageManager
                // Serves only as a presence check: it throws NameNotFoundException when the
                // package is absent, so the view intent starts only when it exists.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            } catch (e: PackageManager.NameNotFoundException) {
                Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT)
                    .show()
                e.printStackTrace()
            }
        }

        navView = findViewById(R.id.navView)
        // A null tint list leaves the menu icons in their own colours instead of tinting them.
        navView.itemIconTintList = null
        navView.setNavigationItemSelectedListener {
            //menu item click, set action here
            when (it.itemId) {
                R.id.sideProfile -> {
                    startActivity(Intent(this, Profile::class.java))
                }
                R.id.sideBid -> {
                    startActivity(Intent(this, Bids::class.java))
                }
                R.id.sideWin -> {
                    startActivity(Intent(this, Wins::class.java))
                }
                R.id.sideRates -> {
                    startActivity(Intent(this, Rates::class.java))
                }
                R.id.sideDeposit -> {
                    startActivity(Intent(this, Add::class.java))
                }
                R.id.sideWithdraw -> {
                    startActivity(Intent(this, Withdraw::class.java))
                }
                R.id.sideTransaction -> {
                    startActivity(Intent(this, Transaction::class.java))
                }
                R.id.sideShare -> {
                    try {
                        val i = Intent(Intent.ACTION_SEND)
                        i.type = "text/plain"
                        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        var shareMessage = "\nLet me recommend you this application\n\n"
                        // The shared text is the recommendation line followed by a store link
                        // built from this app's own package name.
                        shareMessage = """
                    ${shareMessage}https://play.google.com/store/apps/details?id=$packageName
                    
                    
                    """.trimIndent()
                        i.putExtra(Intent.EXTRA_TEXT, shareMessage)
                        // Any exception here is caught and dropped, so a failed share leaves the
                        // drawer item with no visible effect.
                        startActivity(Intent.createChooser(i, "choose one"))
                    } catch (e1: java.lang.Exception) {
                    }
                }
                R.id.sideLogout -> {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle("Logout")
                    alertDialog.setMessage("Are You Want to Logout From " + getString(R.string.app_name) + " App?")
                    // OK removes every stored key, including "mobile" and the details fields.
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                    // Home after logout.
                    alertDialog.setPositiveButton("OK") { dialog: DialogInterface, which: Int ->
                        val editor = sharedPreferences.edit()
                        editor.clear()
                        editor.apply()
                        val i = Intent(applicationContext, Login::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(i)
                        finish()
                        dialog.cancel()
                    }
                    alertDialog.show()
                }
            }
            // Returning true marks every selection as handled, including ids that match no branch.
            true
        }
    }

    /**
     * Posts to SLIDER_API with no form fields and expects an object whose "result" array holds
     * entries with an "image" name. It builds one full-stretch ImageView per entry.
     */
    private fun subSlider() {
        val sliderAPI = Config.SLIDER_API//url api
        // Only the slider's listeners, on success or error, clear the pull-to-refresh spinner.
        // The game and details responses never touch it.
        val responseListener = Response.Listener<String> { response: String ->
            swipeRefresh!!.isRefreshing = false
            try {
                val jsonObject = JSONObject(response)
                val dataArray = jsonObject.getJSONArray("result")
                // Replace the slides of a previous load
                vfSub.removeAllViews()
                // For example, three entries in "result" yield three ImageViews, which the flipper
                // then shows in turn.
                var i = 0
                val size = dataArray.length()
                while (i < size) {
                    val data = dataArray.getJSONObject(i)
                    // The image name is appended to Config.IMAGE_URL with nothing in between, so
                    // the joined string must already form a complete URL.
                    val image = Config.IMAGE_URL + data.getString("image")//image url
                    val imageFlipper = ImageView(this)
                    imageFlipper.scaleType = ImageView.ScaleType.FIT_XY
                    // Picasso fetches the image in the background, so the view is added to the
                    // flipper before its picture arrives.
                    Picasso.get().load(image).into(imageFlipper)
                    vfSub.addView(imageFlipper)
                    i++
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val errorListener = Response.ErrorListener { error: VolleyError ->
            swipeRefresh!!.isRefreshing = false
            Toast.makeText(
                this,
                "register error$error",
                Toast.LENGTH_LONG
            ).show()
        }
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, sliderAPI,
            responseListener,
            errorListener
        ) {
            // An empty map makes this a POST with no form fields.
            public override fun getParams(): Map<String, String> {
                return HashMap()
            }
        }
        val requestQueue = Config.queue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Posts to GAMES_API and turns each "result" entry into a GameData. Then it installs a new
     * adapter and layout manager on the RecyclerView.
     */
    private fun getGames() {
        val gamesAPI = Config.GAMES_API//url api
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, gamesAPI,
            Response.Listener { response ->
                Log.d("gameList", response)
                try {
                    val jsonobject = JSONObject(response)
                    val jsonarray = jsonobject.getJSONArray("result")
                    list = ArrayList()
                    for (i in 0 until jsonarray.length()) {
                        val jsonobject1 = jsonarray.getJSONObject(i)
                        val gameData = GameData()
                        // optString returns an empty string for a missing key instead of throwing,
                        // so one incomplete entry still produces a row.
                        gameData.gameName = jsonobject1.optString("games_name")
                        gameData.openTime = jsonobject1.optString("open_time")
                        gameData.closeTime = jsonobject1.optString("close_time")
                        gameData.openDigit = jsonobject1.optString("open_digit")
                        gameData.closeDigit = jsonobject1.optString("close_digit")
                        gameData.openPana = jsonobject1.optString("open_pana")
                        gameData.closePana = jsonobject1.optString("close_pana")
                        gameData.gameStatus = jsonobject1.optString("game_status")
                        gameData.marketStatus = jsonobject1.optString("market_status")
                        list.add(gameData)
                    }
                    // Each successful load creates a new adapter and a new LinearLayoutManager, so
                    // the list's scroll position resets on every refresh.
                    val gameAdapter = GameAdapter(list, this)
                    gameRecycle.setAdapter(gameAdapter)
                    val linearLayoutManager = LinearLayoutManager(this)
                    gameRecycle.setLayoutManager(linearLayoutManager)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { }) {
            public override fun getParams(): Map<String, String> {
                return HashMap()
            }
        }
        val requestQueue = Config.queue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Posts the stored mobile number to DETAILS_API. A "success" of "0" shows the server's
     * data.msg in a dialog. Any other value stores the account fields, redraws the game rows and
     * updates the wallet label.
     */
    private fun getDetails() {
        val detailsAPI = Config.DETAILS_API//url api
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, detailsAPI,
            Response.Listener { response: String ->

                try {
                    val jsonObj = JSONObject(response)
                    val success = jsonObj.getString("success")
                    // The check is a case-insensitive comparison of strings. A JSON number 0 also
                    // reads as "0", and any other value, such as "1", takes the storing branch.
                    if (success.equals("0", ignoreCase = true)) {
                        val json = jsonObj.getJSONObject("data")
                        val message = json.getString("msg")
                        val alertDialog = AlertDialog.Builder(this)
                        alertDialog.setTitle("Info!")
                        alertDialog.setMessage(message)
                        alertDialog.setPositiveButton(
                            "OK"
                        ) { dialog: DialogInterface, which: Int -> dialog.cancel() }
                        alertDialog.show()
                    } else {
                        // getString throws JSONException on any missing key. apply is then never
                        // reached and none of the eight fields is stored.
                        val json = jsonObj.getJSONObject("data")
                        val editor = sharedPreferences.edit()
                        editor.putString("wallet", json.getString("wallet"))
                        editor.putString("start_time", json.getString("start_time"))
                        editor.putString("min_bid", json.getString("min_bid"))
                        editor.putString("max_bid", json.getString("max_bid"))
                        editor.putString("status", json.getString("status"))
                        editor.putString("alert_message", json.getString("alert_message"))
                        editor.putString("admin_whatsapp", json.getString("admin_whatsapp"))
                        editor.putString("how_to", json.getString("how_to"))
                        editor.apply()
                        // Rows drawn before start_time was stored are drawn again with it.
                        gameRecycle.adapter?.notifyDataSetChanged()
                        // The wallet string is shown as is behind a rupee sign, for example "250"
                        // becomes "₹250".
                        tvWallet.text = "₹" + json.getString("wallet")

                        // apply updates the in-memory preferences at once, so this read sees the
                        // status just written. A status of "0" opens Result and finishes Home.
                        if(sharedPreferences.getString("status","0").equals("0")){
                            val intent = Intent(this, Result::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                Toast.makeText(
                    this,
                    "register error$error",
                    Toast.LENGTH_LONG
                ).show()
            }) {
            public override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()
                // An absent "mobile" key sends an empty string, so the server receives the field
                // even before a number is stored.
                params["mobile"] = sharedPreferences.getString("mobile", "").toString()

                return params
            }
        }
        val requestQueue = Config.queue(this)
        requestQueue.add(stringRequest)
    }

}
