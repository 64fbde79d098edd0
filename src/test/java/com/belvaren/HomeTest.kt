/*
 * Checks Home, Result and Chart against the stub: the games list, slides and stored details,
 * pull-to-refresh, single endpoints that fail, the buttons and drawer items that start other
 * screens, and the WhatsApp link. Most tests enter through home() or start(), and launched intents
 * are read with started() without building the target screen. Two private helpers change
 * conditions for one step only: refresh calls the SwipeRefreshLayout's listener directly, and
 * failing points one Config URL at a path the stub does not serve and restores it in finally.
 */
package com.belvaren

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.Calendar
import kotlin.reflect.KMutableProperty0

class HomeTest : AppTest() {
    @Test
    fun homeLoadsGamesSlidesAndDetails() {
        loggedIn(wallet = 250)
        // Holding the details answer lets the test show that the games list arrives and binds
        // before the details do.
        stub.held += "/details.php"
        val home = start() as Home
        waitFor("the games") { home.gameRecycle.adapter?.itemCount == 3 }
        row(home.gameRecycle, 0)
        // Releasing the held answer lets the details reach Home, and the rest of the test checks
        // what they filled in.
        stub.release()
        waitFor("the details") { home.tvWallet.text.isNotEmpty() }
        assertEquals("₹250", home.text(R.id.tvWallet))
        assertEquals(listOf("250", "00:00", "10", "500", "1", "Hello", "9000000001", "Play"),
            listOf("wallet", "start_time", "min_bid", "max_bid", "status", "alert_message", "admin_whatsapp", "how_to").map { prefs.getString(it, "") })
        // The first row gives, in view order, name, result, status and times; the all-day game
        // reads Running.
        assertEquals(listOf("Day Market", "123-67-890", "Running", "Open 11:59 PM Close 11:59 PM"), texts(row(home.gameRecycle, 0)))
        val play = row(home.gameRecycle, 0).findViewById<ImageView>(R.id.btnPlay)
        // The Play button of a running market is tinted green.
        assertEquals(ContextCompat.getColor(context, R.color.green), play.backgroundTintList!!.defaultColor)
        // Rows 1 and 2 are markets the stub data marks as not running, so both read Closed.
        assertEquals("Closed", texts(row(home.gameRecycle, 1))[2])
        assertEquals("Closed", texts(row(home.gameRecycle, 2))[2])
        waitFor("the slides") { home.vfSub.childCount == 2 }
    }

    @Test
    fun pullToRefreshRepeatsTheLoads() {
        val home = home(wallet = 250)
        stub.credit("9000000000", 50)
        // Counts the Volley dispatcher threads before the refresh to compare with the count after.
        val threads = dispatchers()
        val refresh = refresh(home)
        waitFor("the new wallet") { home.tvWallet.text == "₹300" && !refresh.isRefreshing }
        assertEquals("300", prefs.getString("wallet", ""))
        // A refresh must reuse the existing request queue. A new queue would start more
        // NetworkDispatcher threads and change the count.
        assertEquals(threads, dispatchers())
    }

    @Test
    fun failedLoadsEndTheRefreshAndSaySo() {
        val home = home()
        waitFor("the slides") { home.vfSub.childCount == 2 }
        // Only the end of the refresh is checked here, so a failed slider load must still clear
        // the spinner.
        failing(Config::SLIDER_API) {
            val refresh = refresh(home)
            waitFor("the slides to fail") { !refresh.isRefreshing }
        }
        // Status "0" in the preferences makes the next start() land on Result.
        prefs.edit().putString("status", "0").apply()
        val result = start() as Result
        waitFor("the results") { result.gameRecycle.adapter?.itemCount == 3 }
        // The toast is reset so the assertion below cannot match an older toast.
        ShadowToast.reset()
        failing(Config::GAMES_API) {
            val refresh = refresh(result)
            waitFor("the results to fail") { !refresh.isRefreshing }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("register error"))
        }
        ShadowToast.reset()
        failing(Config::BIDS_API) {
            // Bids loads as soon as setup runs, so building it is enough to trigger the failing
            // request.
            Robolectric.buildActivity(Bids::class.java).setup()
            waitFor("the bids to fail") { ShadowToast.getTextOfLatestToast()?.startsWith("register error") == true }
        }
    }

    /** Pulls a screen's list down, as a user refreshes it. */
    private fun refresh(screen: Activity): SwipeRefreshLayout {
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The flag is set by hand because no real swipe happens. The screen must clear it when its
        // loads end, and the callers wait for that.
        refresh.isRefreshing = true
        // mListener is a private field of SwipeRefreshLayout; reading it by reflection calls the
        // screen's own refresh handler.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return refresh
    }

    /** Runs a step while the stub answers one of Config's URLs with Not found. */
    private fun failing(url: KMutableProperty0<String>, step: () -> Unit) {
        val old = url.get()
        // Appending -missing gives a path the stub does not serve, so that one request fails while
        // every other URL still works.
        url.set("$old-missing")
        try {
            step()
        } finally {
            // Config's URLs are shared by every test, so the old value is restored even when the
            // step throws.
            url.set(old)
        }
    }

    /**
     * Matches by class name, counting only live threads.
     */
    private fun dispatchers() = Thread.getAllStackTraces().keys.count { it.isAlive && it.javaClass.name == "com.android.volley.NetworkDispatcher" }

    @Test
    fun statusZeroFromTheServerMovesToResult() {
        loggedIn()
        // The stored status stays "1"; only the server's answer says 0, and Home must act on it.
        stub.accounts["9000000000"]!!.status = "0"
        val home = start()
        assertTrue(next(home) is Result)
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val home = home()
        // The wallet icon opens Add just as the Add button does.
        for ((id, screen) in listOf(R.id.btnAdd to Add::class, R.id.btnWithdraw to Withdraw::class, R.id.btnRates to Rates::class, R.id.ivWallet to Add::class)) {
            home.click(id)
            assertEquals(screen.java.name, started(home)!!.component!!.className)
        }
    }

    @Test
    fun gameRowsOpenChartAndPlayOnlyWhileTheMarketRuns() {
        val home = home()
        waitFor("the games") { home.gameRecycle.adapter?.itemCount == 3 }
        row(home.gameRecycle, 0).findViewById<View>(R.id.btnPlay).performClick()
        val select = started(home)!!
        assertEquals(SelectGame::class.java.name, select.component!!.className)
        // The extras carry the game's name and its open and close times as shown in the list.
        assertEquals(listOf("Day Market", "11:59 PM", "11:59 PM"), listOf("gameName", "stTimeN", "clTimeN").map { select.getStringExtra(it) })
        row(home.gameRecycle, 1).findViewById<View>(R.id.btnPlay).performClick()
        // The two closed rows answer with different toasts, so the stub's two closed games are
        // told apart.
        assertEquals("Market Closed..", ShadowToast.getTextOfLatestToast())
        row(home.gameRecycle, 2).findViewById<View>(R.id.btnPlay).performClick()
        assertEquals("Market Closed for Today", ShadowToast.getTextOfLatestToast())
        // With status "0" stored, Play on a running market starts Chart instead of SelectGame.
        prefs.edit().putString("status", "0").apply()
        row(home.gameRecycle, 0).findViewById<View>(R.id.btnPlay).performClick()
        assertEquals(Chart::class.java.name, started(home)!!.component!!.className)
    }

    @Test
    fun chartLoadsTheGamesResultPage() {
        val home = home()
        waitFor("the games") { home.gameRecycle.adapter?.itemCount == 3 }
        row(home.gameRecycle, 0).findViewById<View>(R.id.btnChart).performClick()
        val chart = next(home) as Chart
        assertEquals("Day Market", chart.text(R.id.tvTitle))
        val url = shadowOf(chart.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The URL is built on the stub's address, with the game's name form-encoded so its space
        // becomes +.
        assertEquals("http://127.0.0.1:$port/panel-chart.php?id=Day+Market", url)
        // Reads the page straight from the stub to show it really holds the game's result.
        assertTrue(URL(url).readText().contains("123-67-890"))
    }

    @Test
    fun resultShowsTheResultsAndItsBottomBar() {
        loggedIn()
        prefs.edit().putString("status", "0").apply()
        val result = start() as Result
        waitFor("the results") { result.gameRecycle.adapter?.itemCount == 3 }
        val c = Calendar.getInstance()
        // Day, month and year without leading zeros; Calendar.MONTH counts from 0, hence the + 1.
        val today = "${c.get(Calendar.DAY_OF_MONTH)}-${c.get(Calendar.MONTH) + 1}-${c.get(Calendar.YEAR)}"
        assertEquals(listOf("Day Market", "123-67-890", today, "Chart"), texts(row(result.gameRecycle, 0)))
        // The details answer stores the account's status "1", and that shows the bottom bar.
        waitFor("the details") { prefs.getString("status", "") == "1" }
        val bottom = result.findViewById<BottomNavigationView>(R.id.bottom)
        assertEquals(View.VISIBLE, bottom.visibility)
        row(result.gameRecycle, 0).findViewById<View>(R.id.btnChart).performClick()
        assertEquals(Chart::class.java.name, started(result)!!.component!!.className)
        for ((id, screen) in listOf(R.id.itemRate to Rates::class, R.id.itemWithdraw to Withdraw::class, R.id.itemPlay to Home::class)) {
            bottom.selectedItemId = id
            assertEquals(screen.java.name, started(result)!!.component!!.className)
        }
        // Result finishes once it has started another screen from the bar.
        assertTrue(result.isFinishing)
        // With status 0 both on the server and in the preferences, a new Result must hide its bar.
        stub.accounts["9000000000"]!!.status = "0"
        prefs.edit().putString("status", "0").apply()
        val hidden = start() as Result
        waitFor("the bar to hide") { hidden.findViewById<View>(R.id.bottom).visibility == View.GONE }
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val home = home()
        val screens = listOf(R.id.sideProfile to Profile::class, R.id.sideBid to Bids::class, R.id.sideWin to Wins::class,
            R.id.sideRates to Rates::class, R.id.sideDeposit to Add::class, R.id.sideWithdraw to Withdraw::class,
            R.id.sideTransaction to Transaction::class)
        for ((id, screen) in screens) {
            home.navView().menu.performIdentifierAction(id, 0)
            assertEquals(screen.java.name, started(home)!!.component!!.className)
        }
        home.navView().menu.performIdentifierAction(R.id.sideShare, 0)
        val chooser = started(home)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals("Belvaren", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.belvaren"))
    }

    @Test
    fun whatsappOpensTheAdminChatOnlyWhenInstalled() {
        val home = home()
        home.click(R.id.btnWhatsapp)
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast())
        // Without the package installed, only the toast appears and no intent is started.
        assertFalse(started(home) != null)
        // Registering a package named com.whatsapp is enough for the install check to pass.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        home.click(R.id.btnWhatsapp)
        // The admin number from the details answer, prefixed with +91, goes into the link.
        assertEquals("https://api.whatsapp.com/send?phone=+91 9000000001", started(home)!!.data.toString())
    }
}
