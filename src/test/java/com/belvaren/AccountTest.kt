/*
 * Drives the login, registration, profile, logout and one-time-code screens through their views,
 * and checks what they show, what lands in the shared preferences and what the stub's accounts
 * hold. Each test seeds the stub with account or credit first. It then opens the app with start,
 * fills fields with type, presses with click and follows each launched screen with next, so a
 * screen is only inspected after the one before it has started it. Field refusals are read back
 * through error. Server refusals are read through the latest dialog.
 */
package com.belvaren

import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    @Test
    fun loginStoresTheAccountAndOpensHome() {
        account("9111111111")
        stub.credit("9111111111", 40)
        val login = start() as Login
        login.type(R.id.etMobile, "9111111111")
        login.type(R.id.etPassword, "1234")
        login.click(R.id.llProceed)
        assertTrue(next(login) is Home)
        // Each key is read with an empty default, so a key the login never wrote shows up as an
        // empty string in the compared list.
        assertEquals(listOf("9111111111", "Ann", "40", "1"), listOf("mobile", "name", "wallet", "status").map { prefs.getString(it, "") })
    }

    @Test
    fun loginChecksItsFieldsAndShowsARefusal() {
        val login = start() as Login
        // Nine digits, one fewer than the mobiles used elsewhere, so only the mobile field is
        // flagged on this press.
        login.type(R.id.etMobile, "911111111")
        login.click(R.id.llProceed)
        assertEquals("Required Field", login.error(R.id.etMobile))
        login.type(R.id.etMobile, "9111111111")
        login.type(R.id.etPassword, "123")
        login.click(R.id.llProceed)
        assertEquals("Required Field", login.error(R.id.etPassword))
        login.type(R.id.etPassword, "1234")
        // Both fields now pass the screen's own checks, but no account was seeded, so the refusal
        // comes back from the stub and appears as a dialog rather than a field error.
        login.click(R.id.llProceed)
        assertEquals("Info!", dialog().title())
        assertEquals("Invalid mobile number or password", dialog().message())
    }

    @Test
    fun loginWithStatusZeroOpensResult() {
        account("9111111111")
        // Editing the stub's record after registering makes the login answer carry status 0.
        stub.accounts["9111111111"]!!.status = "0"
        val login = start() as Login
        login.type(R.id.etMobile, "9111111111")
        login.type(R.id.etPassword, "1234")
        login.click(R.id.llProceed)
        assertTrue(next(login) is Result)
    }

    @Test
    fun registerFromLoginOpensHome() {
        val login = start() as Login
        login.click(R.id.tvRegister)
        val register = next(login) as Register
        register.type(R.id.etName, "Ben")
        register.type(R.id.etMobile, "9222222222")
        register.type(R.id.etPassword, "4321")
        register.click(R.id.llProceed)
        assertTrue(next(register) is Home)
        assertEquals("Ben", prefs.getString("name", ""))
        // The password is read from the stub's account, which shows that the form's values reached
        // the register request.
        assertEquals("4321", stub.accounts["9222222222"]!!.password)
    }

    @Test
    fun registerChecksNameMobileAndPasswordInOrder() {
        // Registering this mobile up front is what makes the final press end in the
        // duplicate-number dialog.
        account("9111111111")
        val register = Robolectric.buildActivity(Register::class.java).setup().get()
        register.type(R.id.etName, "B")
        register.click(R.id.llProceed)
        assertEquals("Required Field", register.error(R.id.etName))
        // Only the first failing field is flagged on each press; the mobile stays unflagged while
        // the name is still too short.
        assertNull(register.error(R.id.etMobile))
        register.type(R.id.etName, "Ben")
        register.click(R.id.llProceed)
        assertEquals("Required Field", register.error(R.id.etMobile))
        register.type(R.id.etMobile, "9111111111")
        register.click(R.id.llProceed)
        assertEquals("Required Field", register.error(R.id.etPassword))
        register.type(R.id.etPassword, "1234")
        register.click(R.id.llProceed)
        assertEquals("Mobile number already registered", dialog().message())
        register.click(R.id.tvLogin)
        assertTrue(next(register) is Login)
    }

    @Test
    fun profileUpdatesTheName() {
        val home = home()
        // The name is written after home() has started, so the Profile screen opened next has it
        // to show.
        prefs.edit().putString("name", "Ann").apply()
        home.navView().menu.performIdentifierAction(R.id.sideProfile, 0)
        val profile = next(home) as Profile
        assertEquals("Ann", profile.text(R.id.etName))
        assertEquals("9000000000", profile.text(R.id.etMobile))
        profile.type(R.id.etName, "A")
        profile.click(R.id.btnUpdate)
        assertEquals("Required Field", profile.error(R.id.etName))
        profile.type(R.id.etName, "Anna")
        profile.click(R.id.btnUpdate)
        // The update goes to the stub and back, so the test polls for the toast before checking
        // that both the preference and the stub's record changed.
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() == "Profile updated" }
        assertEquals("Anna", prefs.getString("name", ""))
        assertEquals("Anna", stub.accounts["9000000000"]!!.name)
    }

    @Test
    fun logoutClearsEveryKeyAndOpensLogin() {
        val home = home()
        home.navView().menu.performIdentifierAction(R.id.sideLogout, 0)
        // Confirming the dialog must empty the preferences and start Login with NEW_TASK and
        // CLEAR_TASK, which drops Home from the task.
        dialog().ok()
        assertTrue(prefs.all.isEmpty())
        val intent = started(home)!!
        assertEquals(Login::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }

    @Test
    fun otpSentByLoginNowOpensHome() {
        account("9111111111")
        val login = start() as Login
        login.type(R.id.etMobile, "9111111111")
        // loginNow is private, so it is reached by reflection with only the mobile filled; it is
        // expected to start Otp.
        Login::class.java.getDeclaredMethod("loginNow").apply { isAccessible = true }.invoke(login)
        val otp = next(login) as Otp
        // The code the stub generated for this account is typed one character per box, in the
        // order of boxes.
        stub.accounts["9111111111"]!!.otp!!.forEachIndexed { i, c -> otp.type(boxes[i], c.toString()) }
        otp.click(R.id.llVerify)
        assertTrue(next(otp) is Home)
        assertEquals("9111111111", prefs.getString("mobile", ""))
    }

    @Test
    fun wrongOtpStaysAndResendTakesTheNewCode() {
        account("9111111111")
        val intent = Intent(context, Otp::class.java).putExtra("mobile", "9111111111").putExtra("otp", "1234")
        // Otp is started directly with 1234 as the expected code, so typing 1235 is refused. The
        // error is read right after the click, with no waiting.
        val otp = Robolectric.buildActivity(Otp::class.java, intent).setup().get()
        "1235".forEachIndexed { i, c -> otp.type(boxes[i], c.toString()) }
        otp.click(R.id.llVerify)
        assertEquals("Invalid OTP", otp.error(R.id.etOtp4))
        // After a resend, the old 1234 must start nothing; only the stub's newly generated code
        // opens Home.
        otp.click(R.id.tvResend)
        waitFor("the new code") { ShadowToast.getTextOfLatestToast() == "OTP sent" }
        "1234".forEachIndexed { i, c -> otp.type(boxes[i], c.toString()) }
        otp.click(R.id.llVerify)
        assertNull(started(otp))
        stub.accounts["9111111111"]!!.otp!!.forEachIndexed { i, c -> otp.type(boxes[i], c.toString()) }
        otp.click(R.id.llVerify)
        assertTrue(next(otp) is Home)
    }

    @Test
    fun otpBoxesMoveFocusOnAndBack() {
        val intent = Intent(context, Otp::class.java).putExtra("mobile", "9111111111").putExtra("otp", "1234")
        val otp = Robolectric.buildActivity(Otp::class.java, intent).setup().get()
        val box = boxes.map { otp.findViewById<EditText>(it) }
        box[0].requestFocus()
        box[0].setText("1")
        assertTrue(box[1].hasFocus())
        box[1].setText("2")
        box[2].setText("3")
        assertTrue(box[3].hasFocus())
        box[3].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue(box[2].hasFocus())
        assertEquals("", box[2].text.toString())
        box[0].setText("")
        box[0].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("2", box[1].text.toString())
    }

    /**
     * Ids of the four code boxes in typing order; the otp tests index them by character position.
     */
    private val boxes = listOf(R.id.etOtp1, R.id.etOtp2, R.id.etOtp3, R.id.etOtp4)
}
