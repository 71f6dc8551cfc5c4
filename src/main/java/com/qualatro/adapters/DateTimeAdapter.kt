package com.qualatro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * One row per string of list, in list order. Tapping a row hands its string to handler.
 */
class DateTimeAdapter(
    private val list: ArrayList<String>,
    private val handler: (String) -> Unit
) : RecyclerView.Adapter<DateTimeAdapter.ViewHolder>() {

    // The row layout is a single TextView.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because the root of simple_list_item_1 is a TextView.
         */
        val text: TextView = view as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // list is held, not copied, so callers that change it must notify the adapter.
        val item = list[position]
        holder.text.text = item
        // The listener captures this row's string, so a recycled holder hands over whatever it was
        // last bound to.
        holder.itemView.setOnClickListener { handler(item) }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
