package com.belvaren

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object Config {
        /**
         * Object properties initialise top to bottom, so BASE_URL must stay above every URL built
         * from it; changing it later leaves the derived URLs unchanged. The system property
         * belvaren.base_url points the app at another server, such as the stub in stubs/.
         */
        private var BASE_URL = System.getProperty("belvaren.base_url", "https://results-portal.example")
        private var API_URL = "$BASE_URL/application_api"

        var OTP_API = "$API_URL/send-otp.php"

        var IMAGE_URL = "$BASE_URL/image/"

        /**
         * The URL-encoded game name is appended directly after id=.
         */
        var RESULT_URL = "$BASE_URL/panel-chart.php?id="

        var LOGIN_API = "$API_URL/login.php"

        var REGISTER_API = "$API_URL/register.php"

        var WALLET_API = "$API_URL/wallet.php"

        var BIDS_API = "$API_URL/bids.php"

        var WINS_API = "$API_URL/wins.php"

        var DEPOSIT_API = "$API_URL/deposit.php"

        var RATES_API = "$API_URL/rates.php"

        var TRANSACTION_API = "$API_URL/transaction.php"

        var WITHDRAW_API = "$API_URL/withdraw.php"

        var GAMES_API = "$API_URL/games.php"

        var DETAILS_API = "$API_URL/details.php"

        var SLIDER_API = "$API_URL/slider.php"

        var ADD_BID = "$API_URL/add-bid.php"

        var ADD_SANGAM = "$API_URL/add-sangam.php"

        var PROFILE_API = "$API_URL/edit-profile.php"

        var LAST_SEEN_API = "$API_URL/last-seen.php"

        var DB_NAME = "app_database"

        // The app's one request queue; each Volley.newRequestQueue starts threads that never stop
        private var queue: RequestQueue? = null

        fun queue(context: Context): RequestQueue =
                queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }

        // Returns "yes" if the current time lies between timeOne (24-hour) and timeTwo (12-hour), else "no"
        fun check(timeOne: String, timeTwo: String): String {
                val _24HourSDF = SimpleDateFormat("HH:mm")
                val _12HourSDF = SimpleDateFormat("hh:mm a")
                val inputFormat = SimpleDateFormat("hh:mm a")
                val resultdate = Date()
                // Formatting and reparsing the current time drops its date and seconds, so only
                // hour and minute are compared. For example, at 10:15 PM with timeOne "21:30" and
                // timeTwo "11:00 PM" the result is yes.
                val currentTime = inputFormat.format(resultdate)

                var _24HourDt: Date
                var startTime: Date
                var endTime: Date
                var check = ""
                try {
                        // Every value comes from a time-only string, so all fall on the same epoch
                        // day; a window that passes midnight never gives yes.
                        _24HourDt = _24HourSDF.parse(timeOne)
                        startTime = inputFormat.parse(_12HourSDF.format(_24HourDt))
                        endTime = inputFormat.parse(timeTwo)

                        val dateCurrent = inputFormat.parse(currentTime)
                        // Both bounds are exclusive: during the opening or closing minute itself
                        // the result is no.
                        check = if (dateCurrent.after(startTime) && dateCurrent.before(endTime)) {
                                "yes"
                        } else {
                                "no"
                        }
                } catch (e: ParseException) {
                        // On a parse failure the empty string is returned, neither yes nor no.
                        e.printStackTrace()
                }
                return check
        }
}
