/*
 * Fills a RecyclerView with one row per TransactionData item. onCreateViewHolder inflates the
 * transaction_design layout, MyViewHolder finds its four views once, and onBindViewHolder copies
 * the amount, remark and date into them. It then picks the amount's text colour and the icon
 * background from the sign of the amount.
 */
package com.belvaren

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TransactionAdapter(private var transactionData: List<TransactionData>) :
    RecyclerView.Adapter<TransactionAdapter.MyViewHolder>() {
    lateinit var context: Context

    /**
     * Holds the row's views so that binding a recycled row only sets values and does not search
     * the layout again.
     */
    inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var tvAmount: TextView
        var tvRemark: TextView
        var llIcon: LinearLayout
        var tvDate: TextView


        init {
            tvAmount = convertView.findViewById(R.id.tvAmount)
            tvRemark = convertView.findViewById(R.id.tvRemark)
            llIcon = convertView.findViewById(R.id.llIcon)
            tvDate = convertView.findViewById(R.id.tvDate)

        }
    }

    /**
     * Passing false leaves attaching the row to RecyclerView, while parent still supplies the
     * layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return MyViewHolder(
            layoutInflater.inflate(
                R.layout.transaction_design,
                parent,
                false
            )
        )

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val transactions: TransactionData = transactionData[position]
        holder.tvAmount.text = transactions.amount
        holder.tvRemark.text = transactions.remark
        holder.tvDate.text =transactions.date
        // Non-negative amounts are shown as credits, negative ones as withdrawals
        if (transactions.amount!!.toDouble() >= 0) {
            holder.tvAmount.setTextColor(Color.parseColor("#80A03E"))
            holder.llIcon.setBackgroundResource(R.drawable.fund)
        } else {
            holder.tvAmount.setTextColor(Color.parseColor("#FF3866"))
            holder.llIcon.setBackgroundResource(R.drawable.withdraw)
        }


    }

    /**
     * The list is set once in the constructor and nothing in this class replaces it, so the count
     * is its fixed size.
     */
    override fun getItemCount(): Int {
        return transactionData.size
    }

}
