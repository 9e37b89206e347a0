/*
 * Shows a list of news entries as rows and opens the chosen entry in the Web activity. Each string
 * in items is a key into Global.group.messages, and binding fills the title, date line, HTML
 * description, source line and logo from that entry and its source. A tap on one source type first
 * reads HTML from the content server in a coroutine and starts Web on the UI thread; any other tap
 * starts Web at once. Every tap then marks the entry read, calls updateScreen with the current
 * section and source, and redraws the list.
 */
package de.teldaza.meinestadt

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * items holds message keys rather than entries, so the shown data always comes from Global.group
 * at bind time; updateScreen is called after each tap with Global.selectedSection and
 * Global.selectedSource.
 */
class NewsTableRecyclerAdapter(val items: ArrayList<String>, val activity: AppCompatActivity, val updateScreen: (selectedSection: Int, selectedSource: Int) -> Unit) : RecyclerView.Adapter<NewsTableRecyclerAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var newsTitle = itemView.findViewById<TextView>(R.id.newsTitle)
        /**
         * Set to the bound entry's url on every bind.
         */
        var url: String = ""
        var newsDate = itemView.findViewById<TextView>(R.id.newsDate)
        var newsDescription = itemView.findViewById<TextView>(R.id.newsDescription)
        var newsSource = itemView.findViewById<TextView>(R.id.newsSource)
        var newsSeparator = itemView.findViewById<TextView>(R.id.newsSeparator)
        var newsRow = itemView.findViewById<ConstraintLayout>(R.id.listrow)
        var sourceImage = itemView.findViewById<ImageView>(R.id.sourceImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.news_list_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val group = Global.group
        // Global.group must be non-null and every key in items must exist in its messages,
        // otherwise the !! throws during binding.
        val entry: ContentEntry = group!!.messages[items[position]]!!
        holder.url = entry.url
        holder.newsTitle.text = entry.title
        holder.newsRow.setOnClickListener {
            // Global.group is read again when the row is tapped, not when it was bound.
            val currentGroup = Global.group
            val source = currentGroup!!.sources[entry.source]!!
            if (source.urls[entry.urlIndex].type == "asylforum") {
                // Content of this source type is fetched as HTML and shown directly
                val url = "${Global.contentServer}getContent_asylforum.php?url=" + URLEncoder.encode(entry.url, "UTF-8") + "&version=1"
                // The network read runs off the UI thread; on an IOException the error text takes
                // the place of the HTML, so Web still opens.
                GlobalScope.async {
                    val html = try {
                        URL(url)
                            .openStream()
                            .bufferedReader()
                            .use { it.readText() }
                    } catch (e: IOException) {
                        "Error with ${e.message}."
                    }
                    // Starting an activity has to happen on the UI thread, so the intent is built
                    // and sent inside runOnUiThread.
                    activity.runOnUiThread {
                        val intent = Intent(this@NewsTableRecyclerAdapter.activity, Web::class.java).apply {
                            putExtra("type", "html")
                            putExtra("webTitle", holder.newsTitle?.text)
                            putExtra("webUrl", entry.url)
                            putExtra("webHTML", html)
                        }
                        this@NewsTableRecyclerAdapter.activity.startActivity(intent)
                    }
                }
            } else {
                val intent = Intent(this@NewsTableRecyclerAdapter.activity, Web::class.java).apply {
                    putExtra("type", "news")
                    putExtra("webTitle", holder.newsTitle?.text)
                    putExtra("webUrl", entry.url)
                    putExtra("webContact", source.urls[entry.urlIndex].contact)
                }
                this@NewsTableRecyclerAdapter.activity.startActivity(intent)
            }
            // On the HTML branch this runs right away, before the download ends and Web opens.
            currentGroup.setReadStatus(arrayOf(entry.url), true, Global.selectedSection >= 0)
            updateScreen(Global.selectedSection, Global.selectedSource)
            // Rebinding every row repaints the title colour, because the read flag is checked in
            // onBindViewHolder.
            notifyDataSetChanged()
        }
        // Date is stored as yyyy-mm-dd and shown as dd.mm.yyyy
        var date = ""
        // Any non-empty date needs at least 10 characters, or substring throws.
        if (entry.date != "") {
            val sday = entry.date.substring(8,10)
            val smonth = entry.date.substring(5,7)
            val syear = entry.date.substring(0,4)
            date = "$sday.$smonth.$syear"
        }
        // For 3 responses this gives "dd.mm.yyyy, 3 Beiträge", or just "3 Beiträge" when there is
        // no date.
        if (entry.responses > 0) {
            if (date != "") {
                date += ", ${entry.responses} Beiträge"
            } else date += "${entry.responses} Beiträge"
        }
        // Visibility is set on both branches because recycled holders keep the state from their
        // last entry.
        if (date == "") {
            holder.newsDate.visibility = View.GONE
        } else {
            holder.newsDate.text = date
            holder.newsDate.visibility = View.VISIBLE
        }
        holder.newsDescription.text = HtmlCompat.fromHtml(entry.description, HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (entry.description == "") holder.newsDescription.visibility = View.GONE
        else holder.newsDescription.visibility = View.VISIBLE
        // A setting of 0 hides the description even if it is not empty; any other value caps its
        // line count.
        if (Global.settings.numberNewsLines == 0) {
            holder.newsDescription.visibility = View.GONE
        } else holder.newsDescription.maxLines = Global.settings.numberNewsLines
        // Unread titles are red and read ones gray.
        if (entry.read) {
            holder.newsTitle.setTextColor(Color.GRAY)
        } else {
            holder.newsTitle.setTextColor(Color.RED)
        }
        // The label lets return@breaking skip only the source-line code, so the logo code below
        // still runs.
        run breaking@ {
            // Source line is hidden when news are already listed per single-url source
            if (Global.selectedSection >= 0) {
                val source = group.sources[entry.source]!!
                if (source.urls.size <= 1 && Global.settings.showNewsPerSource && !Global.newsSearchActive) {
                    holder.newsSource.visibility = View.GONE
                    holder.newsSeparator.visibility = View.GONE
                    // The logo block below may show this image again.
                    holder.sourceImage.visibility = View.GONE
                    return@breaking
                }
            }
            // With no section chosen, the section title comes first: section "A", source "B" and
            // url title "C" give "A: B - C", or "A: B" without a url title.
            val sourceText = if (Global.selectedSection < 0) {
                val source = group.sources[entry.source]!!
                if (source.urls[entry.urlIndex].title != "") {
                    group.sections[entry.sectionNumber].title + ": " + source.title + " - " + source.urls[entry.urlIndex].title
                } else group.sections[entry.sectionNumber].title + ": " + source.title
            } else {
                // Within a section, a single-url source in per-source mode shows just "C";
                // otherwise "B: C", or "B" when the url title is empty.
                val source = group.sources[entry.source]!!
                if (source.urls[entry.urlIndex].title != "") {
                    if (Global.settings.showNewsPerSource) {
                        if (source.urls.size <= 1) {
                            source.urls[entry.urlIndex].title
                        } else source.title + ": " + source.urls[entry.urlIndex].title
                    } else source.title + ": " + source.urls[entry.urlIndex].title
                } else source.title
            }
            holder.newsSource.visibility = View.VISIBLE
            holder.newsSeparator.visibility = View.VISIBLE
            holder.newsSource.text = sourceText
        }

        var hideLogo = false
        // Row 0 always keeps its logo; later rows in a section hide it only when the source has
        // its own logo, per-source mode is on and no search is active.
        if (Global.selectedSection >= 0 && position != 0) {
            if (group.sources[entry.source]!!.logo != "") {
                if (Global.settings.showNewsPerSource && !Global.newsSearchActive) hideLogo = true
            }
        }

        if (hideLogo) {
            holder.sourceImage.visibility = View.GONE
        } else {
            // Source logo takes precedence over the logo of the single url
            val source = group.sources[entry.source]!!
            // If neither the source nor the url has a logo, the image is hidden.
            val logo = if (source.logo != "") {
                source.logo
            } else {
                if (source.urls[entry.urlIndex].logo != "") {
                    source.urls[entry.urlIndex].logo
                } else ""
            }
            if (logo != "") {
                holder.sourceImage.visibility = View.VISIBLE
                // Global.setPicture gets the activity, the logo value and the target view.
                Global.setPicture(activity, logo, holder.sourceImage)
            } else holder.sourceImage.visibility = View.GONE
        }
    }
}
