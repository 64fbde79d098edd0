/*
 * Keeps the server's record of this device's messaging token current: each new token Firebase
 * issues is logged and posted with the stored mobile number. Incoming messages are only logged.
 */
package com.belvaren

import android.util.Log

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SellerFirebaseService : FirebaseMessagingService()
{
    override fun onNewToken(token: String)
    {
        super.onNewToken(token)
        Log.i("SellerFirebaseService ", "Refreshed token :: $token")
        sendRegistrationToServer(token)
    }

    // Posts the stored mobile and the new token to the server
    private fun sendRegistrationToServer(token: String)
    {
        val sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        // Volley calls getParams when it builds the form body, so the mobile number is read at
        // send time, and the empty default is sent if none is stored.
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, Config.LAST_SEEN_API,
            Response.Listener { response -> Log.i("SellerFirebaseService ", "Token sent :: $response") },
            Response.ErrorListener { error -> Log.e("SellerFirebaseService ", "Token not sent :: $error") }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mobile"] = sharedPreferences.getString("mobile", "").toString()
                params["token"] = token
                return params
            }
        }
        // Success and failure are only logged; nothing here records whether the token reached the
        // server.
        Config.queue(this).add(stringRequest)
    }

    override fun onMessageReceived(message: RemoteMessage)
    {
        super.onMessageReceived(message)
        Log.i("SellerFirebaseService ", "Message :: $message")
    }
}
