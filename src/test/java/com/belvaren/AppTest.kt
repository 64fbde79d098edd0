/*
 * Base for the screen tests. Each test gets a fresh ApiStub loaded from a data file and started on
 * one local port. It also gets helpers that launch the app, follow started screens, seed accounts,
 * and read views and dialogs. startStub runs before every test, so the stub, Picasso's provider
 * and the notification permission are in place before any screen opens; stopStub shuts the stub
 * after. The port is chosen once and written to belvaren.base_url, and the chart URL checked in
 * HomeTest is built on that address.
 */
package com.belvaren

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belvaren.stub.ApiStub
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket
import java.nio.file.Path
import java.time.Duration

/**
 * Runs the app as its users start it, against the stub web API on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Set anew by startStub before each test, so stub state never carries from one test to the
     * next.
     */
    lateinit var stub: ApiStub
    val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The preference file the tests read and seed; the app's screens store mobile, wallet, status
     * and details under these keys.
     */
    val prefs get() = context.getSharedPreferences("myApp", Context.MODE_PRIVATE)

    @Before
    fun startStub() {
        // Setting belvaren.stub_data points the stub at another data file; otherwise the file
        // under test resources is used.
        stub = ApiStub(Path.of(System.getProperty("belvaren.stub_data", "src/test/resources/stub-data.txt")))
        stub.start(port)
        // Creates Picasso's content provider by hand, so Picasso has a context when screens load
        // images.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopStub() {
        stub.stop()
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // 10_000_000_000 nanoseconds is ten seconds; past that, check throws with the description
        // given.
        val end = System.nanoTime() + 10_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out waiting for $what" }
            // Draining the paused main looper lets callbacks posted from network threads run
            // between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Starts the launcher activity, waits out the splash and opens the screen it chose. */
    fun start(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // Advances the main looper's clock three seconds so the splash's delayed start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return next(splash)
    }

    /** Opens the screen that the app started last, once it has started one. */
    fun next(from: Activity): Activity {
        // The queue is only peeked while waiting, because nextStartedActivity removes the intent
        // it returns.
        waitFor("a screen to start") { shadowOf(from.application).peekNextStartedActivity() != null }
        val intent = shadowOf(from.application).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** An account in the stub, registered as the app registers one, with password 1234. */
    fun account(mobile: String) {
        // Sends the same fields the register screen sends, so the account matches one made through
        // the app.
        stub.answer("/register.php", mutableMapOf("name" to "Ann", "mobile" to mobile, "password" to "1234"))
    }

    /** An account in the stub whose mobile is stored as after a login. */
    fun loggedIn(mobile: String = "9000000000", wallet: Long = 0): String {
        account(mobile)
        // credit is only called for a positive amount, so the default of 0 leaves the new account
        // as registered.
        if (wallet > 0) stub.credit(mobile, wallet)
        // Status "1" is what start() needs to land on Home rather than Result.
        prefs.edit().putString("mobile", mobile).putString("status", "1").apply()
        return mobile
    }

    /** Home after the start of a logged-in user, with its details loaded. */
    fun home(wallet: Long = 0): Home {
        loggedIn(wallet = wallet)
        val home = start() as Home
        // The wallet label is filled only once the details answer arrives, so an empty label means
        // that answer is still pending.
        waitFor("the details") { home.tvWallet.text.isNotEmpty() }
        return home
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.error(id: Int): String? = findViewById<TextView>(id).error?.toString()

    /** Lays out a list and returns its row at a position. */
    fun row(list: RecyclerView, position: Int): View {
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the list bind its visible
        // rows. A position below that height has no holder, and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Collects every TextView's text depth-first in child order; buttons and edit fields are
     * TextViews too. For example, a row with a title and a layout holding two labels gives three
     * strings in that order.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun dialog(): AlertDialog {
        // Waits until the latest dialog is showing, because dialogs often open only after a
        // network answer.
        waitFor("a dialog") { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun Dialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun Dialog.title(): String = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /**
     * Presses the positive button and drains the looper so that whatever the button starts has run
     * before the test goes on.
     */
    fun AlertDialog.ok() {
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Home.navView(): NavigationView = findViewById(R.id.navView)

    /**
     * Consumes the next started intent; it returns null when nothing was started since the last
     * read.
     */
    fun started(from: Activity): Intent? = shadowOf(from.application).nextStartedActivity

    companion object {
        /**
         * Reuses a port already named in belvaren.base_url, taking the text after the last colon.
         * Otherwise it binds port 0 to get a free port from the system, closes the socket and
         * records the URL, so every later read in the same JVM finds the same port.
         */
        val port: Int = System.getProperty("belvaren.base_url")?.substringAfterLast(":")?.toInt()
            ?: ServerSocket(0).use { it.localPort }.also { System.setProperty("belvaren.base_url", "http://127.0.0.1:$it") }
    }
}
