/*
 * Binds each entry of Group.grouplist to a row showing its title, description and logo, plus a
 * radio button that is checked when the entry's name equals Global.groupName. Tapping a row or its
 * radio button sets Global.groupName to that entry. The choice is stored under the lastGroup key
 * only when it differs from the group that was active when the screen opened. The screen is then
 * left through onBackPressed.
 */
package de.teldaza.meinestadt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class GroupTableRecyclerAdapter(val activity: AppCompatActivity, val currentGroup: String) :
    RecyclerView.Adapter<GroupTableRecyclerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.group_selection_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Group.grouplist.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var groupTitle = itemView.findViewById<TextView>(R.id.groupTitle)
        var groupDescription = itemView.findViewById<TextView>(R.id.groupDescription)
        var groupName: String = ""
        var groupSelected = itemView.findViewById<RadioButton>(R.id.groupSelected)
        var groupPicture = itemView.findViewById<ImageView>(R.id.groupPicture)
        var groupSelectionRow = itemView.findViewById<ConstraintLayout>(R.id.groupSelectionRow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val current = Group.grouplist[position]
        holder.groupTitle.text = current.title
        holder.groupDescription.text = current.description
        holder.groupName = current.name
        Global.setPicture(activity, current.logo, holder.groupPicture)
        // The check state comes from the shared Global.groupName, not from the holder, so recycled
        // rows that are rebound after notifyDataSetChanged show the new choice.
        holder.groupSelected.isChecked = Global.groupName == current.name

        holder.groupSelectionRow.setOnClickListener {
            Global.groupName = Group.grouplist[position].name
            notifyDataSetChanged()
            if (Global.groupName != currentGroup) {
                // Global.keys must contain lastGroup, because the !! throws if that entry is
                // missing.
                Global.setKeyValue(activity, Global.keys["lastGroup"]!!, Global.groupName)
            }
            activity.onBackPressed()
        }

        holder.groupSelected.setOnClickListener {
            // Forwards the tap to the row, so both tap targets run the same selection code.
            holder.groupSelectionRow.callOnClick()
        }
    }
}
