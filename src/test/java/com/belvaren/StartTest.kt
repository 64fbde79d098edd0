package com.belvaren

import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The start of a new install, as the README's start command runs it: prints the screen reached.
 */
class StartTest : AppTest() {
    @Test
    fun newInstall() {
        val screen = start()
        val root = screen.window.decorView
        println("Screen: " + screen.javaClass.simpleName + " " + texts(root).filter { it.isNotBlank() })
        assertTrue(screen is Login)
    }

    @Test
    fun storedStatusChoosesTheScreen() {
        prefs.edit().putString("mobile", "9000000000").putString("status", "0").apply()
        assertTrue(start() is Result)
        prefs.edit().putString("status", "1").apply()
        assertTrue(start() is Home)
    }
}
