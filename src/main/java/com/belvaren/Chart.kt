/*
 * Shows one game's chart. The gameName extra becomes the title and, URL-encoded, is appended to
 * Config.RESULT_URL, which the WebView loads; the back icon finishes the activity.
 */
package com.belvaren

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class Chart : AppCompatActivity() {
    lateinit var ivBack: ImageView
    lateinit var tvTitle: TextView
    var gameName:String? = null
    private var webView:WebView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart)

        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)

        ivBack.setOnClickListener {
            finish()
        }


        gameName = intent.getStringExtra("gameName")


        tvTitle.text = gameName

        webView = findViewById<WebView>(R.id.webView)
        // Encoding keeps the name inside the id query value: a name such as "Day Night" becomes
        // "Day+Night", and an ampersand becomes %26 instead of starting a new parameter.
        val encodedValue = try {
            URLEncoder.encode(gameName, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
        val url = Config.RESULT_URL + encodedValue
        webView!!.loadUrl(url)

    }


}
