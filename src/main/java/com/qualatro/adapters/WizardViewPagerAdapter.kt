/*
 * Feeds text pages to a RecyclerView-based pager: the page count is textList's size, and each
 * bound page shows the string resource at its position, so adding an entry adds a page.
 */
package com.qualatro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qualatro.R

class WizardViewPagerAdapter : RecyclerView.Adapter<WizardViewPagerAdapter.ViewHolderWizard>() {

    class ViewHolderWizard(view: View): RecyclerView.ViewHolder(view) {}

    // put the strings you need here
    val textList = listOf(R.string.lorem_ipsum, R.string.lorem_ipsum, R.string.lorem_ipsum)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWizard {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.wizard_text_item, parent, false)
        return ViewHolderWizard(view)
    }

    override fun onBindViewHolder(holder: ViewHolderWizard, position: Int) {
        // Passing the Int id to setText makes the TextView look up the string resource itself.
        holder.itemView.findViewById<TextView>(R.id.wizard_text).setText(textList[position])
    }

    override fun getItemCount(): Int {
        return textList.size
    }
}
