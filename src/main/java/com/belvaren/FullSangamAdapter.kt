/*
 * Binds a list of PlayData entries to rows of the full_sangam_design layout, each showing the
 * entry's type with open pana, close pana, points and session. Rows are reused through a
 * ViewHolder stored in the view's tag, and the delete icon asks for confirmation before passing
 * the entry's id to FullPlay.deleteRow.
 */
package com.belvaren

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

class FullSangamAdapter(activity1: Activity, list: MutableList<PlayData>) : BaseAdapter() {
    /**
     * list and playList point to the one list passed in, so changes made through either reach
     * getCount and getView.
     */
    private val list: MutableList<PlayData>
    private var inflater: LayoutInflater? = null
    // This adapter's own activity and list, so none outlives the screen that built it
    var activity: Context
    var playList: MutableList<PlayData>

    init {
        activity = activity1
        playList = list
        this.list = list
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(location: Int): Any {
        return list[location]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder = ViewHolder()
        var view = convertView
        val model = list[position]
        if (convertView == null) {
            // The inflater is fetched once and kept for later rows.
            if (inflater == null) {
                inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            }
            view = inflater!!.inflate(R.layout.full_sangam_design, null)
            // The view ids differ from the holder field names: tvOpen holds R.id.tvS, tvClose
            // holds R.id.tvTicket, tvSession holds R.id.tvDelete and tvPoints holds R.id.tvss.
            holder.tvOpen = view.findViewById(R.id.tvS)
            holder.tvClose = view.findViewById(R.id.tvTicket)
            holder.tvSession = view.findViewById(R.id.tvDelete)
            holder.tvPoints = view.findViewById(R.id.tvss)
            holder.ivDelete = view.findViewById(R.id.ivDelete)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        // The listener is set on every bind, not only on inflation, so a recycled row deletes the
        // entry now at its position; model.id!! throws if that id is null.
        holder.ivDelete!!.setOnClickListener {
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("Delete")
            alertDialog.setMessage("Are You Want to Delete Entry")
            alertDialog.setPositiveButton("OK",
                { dialog, which ->
                    FullPlay.deleteRow(model.id!!)
                    dialog.cancel()
                })
            alertDialog.show()
        }

        holder.tvOpen!!.setText(model.push_type + " : " + model.open_pana)
        holder.tvClose!!.setText("Close Pana : " + model.close_pana)
        holder.tvPoints!!.setText("Points : " + model.points)
        holder.tvSession!!.setText("Session : " + model.session)

        return view!!
    }

    class ViewHolder {
        var tvOpen: TextView? = null
        var tvClose: TextView? = null
        var tvSession: TextView? = null
        var tvPoints: TextView? = null
        var ivDelete: TextView? = null
    }

}
