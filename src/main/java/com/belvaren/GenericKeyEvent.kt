/*
 * Moves focus backward through OTP fields. On a DEL key-down in an empty field other than etOtp1,
 * it clears the previous field, focuses it and consumes the event; every other key returns false.
 */
package com.belvaren

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class GenericKeyEvent(private val currentView: EditText, private val previousView: EditText?) :
    View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {

        if (event!!.action == KeyEvent.ACTION_DOWN &&
            keyCode == KeyEvent.KEYCODE_DEL && currentView.id != R.id.etOtp1 &&
            currentView.text.isEmpty()
        ) {
            previousView!!.setText(null)
            previousView.requestFocus()
            return true
        }
        return false
    }
}
