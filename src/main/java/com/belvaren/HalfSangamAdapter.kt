/*
 * Supplies ListView rows for a list of PlayData, each showing the push type with open pana, close
 * pana, points and session, plus a delete control. Rows reuse their views through a ViewHolder
 * stored in the view's tag, and the inflater is fetched from the activity on first use. Confirming
 * the delete dialog hands the row's id to FullPlay.deleteRow.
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

class HalfSangamAdapter(activity1: Activity, list: List<PlayData>) :
    BaseAdapter() {
    private var inflater: LayoutInflater? = null
    /**
     * list and playList hold the same reference; count, items and rows all come from list.
     */
    private val list: List<PlayData>
    var activity: Context
    var playList: List<PlayData>

    /**
     * getView inflates and builds dialogs from this adapter's own activity.
     */
    init {
        activity = activity1
        playList =
            list
        this.list = list
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(location: Int): Any {
        return list[location]
    }

    /**
     * The id is just the position, so it changes when rows before it are removed.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }




    class ViewHolder {
        var tvOpen: TextView? = null
        var tvClose: TextView? = null
        var tvSession: TextView? = null

        var tvPoints : TextView? = null
        var ivDelete: TextView? = null
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        val model = list[position]
        if (convertView == null) {
            // The inflater is created once and then reused for every later new row.
            if (inflater == null) {
                inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            }
            convertView = inflater!!.inflate(R.layout.full_sangam_design, null)

            holder = ViewHolder()
            // Holder fields map to layout ids with other names: tvOpen to tvS, tvClose to
            // tvTicket, tvSession to tvDelete and tvPoints to tvss.
            holder.tvOpen = convertView.findViewById(R.id.tvS)
            holder.tvClose = convertView.findViewById(R.id.tvTicket)
            holder.tvSession = convertView.findViewById(R.id.tvDelete)
            holder.tvPoints = convertView.findViewById(R.id.tvss)
            holder.ivDelete = convertView.findViewById(R.id.ivDelete)

            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // The listener is set again on every call, so a reused view always deletes the model at
        // its current position.
        holder.ivDelete!!.setOnClickListener {
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("Delete")
            alertDialog.setMessage("Are You Want to Delete Entry")

            // OK passes model.id to FullPlay.deleteRow. A null id throws here.
            alertDialog.setPositiveButton("OK") { dialog, _ ->
                FullPlay.deleteRow(model.id!!)
                dialog.cancel()
            }
            alertDialog.show()

        }

        // Example: push_type "Open" and open_pana 123 give "Open : 123".
        holder.tvOpen!!.text = model.push_type +" : "+model.open_pana
        holder.tvClose!!.text = "Close Pana : " + model.close_pana
        holder.tvPoints!!.text = "Points : " + model.points
        holder.tvSession!!.text = "Session : " + model.session

        return convertView!!
    }





}
