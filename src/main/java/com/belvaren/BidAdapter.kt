/*
 * Binds a fixed list of bid records to a RecyclerView, one bid_design row each. onCreateViewHolder
 * inflates the row, and MyViewHolder looks up its nine text views once. onBindViewHolder then only
 * writes a labelled string into each view for the record at that position. The list is taken in
 * the constructor and not changed here, so getItemCount is simply its size.
 */
package com.belvaren

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one bid_design row per BidData, one labelled field per text view.
 */
class BidAdapter(private var bidData: List<BidData>) :
    RecyclerView.Adapter<BidAdapter.MyViewHolder>() {

    /**
     * Holds the looked-up views, so a recycled row is rebound without further findViewById calls.
     */
    inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var tvName: TextView = convertView.findViewById(R.id.tvName)
        var tvType: TextView = convertView.findViewById(R.id.tvType)
        var tvSession: TextView = convertView.findViewById(R.id.tvSession)
        var tvOpenDigit: TextView = convertView.findViewById(R.id.tvOpenDigit)
        var tvOpenPana: TextView = convertView.findViewById(R.id.tvOpenPana)
        var tvCloseDigit: TextView = convertView.findViewById(R.id.tvCloseDigit)
        var tvClosePana: TextView = convertView.findViewById(R.id.tvClosePana)
        var tvPoint: TextView = convertView.findViewById(R.id.tvPoint)
        var tvDate: TextView = convertView.findViewById(R.id.tvDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so that the row's layout params resolve against it.
        return MyViewHolder(layoutInflater.inflate(R.layout.bid_design, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model: BidData = bidData[position]
        // A null field shows as the word null, because Kotlin string concatenation prints null for
        // a null value.
        holder.tvName.text = "Game Name  : " + model.game_name
        holder.tvType.text = "Game Type  : " + model.game_type
        holder.tvSession.text = "Session  : " + model.session
        holder.tvOpenDigit.text = "Open Digit  : " + model.open_digit
        holder.tvOpenPana.text = "Open Panna  : " + model.open_pana
        holder.tvCloseDigit.text = "Close Digit  : " + model.close_digit
        holder.tvClosePana.text = "Close Panna  : " + model.close_pana
        holder.tvPoint.text = "Points  : " + model.points
        holder.tvDate.text = "Date : " + model.date
    }

    override fun getItemCount(): Int {
        return bidData.size
    }
}
