/*
 * Covers the money screens and lists against the stub: deposits through Add, withdrawals and their
 * limits, the rate list, the bid, win and transaction histories with their date search, and the
 * Firebase service's token upload. Each test checks both what the screen shows and what the stub
 * recorded, such as stub.deposits, account wallets and stored tokens. A screen change that never
 * reaches the server therefore fails the test.
 */
package com.belvaren

import android.graphics.Color
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class MoneyTest : AppTest() {
    /** A finger's tap: the screen handles it before the next one comes. */
    private fun View.tap() {
        // A down then an up at (1, 1) makes one tap; draining the looper after it lets the screen
        // handle the tap before the next one arrives.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addRecordsAnUnpaidDepositByTheChosenMethod() {
        val home = home(wallet = 70)
        home.click(R.id.btnAdd)
        val add = next(home) as Add
        assertEquals("Wallet : ₹70", add.text(R.id.balance))
        // The first press has no amount, so the field is flagged and nothing is recorded.
        add.click(R.id.ivUpi)
        assertEquals("Amount is Required.", add.error(R.id.amount))
        add.type(R.id.amount, "500")
        add.click(R.id.ivUpi)
        assertTrue(dialog().message().startsWith("Deposit request of ₹500 by UPI is recorded"))
        // Dismissing the first dialog frees the screen for the second method.
        dialog().ok()
        add.click(R.id.ivQr)
        waitFor("the second deposit") { stub.deposits.size == 2 }
        // Each recorded deposit is a list of fields: index 2 holds the method and index 4 the
        // payment state.
        assertEquals(listOf("UPI unpaid", "QR unpaid"), stub.deposits.map { it[2] + " " + it[4] })
        // Unpaid deposits leave the stub wallet at the starting 70.
        assertEquals(70, stub.accounts["9000000000"]!!.wallet)
    }

    @Test
    fun withdrawTakesTheAmountFromTheWallet() {
        val home = home(wallet = 300)
        home.click(R.id.btnWithdraw)
        val withdraw = next(home) as Withdraw
        withdraw.click(R.id.btnWithdraw)
        assertEquals("Amount is Required.", withdraw.error(R.id.amount))
        withdraw.type(R.id.amount, "100")
        withdraw.click(R.id.btnWithdraw)
        // The amount passes, but the payment number is still empty and gets flagged.
        assertTrue(withdraw.error(R.id.mobi) != null)
        withdraw.type(R.id.mobi, "9876543210")
        // Two taps in a row; the wallet must drop by 100 only once, from 300 to 200.
        repeat(2) { withdraw.findViewById<View>(R.id.btnWithdraw).tap() }
        assertEquals("Success !", dialog().title())
        assertEquals("Withdraw request of ₹100 is accepted.", dialog().message())
        // About half a second of draining and sleeping lets any second request finish before the
        // wallet is read.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(200, stub.accounts["9000000000"]!!.wallet)
    }

    @Test
    fun withdrawingMoreThanTheWalletOffersAdd() {
        val home = home(wallet = 50)
        home.click(R.id.btnWithdraw)
        val withdraw = next(home) as Withdraw
        withdraw.type(R.id.mobi, "9876543210")
        // 100 exceeds the wallet of 50. 10000000000 is larger than an Int can hold, and it too
        // must end in the same dialog.
        for (amount in listOf("100", "10000000000")) {
            withdraw.type(R.id.amount, amount)
            withdraw.click(R.id.btnWithdraw)
            assertEquals("in sufficient Fund.", dialog().message())
            dialog().ok()
            // Confirming the dialog sends the user to Add to top up.
            assertTrue(next(withdraw) is Add)
        }
        // Neither refused amount may change the stub wallet.
        assertEquals(50, stub.accounts["9000000000"]!!.wallet)
    }

    @Test
    fun ratesShowEachGameType() {
        val home = home()
        home.click(R.id.btnRates)
        val rates = next(home) as Rates
        waitFor("the rates") { rates.text(R.id.ag).isNotEmpty() }
        // Rates print as "type : 1 pays n", read here for the first and last types.
        assertEquals("Single Digit : 1 pays 9", rates.text(R.id.aa))
        assertEquals("Full Sangam : 1 pays 10000", rates.text(R.id.ag))
    }

    @Test
    fun bidsWinsAndTransactionsListTodaysEntries() {
        val home = home(wallet = 100)
        stub.answer("/add-bid.php", mutableMapOf("phone_number" to "9000000000", "game_name" to "Day Market",
            "game_type" to "Single Pana", "digits" to "123,456", "points" to "10,20", "sessions" to "Open,Close"))
        home.navView().menu.performIdentifierAction(R.id.sideBid, 0)
        val bids = next(home) as Bids
        val bidList = bids.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the bids") { bidList.visibility == View.VISIBLE }
        assertEquals(2, bidList.adapter!!.itemCount)
        // Row 1 is the second bid, so it shows the Close session, the 456 pana and 20 points.
        assertTrue(texts(row(bidList, 1)).containsAll(listOf("Game Type  : Single Pana", "Session  : Close", "Close Panna  : 456", "Points  : 20")))
        home.navView().menu.performIdentifierAction(R.id.sideWin, 0)
        val wins = next(home) as Wins
        val winList = wins.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the wins") { winList.visibility == View.VISIBLE }
        assertEquals(1, winList.adapter!!.itemCount)
        // Only the open bid on 123 won, for 1400.
        assertTrue(texts(row(winList, 0)).containsAll(listOf("Open Panna  : 123", "Winning Points  : 1400")))
        home.navView().menu.performIdentifierAction(R.id.sideTransaction, 0)
        val transaction = next(home) as Transaction
        val moves = transaction.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the transactions") { moves.visibility == View.VISIBLE }
        // Credit of 100, bid of 10, win of 1400, bid of 20, in stub order; the first text of each
        // row is the signed amount.
        assertEquals(listOf("100", "-10", "1400", "-20"), (0 until 4).map { texts(row(moves, it))[0] })
        val credit = row(moves, 0)
        // Credits and debits differ in amount colour and icon background, checked on the first and
        // last rows.
        assertEquals(Color.parseColor("#80A03E"), credit.findViewById<TextView>(R.id.tvAmount).currentTextColor)
        assertEquals(R.drawable.fund, shadowOf(credit.findViewById<View>(R.id.llIcon).background).createdFromResId)
        val debit = row(moves, 3)
        assertEquals(Color.parseColor("#FF3866"), debit.findViewById<TextView>(R.id.tvAmount).currentTextColor)
        assertEquals(R.drawable.withdraw, shadowOf(debit.findViewById<View>(R.id.llIcon).background).createdFromResId)
    }

    @Test
    fun historySearchNeedsDatesAndHidesAnEmptyResult() {
        loggedIn(wallet = 100)
        stub.answer("/add-bid.php", mutableMapOf("phone_number" to "9000000000", "game_name" to "Day Market",
            "game_type" to "Single Digit", "digits" to "6", "points" to "10", "sessions" to "Open"))
        for (screen in listOf(Bids::class.java, Wins::class.java, Transaction::class.java)) {
            val history = Robolectric.buildActivity(screen).setup().get()
            val list = history.findViewById<RecyclerView>(R.id.recycler_view)
            waitFor("today's entries") { list.visibility == View.VISIBLE }
            // An empty end date must be flagged before any request is sent.
            history.type(R.id.edtEndDate, "")
            history.click(R.id.btnSearch)
            assertEquals("Select Valid Date", history.error(R.id.edtEndDate))
            // No entries fall in this old range, so the list hides rather than staying on today's
            // rows.
            history.type(R.id.edtStartDate, "01-01-2020")
            history.type(R.id.edtEndDate, "02-01-2020")
            history.click(R.id.btnSearch)
            waitFor("an empty result") { list.visibility == View.GONE }
        }
    }

    @Test
    fun firebaseTokenIsSentWithTheStoredMobile() {
        loggedIn()
        // With no stream, logs are no longer printed but still kept for getLogsForTag.
        ShadowLog.stream = null
        val service = Robolectric.buildService(SellerFirebaseService::class.java).create().get()
        service.onNewToken("token-1")
        // The token must be stored against the mobile saved by loggedIn.
        waitFor("the token") { stub.accounts["9000000000"]!!.token == "token-1" }
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Result").build())
        // The tag includes a trailing space, matching the service's tag exactly.
        assertTrue(ShadowLog.getLogsForTag("SellerFirebaseService ").any { it.type == Log.INFO && it.msg.startsWith("Message ::") })
    }
}
