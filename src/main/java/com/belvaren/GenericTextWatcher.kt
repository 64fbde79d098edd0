/*
 * Moves focus forward through OTP fields. After the text of etOtp1, etOtp2 or etOtp3 becomes
 * exactly one character, the next view requests focus; other ids do nothing, and the other two
 * callbacks are empty.
 */
package com.belvaren

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class GenericTextWatcher(
    private val currentView: View,
    private val nextView: View?
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {

        val text = editable.toString()
        when (currentView.id) {

            // For these three ids nextView must be non-null, or typing a single character throws.
            R.id.etOtp1 -> if (text.length == 1)
                nextView!!.requestFocus()

            R.id.etOtp2 -> if (text.length == 1)
                nextView!!.requestFocus()

            R.id.etOtp3 -> if (text.length == 1)
                nextView!!.requestFocus()

        }
    }

}
