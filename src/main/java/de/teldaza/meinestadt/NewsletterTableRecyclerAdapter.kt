/*
 * Binds each SourceNewsletter to a row by looking up its source and newsletter in Global.group by
 * the stored id and indexes, so the items must come from the group that is currently loaded. The
 * title is grey when the newsletter's status in group.newsletters is read and red when not. The
 * source line adds the url's title when it has one. Tapping a row opens Web with the type, title
 * and url.
 */
package de.teldaza.meinestadt

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class NewsletterTableRecyclerAdapter(val items: ArrayList<SourceNewsletter>, val activity: AppCompatActivity) : RecyclerView.Adapter<NewsletterTableRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.newsletter_list_row, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val source = Global.group!!.sources[item.source]!!
        val newsletter = source.newsletters[item.index]
        holder.newsletterTitle.text = newsletter.title
        // For example, a source "Stadt" with url title "Rathaus" gives "Stadt: Rathaus"; an empty
        // url title gives just "Stadt".
        holder.newsletterSource.text = if (source.urls[item.urlIndex].title != "") "${source.title}: ${source.urls[item.urlIndex].title}" else source.title
        // Both colours are set every time because recycled views keep the colour of the previous row.
        if (Global.group!!.newsletters[newsletter.url]!!.read) {
            holder.newsletterTitle.setTextColor(Color.GRAY)
        } else {
            holder.newsletterTitle.setTextColor(Color.RED)
        }
        // Web marks the newsletter read when it opens it.
        holder.newsletterRow.setOnClickListener {
            val intent = Intent(activity, Web::class.java).apply {
                putExtra("type", "newsletter")
                putExtra("webTitle", newsletter.title)
                putExtra("webUrl", newsletter.url)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Each holder finds its three views once, so rebinding a recycled row does not search the view
     * tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var newsletterTitle = itemView.findViewById<TextView>(R.id.newsletterTitle)
        var newsletterSource = itemView.findViewById<TextView>(R.id.newsletterSource)
        var newsletterRow = itemView.findViewById<LinearLayout>(R.id.newsletterRow)
    }
}
