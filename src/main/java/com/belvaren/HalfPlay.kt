/*
 * Half-sangam form of FullPlay. It reuses FullPlay's whole flow and swaps only the layout, the
 * pairing check and the row adapter. The Open radio button decides which side is a single digit.
 * When Open is checked, the first value must be one digit and the second a pana; when it is
 * unchecked, the reverse holds. Both values go into the same open_pana and close_pana fields, with
 * the session set from the button.
 */
package com.belvaren

import android.os.Bundle
import android.widget.RadioButton

/**
 * Half Sangam: session Open pairs an open digit with a close pana, Close an open pana with a close
 * digit. Entries are shown by HalfSangamAdapter; the rest is FullPlay's.
 */
class HalfPlay : FullPlay() {
    private lateinit var rbOpen: RadioButton
    private lateinit var rbClose: RadioButton
    /**
     * Overriding the layout makes FullPlay.onCreate inflate the half-sangam screen before it binds
     * the shared views.
     */
    override val layout = R.layout.activity_half_play

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first, because it sets the content view that rbOpen and rbClose
        // are found in.
        super.onCreate(savedInstanceState)
        rbOpen = findViewById(R.id.rbOpen)
        rbClose = findViewById(R.id.rbClose)
        rbOpen.isChecked = true
        rbOpen.setOnCheckedChangeListener { _, open ->
            etValue.hint = if (open) "Open Digit" else "Open Pana"
            autoCompleteTextView.hint = if (open) "Close Pana" else "Close Digit"
        }
    }

    override fun makeEntry(first: String, second: String): PlayData? {
        val open = rbOpen.isChecked
        // With Open checked, 7 then 123 passes. With Close checked, 123 then 7 passes. A value
        // such as 12 fails on either side.
        if (if (open) !Play.fits("Single Digit", first) else !isPana(first)) {
            etValue.error = if (open) "Enter a valid Open Digit" else "Enter a valid Open Pana"
            return null
        }
        if (if (open) !isPana(second) else !Play.fits("Single Digit", second)) {
            autoCompleteTextView.error = if (open) "Enter a valid Close Pana" else "Enter a valid Close Digit"
            return null
        }
        val playData = PlayData()
        playData.push_type = if (open) "Open Digit" else "Open Pana"
        playData.open_pana = first
        playData.close_pana = second
        playData.session = if (open) "Open" else "Close"
        return playData
    }

    override fun showList() {
        list.adapter = HalfSangamAdapter(this, playList)
        totalPt.text = "Total Points : " + Play.total(playList)
    }
}
