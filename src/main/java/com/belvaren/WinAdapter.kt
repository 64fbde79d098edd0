/*
 * Shows one row per WinData record in a RecyclerView. onCreateViewHolder inflates win_design,
 * MyViewHolder looks up the row's nine TextViews once, and onBindViewHolder writes each record
 * field behind a fixed text label. Unlike the transaction list, nothing here changes colour or
 * icon, so every field is shown only as labelled text.
 */
package com.belvaren

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class WinAdapter(private var winData: List<WinData>) :
    RecyclerView.Adapter<WinAdapter.MyViewHolder>() {
    lateinit var context: Context

    /**
     * Caches the row's views so that a recycled row is rebound without calling findViewById again.
     */
    inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var tvName: TextView
        var tvType: TextView

        var tvOpenDigit: TextView
        var tvOpenPana: TextView

        var tvCloseDigit: TextView
        var tvClosePana: TextView
        var tvDate: TextView
        var tvWin: TextView
        var tvPoint: TextView

        init {
            tvName = convertView.findViewById(R.id.tvName)
            tvType = convertView.findViewById(R.id.tvType)

            tvOpenDigit = convertView.findViewById(R.id.tvOpenDigit)
            tvOpenPana = convertView.findViewById(R.id.tvOpenPana)
            tvCloseDigit = convertView.findViewById(R.id.tvCloseDigit)
            tvClosePana = convertView.findViewById(R.id.tvClosePana)
            tvDate = convertView.findViewById(R.id.tvDate)
            tvWin = convertView.findViewById(R.id.tvWin)
            tvPoint = convertView.findViewById(R.id.tvPoint)

        }
    }

    /**
     * The row is inflated without attaching it, because RecyclerView adds it to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)

        return MyViewHolder(
            layoutInflater.inflate(
                R.layout.win_design,
                parent,
                false
            )
        )

    }

    /**
     * Each label is built by string concatenation, so a null field shows as the word null, for
     * example "Open Panna  : null".
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model: WinData = winData[position]
        holder.tvName.text = "Game Name  : " + model.game_name
        holder.tvType.text = "Game Type  : " + model.game_type

        holder.tvOpenDigit.text = "Open Digit  : " +model.open_digit
        holder.tvOpenPana.text = "Open Panna  : " + model.open_pana
        holder.tvCloseDigit.text = "Close Digit  : " +model.close_digit
        holder.tvClosePana.text = "Close Panna  : " +model.close_pana
        holder.tvDate.text ="Date : "+ model.date
        holder.tvWin.text = "Winning Points  : " +model.winning_points
        holder.tvPoint.text = "Points Action  : " +model.points_action

    }

    /**
     * winData is only assigned in the constructor, so the row count matches the list passed in.
     */
    override fun getItemCount(): Int {
        return winData.size
    }

}
