/*
 * Shows a list of SourcesTableItem rows, each a source row with an optional section header, a news
 * toggle and a calendar toggle. Section and source data come from Global.group. The toggles write
 * the item's selected and calSelected flags directly and then rebind every row. Rows whose key is
 * mandatory are forced to selected during binding. A header appears whenever an item's section
 * differs from the previous item's, so each section's items need to sit together in the list.
 */
package de.teldaza.meinestadt

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class SourcesTableRecyclerAdapter(
    val activity: AppCompatActivity,
    var items: ArrayList<SourcesTableItem>
) : RecyclerView.Adapter<SourcesTableRecyclerAdapter.ViewHolder>() {

    /**
     * Caches the row's view references once per inflated row, so binding doesn't search the view
     * tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var sectionImage = itemView.findViewById<ImageView>(R.id.sectionImage)
        var sectionTitle = itemView.findViewById<TextView>(R.id.sectionTitle)
        var sourceTitle1 = itemView.findViewById<TextView>(R.id.sourceTitle1)
        var sourceTitle2 = itemView.findViewById<TextView>(R.id.sourceTitle2)
        var sourceImage = itemView.findViewById<ImageView>(R.id.sourceImage)
        var sourceNewsSelected = itemView.findViewById<ImageView>(R.id.sourceNewsSelected)
        var sourceCalSelected = itemView.findViewById<ImageView>(R.id.sourceCalSelected)
        var sourceEntry = itemView.findViewById<LinearLayout>(R.id.sourceEntry)
        var sectionLine = itemView.findViewById<LinearLayout>(R.id.sectionLine)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(activity)
            .inflate(R.layout.source_selection_row, parent, false)

        return ViewHolder(v)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every branch sets visibility and image explicitly, because holders are recycled and may
     * still carry the state of another row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items.also {
            var item = items[position]

            var section = Global.group!!.sections[item.section]
            // The !! throws if item.source has no entry in the group's sources.
            var source = Global.group!!.sources[item.source]!!

            // News
            var mandatory: String? = null
            // A key found in mandatoryKeys makes the news toggle fixed and checked.
            for (key in Global.group!!.mandatoryKeys) {
                if (key == source.urls[item.urlIndex].key) {
                    mandatory = key
                    break
                }
            }
            // Reset first, since a recycled holder may have been made invisible for an earlier
            // row.
            holder.sourceNewsSelected.visibility = View.VISIBLE
            if (mandatory != null) {
                // The flag is set during binding, so a mandatory item reads as selected even if it
                // was never shown as unchecked.
                item.selected = true
                holder.sourceNewsSelected.setImageResource(R.drawable.checked)
                // A recycled holder may still carry the toggle of another row.
                holder.sourceNewsSelected.setOnClickListener(null)
            } else if (source.urls[item.urlIndex].type != "" &&
                source.urls[item.urlIndex].type != "CAL"
            ) {
                // Reached only when the URL type is neither "CAL" nor empty, so only these rows
                // get a user toggle.
                if (item.selected)
                    holder.sourceNewsSelected.setImageResource(R.drawable.square_checked)
                else
                    holder.sourceNewsSelected.setImageResource(R.drawable.square_unchecked)

                // Toggling changes the shared item object, and notifyDataSetChanged rebinds all
                // rows rather than just this one.
                holder.sourceNewsSelected.setOnClickListener {
                    item.selected = !item.selected
                    notifyDataSetChanged()
                }
            } else {
                // INVISIBLE keeps the column width, so the rows stay aligned.
                holder.sourceNewsSelected.visibility = View.INVISIBLE
            }

            // Calendar
            if (Global.group!!.calendar) {
                holder.sourceCalSelected.visibility = View.VISIBLE
                // The variable is reused, so it is cleared before the calendar search.
                mandatory = null
                for (calendar in Global.group!!.mandatoryCalendars) {
                    if (calendar == source.urls[item.urlIndex].key) {
                        mandatory = calendar
                        break
                    }
                }
                if (mandatory != null) {
                    item.calSelected = true
                    holder.sourceCalSelected.setImageResource(R.drawable.checked)
                    holder.sourceCalSelected.setOnClickListener(null)
                } else if (source.urls[item.urlIndex].key == Global.group!!.mainCalendar ||
                    source.urls[item.urlIndex].calendar != null &&
                    source.urls[item.urlIndex].calendar!!.url != ""
                ) {
                    // The calendar is toggleable when the URL key is the group's mainCalendar, or
                    // when it has a calendar with a non-empty url.
                    if (item.calSelected)
                        holder.sourceCalSelected.setImageResource(R.drawable.square_checked)
                    else
                        holder.sourceCalSelected.setImageResource(R.drawable.square_unchecked)

                    holder.sourceCalSelected.setOnClickListener {
                        item.calSelected = !item.calSelected
                        notifyDataSetChanged()
                    }
                } else {
                    holder.sourceCalSelected.visibility = View.INVISIBLE
                }
            } else {
                // GONE drops the calendar column for every row when the group has no calendar.
                holder.sourceCalSelected.visibility = View.GONE
            }

            // The link prefers the URL's own info and falls back to the source's info. If both are
            // empty, a tap does nothing.
            holder.sourceEntry.setOnClickListener {
                var url: String? = null
                if (source.urls[item.urlIndex].info != "")
                    url = source.urls[item.urlIndex].info
                else if (source.info != "")
                    url = source.info
                if (url != null && url != "") {
                    var intent = Intent(activity, Web::class.java)
                    intent.putExtra("type", "url")
                    // The page title uses the same fallback, from the URL title to the source
                    // title.
                    intent.putExtra(
                        "webTitle",
                        if (source.urls[item.urlIndex].title != "") source.urls[item.urlIndex].title else source.title
                    )
                    intent.putExtra("webUrl", url)
                    activity.startActivity(intent)
                }
            }

            // Section
            if (item.section != (if (position == 0) -1 else items[position - 1].section)) {
                // The first row compares against -1, so it always gets a header. For sections [0,
                // 0, 1], rows 0 and 2 get headers.
                holder.sectionLine.visibility = View.VISIBLE
                // A group image, a drawable resource id, takes precedence over the section logo.
                if (Global.groupImages[section.title] != null) {
                    var resource = Global.groupImages[section.title]!!
                    var drawable: Drawable = activity.resources.getDrawable(resource, activity.theme)
                    holder.sectionImage.setImageDrawable(drawable)
                } else if (section.logo != "") {
                    Global.setPicture(activity, section.logo, holder.sectionImage)
                } else {
                    // Clears any image left over from a recycled holder.
                    holder.sectionImage.setImageDrawable(null)
                }
                holder.sectionTitle.text = section.title
            } else{
                holder.sectionLine.visibility = View.GONE
            }

            // Source
            if (source.urls[item.urlIndex].logo != "") {
                // The URL's own logo wins over the source logo.
                Global.setPicture(activity, source.urls[item.urlIndex].logo, holder.sourceImage)
            } else {
                Global.setPicture(activity, source.logo, holder.sourceImage)
            }
            // Falls back to the short name when the source has no title.
            holder.sourceTitle1.text =
                if (source.title != "") source.title else source.short

            // The second line appears only if the URL title is non-empty and differs from the
            // source title, which avoids showing the same text twice.
            if (source.urls[item.urlIndex].title != "" && source.urls[item.urlIndex].title != source.title) {
                holder.sourceTitle2.text = source.urls[item.urlIndex].title
                holder.sourceTitle2.visibility = View.VISIBLE
            } else
                holder.sourceTitle2.visibility = View.GONE

        }
    }
}
