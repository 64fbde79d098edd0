/*
 * Turns a list of ResultData into rows that show the game name, a combined result string and the
 * device's current date. Each row also has a chart button. onCreateViewHolder inflates a row and
 * its ViewHolder looks up the four views once. onBindViewHolder then fills those views for each
 * position. The chart button opens Chart through the activity passed in, with the game name as an
 * extra.
 */
package com.belvaren

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar

class ResultAdapter(private val gameData: List<ResultData>, activity: Activity) :
    RecyclerView.Adapter<ResultAdapter.ViewHolder>() {
    private val mActivity: Activity
    /**
     * This is the same activity as mActivity. It is used both as the starting point for the chart
     * Intent and to start that activity.
     */
    var context: Context = activity

    init {
        mActivity = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.result_design, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myGameData: ResultData = gameData[position]
        var result = myGameData.openPana
        holder.gameName.setText(myGameData.gameName)
        // The result is joined as openPana-openDigit closeDigit-closePana. For example, "123",
        // "6", "7" and "458" give "123-67-458".
        result += "-" + myGameData.openDigit + myGameData.closeDigit + "-" + myGameData.closePana
        holder.result.setText(result)

        // The date comes from the device clock each time a row is bound, not from the game data.
        // It has no zero padding, so single-digit days and months show one digit.
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based
        val month: Int = c.get(Calendar.MONTH) + 1
        val day: Int = c.get(Calendar.DAY_OF_MONTH)
        holder.date.text = "$day-$month-$year"

        holder.btnChart.setOnClickListener {
            val intent = Intent(context, Chart::class.java)
            // Chart receives the game name under the key "gameName".
            intent.putExtra("gameName", myGameData.gameName)
            context.startActivity(intent)
        }



    }

    override fun getItemCount(): Int {
        return gameData.size
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * These are filled once per holder in init, so rebinding a recycled row does not search
         * the view tree again.
         */
        var gameName: TextView
        var result: TextView
        var date: TextView
        var btnChart: Button
        init {
            gameName = itemView.findViewById(R.id.gameName)
            result = itemView.findViewById(R.id.result)
            date = itemView.findViewById(R.id.date)
            btnChart = itemView.findViewById(R.id.btnChart)
        }
    }
}
