/*
 * Shows trending hashtags in a RecyclerView, one platform simple_list_item_1 row per tag, with the
 * text prefixed by "#" and tinted blue. Tapping a row passes the bare tag, without "#", to
 * onClick. updateData swaps in a new list and redraws every row.
 */
package com.solrodor.app.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.app.data.models.TrendingHashtag

class TrendingHashtagAdapter(
    private var tags: List<TrendingHashtag>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<TrendingHashtagAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * text1 is the TextView inside simple_list_item_1. The !! makes a layout without it fail
         * when the holder is created.
         */
        val tagText: TextView = view.findViewById<TextView>(android.R.id.text1)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tag = tags[position]
        holder.tagText.text = "#${tag.tag}"
        holder.tagText.setTextColor(0xFF00AAFF.toInt()) // Bright blue
        // Holders are reused across positions, so the listener is set again on each bind and
        // captures this position's tag.
        holder.itemView.setOnClickListener { onClick(tag.tag) }
    }

    override fun getItemCount() = tags.size

    fun updateData(newTags: List<TrendingHashtag>) {
        this.tags = newTags
        notifyDataSetChanged()
    }
}
