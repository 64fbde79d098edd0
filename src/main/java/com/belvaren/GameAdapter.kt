/*
 * Binds a list of GameData rows into game_design items of a RecyclerView, each showing the name, a
 * result string, open and close times, a status label and play and chart buttons. Each bind reads
 * the private "myApp" SharedPreferences. The "status" value decides whether the status label shows
 * and what the play button does. Config.check on the stored "start_time" and the row's close time,
 * together with the row's gameStatus, picks the red "Closed" or green "Running" look. The chart
 * button, and the play button when allowed, start other activities with the game name and times as
 * extras.
 */
package com.belvaren

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class GameAdapter(private val gameData: List<GameData>, activity: Activity) :
    RecyclerView.Adapter<GameAdapter.ViewHolder>() {
    /**
     * Both fields hold the activity passed in; the bind code uses context for intents,
     * preferences, colours and toasts.
     */
    var context: Context = activity
    var mActivity: Activity = activity

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var gameName: TextView = itemView.findViewById(R.id.gameName)
        var result: TextView = itemView.findViewById(R.id.result)
        var marketStatus: TextView = itemView.findViewById(R.id.marketStatus)
        var time: TextView = itemView.findViewById(R.id.time)
        var btnPlay: ImageView = itemView.findViewById(R.id.btnPlay)
        var btnChart: ImageView = itemView.findViewById(R.id.btnChart)
        var llGame: LinearLayout = itemView.findViewById(R.id.llGame)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.game_design, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: GameAdapter.ViewHolder, position: Int) {
        // The click listeners set below capture this row's data, so a recycled holder's buttons
        // act on the item bound to it most recently.
        val myGameData = gameData[position]
        holder.gameName.text = myGameData.gameName
        // Example: openPana 123, openDigit 6, closeDigit 4, closePana 158 gives "123-64-158", with
        // the two digits joined and no separator between them.
        holder.result.text =
            myGameData.openPana.toString() + "-" + myGameData.openDigit + myGameData.closeDigit + "-" + myGameData.closePana
        holder.time.text = "Open " + myGameData.openTime + " Close " + myGameData.closeTime
        holder.time.isSelected = true

        holder.btnChart.setOnClickListener {
            val intent = Intent(context, Chart::class.java)
            intent.putExtra("gameName", myGameData.gameName)
            context.startActivity(intent)
        }

        // The listener on btnPlay captures this preferences object and reads its values again at
        // click time, so changes made after binding affect the click.
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("myApp", Context.MODE_PRIVATE)
        // A missing "status" defaults to "0" here, which hides the label; any other value shows
        // it, since both inner branches set it visible.
        if (sharedPreferences.getString("status", "0").equals("0", true)) {
            holder.marketStatus.visibility = View.GONE
        } else {
            if (Config.check(
                    sharedPreferences.getString("start_time", "").toString(),
                    myGameData.closeTime.toString()
                )
                    .equals("yes", true)
            ) {
                holder.marketStatus.visibility = View.VISIBLE
            } else {
                holder.marketStatus.visibility = View.VISIBLE
            }
        }

        // Only the result "yes", in any case, counts as open. Then a gameStatus of "0" shows red
        // "Closed", and any other gameStatus shows green "Running".
        if (Config.check(
                sharedPreferences.getString("start_time", "").toString(),
                myGameData.closeTime.toString()
            )
                .equals("yes", true)
        ) {
            if (myGameData.gameStatus.equals("0", true)) {
                holder.btnPlay.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.red)
                holder.marketStatus.text = "Closed"
                holder.marketStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
            } else {
                holder.btnPlay.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.green)
                holder.marketStatus.text = "Running"
                holder.marketStatus.setTextColor(ContextCompat.getColor(context, R.color.green))
            }
        } else {
            // When the check does not return "yes", the row shows as closed whatever its
            // gameStatus.
            holder.btnPlay.backgroundTintList =
                ContextCompat.getColorStateList(context, R.color.red)
            holder.marketStatus.text = "Closed"
            holder.marketStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
        }

        holder.btnPlay.setOnClickListener {
            // Unlike the bind-time read, a missing "status" defaults to "" here, so only a stored
            // "0" opens the chart. Any other value, or none, goes through the same check and
            // gameStatus tests as the styling.
            if (sharedPreferences.getString("status", "").equals("0", true)) {
                val intent = Intent(context, Chart::class.java)
                intent.putExtra("gameName", myGameData.gameName)
                context.startActivity(intent)
            } else {
                if (Config.check(
                        sharedPreferences.getString("start_time", "").toString(),
                        myGameData.closeTime.toString()
                    )
                        .equals("yes", true)
                ) {
                    if (myGameData.gameStatus.equals("0", true)) {
                        Toast.makeText(context, "Market Closed for Today", Toast.LENGTH_LONG).show()
                    } else {
                        // SelectGame receives the game name, the open time as "stTimeN" and the
                        // close time as "clTimeN".
                        val intent = Intent(context, SelectGame::class.java)
                        intent.putExtra("gameName", myGameData.gameName)
                        intent.putExtra("stTimeN", myGameData.openTime)
                        intent.putExtra("clTimeN", myGameData.closeTime)
                        context.startActivity(intent)
                    }
                } else {
                    Toast.makeText(context, "Market Closed..", Toast.LENGTH_LONG).show()
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return gameData.size
    }
}
