/*
 * Places bids as a player does: Play handles the single types, and HalfPlay and FullPlay handle
 * the sangams. They are reached through SelectGame from Home's first game, or Play is started
 * directly with its extras. The play helper writes the preference values Play reads: mobile, start
 * time, bid limits of 10 and 500, and a wallet of 100. Limits and funds can therefore be tested
 * without the network. add fills fields and presses btSubmit to list an entry. The final submit
 * goes to the stub, which keeps each bid in stub.bids with its amount won.
 */
package com.belvaren

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PlayTest : AppTest() {
    /** SelectGame as the Play button of the all-day game opens it. */
    private fun selectGame(wallet: Long): SelectGame {
        // Home's first row is the all-day game, whose Play button opens SelectGame.
        val home = home(wallet)
        waitFor("the games") { home.gameRecycle.adapter?.itemCount == 3 }
        row(home.gameRecycle, 0).findViewById<View>(R.id.btnPlay).performClick()
        return next(home) as SelectGame
    }

    private fun play(type: String, openTime: String = "11:59 PM"): Play {
        // Play reads these stored values rather than fetching details, so the limits and the
        // wallet of 100 are fixed.
        prefs.edit().putString("mobile", "9000000000").putString("start_time", "00:00").putString("min_bid", "10")
            .putString("max_bid", "500").putString("wallet", "100").apply()
        val intent = Intent(context, Play::class.java).putExtra("gameNm", "Day Market").putExtra("gameType", type)
            .putExtra("stTime", openTime).putExtra("clTime", "11:59 PM")
        return Robolectric.buildActivity(Play::class.java, intent).setup().get()
    }

    private fun Activity.add(vararg values: Pair<Int, String>) {
        values.forEach { (id, value) -> type(id, value) }
        click(R.id.btSubmit)
    }

    private fun Activity.entries(): Int = findViewById<ListView>(R.id.list).adapter.count

    /**
     * Builds a fresh row view through getView with no recycled view, so rows can be read without a
     * layout pass.
     */
    private fun Activity.entry(position: Int): View = findViewById<ListView>(R.id.list).let { it.adapter.getView(position, null, it) }

    @Test
    fun singleDigitBidsAreAddedAndSubmitted() {
        val select = selectGame(wallet = 500)
        select.click(R.id.img1)
        val play = next(select) as Play
        // The open session is chosen by default while the open time is still ahead.
        assertTrue(play.findViewById<RadioButton>(R.id.rbOpen).isChecked)
        play.add(R.id.etValue to "6", R.id.etPoints to "20")
        play.add(R.id.etValue to "3", R.id.etPoints to "30")
        assertEquals(2, play.entries())
        // 20 + 30 points listed.
        assertEquals("Total Points : 50", play.text(R.id.totalPt))
        play.click(R.id.btSubmitFinal)
        assertEquals("Bid placed successfully", dialog().message())
        // A successful submit empties the list.
        assertEquals(0, play.entries())
        // 500 − 50 in bids + 180 won on 6 = 630.
        assertEquals("630", prefs.getString("wallet", ""))
        // 20 points on 6 won 180, which is 20 × 9 at the single-digit rate; 3 won nothing.
        assertEquals(listOf("6" to 180L, "3" to 0L), stub.bids.map { it.openDigit to it.won })
    }

    @Test
    fun theNumberMustFitTheType() {
        // For each type, a rejected number is paired with an accepted one. The single and jodi
        // types differ by length. For the pana types, as 123, 112 and 111 show, the three digits
        // must be all different, form one pair, or be all the same.
        val cases = listOf("Single Digit" to listOf("12", "1"), "Jodi Digit" to listOf("1", "12"), "Single Pana" to listOf("112", "123"),
            "Double Pana" to listOf("123", "112"), "Triple Pana" to listOf("112", "111"))
        for ((type, numbers) in cases) {
            val play = play(type)
            play.add(R.id.etValue to numbers[0], R.id.etPoints to "10")
            assertNotNull(type, play.error(R.id.etValue))
            assertEquals(0, play.entries())
            play.add(R.id.etValue to numbers[1], R.id.etPoints to "10")
            assertEquals(type, 1, play.entries())
        }
    }

    @Test
    fun pointsLieWithinTheLimitsAndTheWallet() {
        val play = play("Single Digit")
        // 9 is below the minimum of 10, 501 above the maximum of 500, and an empty field has no
        // points at all.
        for (points in listOf("9", "501", "")) {
            play.add(R.id.etValue to "5", R.id.etPoints to points)
            assertNotNull(play.error(R.id.etPoints))
        }
        play.add(R.id.etValue to "5", R.id.etPoints to "60")
        // After 60 is listed, another 50 would total 110, more than the wallet of 100, so only the
        // first entry stays.
        play.add(R.id.etValue to "5", R.id.etPoints to "50")
        assertEquals("in sufficient Fund.", play.error(R.id.etPoints))
        assertEquals(1, play.entries())
        // Play deletes a row at once, with no confirming dialog.
        play.entry(0).findViewById<View>(R.id.ivDelete).performClick()
        assertEquals(0, play.entries())
    }

    @Test
    fun openSessionOnlyBeforeTheOpenTimeAndNoneForJodi() {
        // 12:00 AM is the start of the day, so the open session is already past: the Open button
        // hides and entries go to Close.
        val late = play("Single Digit", openTime = "12:00 AM")
        assertEquals(View.GONE, late.findViewById<View>(R.id.rbOpen).visibility)
        late.add(R.id.etValue to "5", R.id.etPoints to "10")
        assertEquals("Close", (late.findViewById<ListView>(R.id.list).adapter.getItem(0) as PlayData).session)
        // Jodi bids carry no session, so the whole session group is hidden.
        assertEquals(View.GONE, play("Jodi Digit").findViewById<View>(R.id.sessionLayout).visibility)
    }

    @Test
    fun aRefusedSubmitShowsItsMessageAndKeepsTheEntries() {
        // The stub account has no funds, so the local wallet of 100 lets the entry be listed but
        // the server refuses the submit.
        loggedIn()
        val play = play("Single Digit")
        play.add(R.id.etValue to "5", R.id.etPoints to "50")
        play.click(R.id.btSubmitFinal)
        assertEquals("Info !", dialog().title())
        assertEquals("in sufficient Fund.", dialog().message())
        assertEquals(1, play.entries())
        // A refused submit records no bid and keeps the entry for another try.
        assertTrue(stub.bids.isEmpty())
    }

    @Test
    fun selectGameShowsTheSangamsAndJodiOnlyBeforeTheOpenTime() {
        val select = selectGame(wallet = 0)
        // With the open time still ahead, the full-sangam choice is shown.
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id.img6).visibility)
        select.click(R.id.img7)
        val jodi = started(select)!!
        assertEquals(listOf("Day Market", "Jodi Digit", "11:59 PM", "11:59 PM", "Digit"),
            listOf("gameNm", "gameType", "stTime", "clTime", "game").map { jodi.getStringExtra(it) })
        // SelectGame started directly with an open time of 12:00 AM, which has already passed.
        val intent = Intent(context, SelectGame::class.java).putExtra("gameName", "Day Market").putExtra("stTimeN", "12:00 AM")
        val late = Robolectric.buildActivity(SelectGame::class.java, intent).setup().get()
        // Past the open time, only img4 stays visible; img5, img6 and img7, the jodi among them,
        // hide.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE),
            listOf(R.id.img4, R.id.img5, R.id.img6, R.id.img7).map { late.findViewById<View>(it).visibility })
    }

    @Test
    fun halfSangamPairsByTheSession() {
        val select = selectGame(wallet = 500)
        select.click(R.id.img5)
        val half = next(select) as HalfPlay
        // In the open session the first field wants a single digit, so 123 is refused.
        half.add(R.id.etValue to "123", R.id.autoCompleteTextView to "890", R.id.etPoints to "10")
        assertNotNull(half.error(R.id.etValue))
        half.add(R.id.etValue to "6", R.id.autoCompleteTextView to "890", R.id.etPoints to "10")
        // In the close session the fields swap: a pana first, then a single digit, so 77 is
        // refused.
        half.click(R.id.rbClose)
        half.add(R.id.etValue to "123", R.id.autoCompleteTextView to "77", R.id.etPoints to "10")
        assertNotNull(half.error(R.id.autoCompleteTextView))
        half.add(R.id.etValue to "123", R.id.autoCompleteTextView to "7", R.id.etPoints to "10")
        assertEquals(listOf("Open Digit : 6", "Close Pana : 890", "Points : 10", "Session : Open", "Delete"), texts(half.entry(0)))
        // Two entries of 10 points each.
        assertEquals("Total Points : 20", half.text(R.id.totalPt))
        half.click(R.id.btSubmitFinal)
        assertEquals("Bid placed successfully", dialog().message())
        // 500 − 20 = 480, so the stub credited 20000 in winnings for these two bids.
        assertEquals("20480", prefs.getString("wallet", ""))
        // The open bid carries an open digit and a close pana; the close bid carries an open pana
        // and a close digit.
        assertEquals(listOf("6/-/-/890", "-/123/7/-"), stub.bids.map { "${it.openDigit}/${it.openPana}/${it.closeDigit}/${it.closePana}" })
    }

    @Test
    fun fullSangamEntriesAreDeletedThroughTheAdapterAndSubmitted() {
        val select = selectGame(wallet = 500)
        select.click(R.id.img6)
        val full = next(select) as FullPlay
        full.add(R.id.etValue to "12", R.id.autoCompleteTextView to "890", R.id.etPoints to "10")
        // 12 is only two digits, not a pana.
        assertNotNull(full.error(R.id.etValue))
        full.add(R.id.etValue to "123", R.id.autoCompleteTextView to "890", R.id.etPoints to "10")
        full.add(R.id.etValue to "111", R.id.autoCompleteTextView to "222", R.id.etPoints to "20")
        // FullPlay asks for confirmation through a dialog, and only confirming it removes the
        // 123/890 entry.
        full.entry(0).findViewById<View>(R.id.ivDelete).performClick()
        dialog().ok()
        assertEquals(1, full.entries())
        assertEquals("Total Points : 20", full.text(R.id.totalPt))
        full.click(R.id.btSubmitFinal)
        assertEquals("Bid placed successfully", dialog().message())
        // 500 − 20 = 480 with nothing won; only the 111/222 bid reached the stub.
        assertEquals("480", prefs.getString("wallet", ""))
        assertEquals(listOf("111/222"), stub.bids.map { "${it.openPana}/${it.closePana}" })
    }
}
