/*
 * Backs a RecyclerView with its own list of Contact rows. Each row is drawn by a
 * ContactsViewHolder that is reset and then filled on every bind.
 */
package com.jalletra.dirvercontacts.ui.fragments.favorites

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalletra.dirvercontacts.model.Contact

class ContactsAdapter :
    RecyclerView.Adapter<ContactsViewHolder>() {

    val list = ArrayList<Contact>()

     /**
      * Copies the given items into the adapter's own list and redraws every row, so no per-item
      * change animations run.
      */
     fun submitList(list: List<Contact>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder {
        return ContactsViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) {
        holder.clear()
        holder.bind(list[position])
    }
}
