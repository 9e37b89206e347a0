/*
 * Turns a list of appointments into calendar rows, one inflated row per item, and fills each row
 * in onBindViewHolder from the appointment and from the shared Global group, calendar and
 * settings. Each bind first decides whether the row opens a new day and shows a day header, then
 * fills times, logo, title link, description, location, category colour and flyer button. Because
 * holders are recycled, every branch resets the visibility, colour or click listener that an
 * earlier appointment may have set. Taps on the title, location or flyer start the Web activity
 * with intent extras built from the appointment.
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

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows are bound by index into items, so any change to the list needs a matching notify call. The
 * activity inflates rows, loads pictures and starts Web.
 */
class CalendarTableRecyclerAdapter(val items : ArrayList<Appointment>, val activity: AppCompatActivity) : RecyclerView.Adapter<CalendarTableRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val v = LayoutInflater.from(activity).inflate(R.layout.calendar_list_row, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appointment = items[position]
        // The first row compares against "", which never equals a ten-character date, so it always
        // gets a header. Later rows get one only when their day differs from the row before, so
        // items in date order show one header per day.
        val previousDate = (if (position > 0) items[position - 1].startTime.substring(0, 10) else "")
        //Set separator
        if (previousDate!=appointment.startTime.substring(0,10)) {
            val input = SimpleDateFormat("yyyy-MM-dd")
            // startTime must begin with a yyyy-MM-dd date. Characters 8 to 10 are the day of month
            // used in the header text.
            val date = input.parse(appointment.startTime.substring(0,10))
            val dayOfWeek = SimpleDateFormat("EEEE", Locale.GERMAN).format(date!!.time)
            val month = SimpleDateFormat("MMMM", Locale.GERMAN).format(date.time)
            val curYear = SimpleDateFormat("yyyy").format(Date())
            holder.appNewDay.visibility = View.VISIBLE
            // The year is added only when it differs from the device's current year, so dates in
            // the current year show only weekday, day and month.
            if (curYear!= appointment.startTime.substring(0,4))
                holder.appNewDay.text = dayOfWeek + " " + appointment.startTime.substring(8,10) + ". " + month + " " + appointment.startTime.substring(0,4)
            else
                holder.appNewDay.text = dayOfWeek + " " + appointment.startTime.substring(8,10) + ". " + month

            val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

            // Today's header is red and gets the "Heute: " prefix, added after the base text was
            // set above.
            if (today==appointment.startTime.substring(0,10)) {
                holder.appNewDay.setTextColor(Color.RED)
                holder.appNewDay.text = "Heute: " + holder.appNewDay.text
            }
            else {
                holder.appNewDay.setTextColor(Color.BLACK)
            }
        } else {
            // Hidden here because a recycled holder may still show another row's header.
            holder.appNewDay.visibility = View.GONE
        }

        //Set dates
        if (!appointment.isAllDay) {
            // Characters 11 to 16 are the HH:mm part, for example "18:30", so timed appointments
            // need start and end strings at least 16 characters long.
            holder.appTimeFrom.text = appointment.startTime.substring(11,16)
            holder.appTimeTo.text = appointment.endTime.substring(11,16)
            holder.appTimeFrom.visibility = View.VISIBLE
            holder.appTimeTo.visibility = View.VISIBLE
        }
        else {
            holder.appTimeFrom.visibility = View.GONE
            holder.appTimeTo.visibility = View.GONE
            // All-day rows hide both times and also clear the text left by a recycled row.
            holder.appTimeFrom.text = ""
            holder.appTimeTo.text = ""
        }

        //Set logo
        if (appointment.logo != null && appointment.logo !="") {
            // An appointment's own logo takes precedence over any logo from its source.
            holder.appLogo.visibility = View.VISIBLE
            Global.setPicture(activity, appointment.logo, holder.appLogo)
        }
        else if (appointment.source != "" && appointment.source != Global.group!!.mainCalendar) {
            holder.appLogo.visibility = View.VISIBLE
            // The source's logo wins, then the logo of the url entry at urlIndex, else none. A
            // source key missing from sources throws here because of the !!.
            val logoPath = if (Global.group!!.sources[appointment.source]!!.logo !="")
                Global.group!!.sources[appointment.source]!!.logo
            else {
                if (Global.group!!.sources[appointment.source]!!.urls[appointment.urlIndex].logo !="")
                    Global.group!!.sources[appointment.source]!!.urls[appointment.urlIndex].logo
                else
                    ""
            }
            if (logoPath !="") {
                holder.appLogo.visibility = View.VISIBLE
                Global.setPicture(activity, logoPath, holder.appLogo)
            }
            else
                holder.appLogo.visibility = View.GONE
        }
        else
            holder.appLogo.visibility = View.GONE

        //Set title and link
        holder.appTitle.text = appointment.title
        if (appointment.href != "") {
            holder.appTitle.setTextColor(Color.BLUE)
            // The listener captures this appointment. Rebinding the holder replaces it, or the
            // else branch clears it.
            holder.appRow.setOnClickListener {
                val intent = Intent(activity, Web::class.java)
                intent.putExtra("type", "appointment")
                intent.putExtra("webTitle", appointment.title)
                intent.putExtra("webUrl", appointment.href)
                if (appointment.source != ""){
                    // The contact comes from the source's url entry. Appointments without a source
                    // use the group's calendarContact instead.
                    val urlLine = Global.group!!.sources[appointment.source]!!.urls[appointment.urlIndex]
                    if (urlLine.contact != "")
                        intent.putExtra("webContact", urlLine.contact)
                    else
                        intent.putExtra("webContact", "")
                }
                else
                    intent.putExtra("webContact", Global.group!!.calendarContact)

                intent.putExtra("app_startTime", appointment.startTime)
                intent.putExtra("app_endTime", appointment.endTime)
                intent.putExtra("app_isAllDay", appointment.isAllDay)
                intent.putExtra("app_title", appointment.title)
                intent.putExtra("app_description", appointment.description)
                intent.putExtra("app_location", appointment.location)

                activity.startActivity(intent)
            }
        }
        else {
            // A recycled holder may still carry the colour and link of another appointment.
            holder.appTitle.setTextColor(Color.BLACK)
            holder.appRow.setOnClickListener(null)
        }

        //Set description
        if (Global.showText && appointment.description != "")
        {
            // Newlines become <br> because HTML parsing would otherwise collapse them into spaces.
            holder.appDescription.text = HtmlCompat.fromHtml(appointment.description.replace("\n","<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.appDescription.visibility = View.VISIBLE
        }
        else
            holder.appDescription.visibility = View.GONE

        // A setting of 0 hides the description even when showText allows it. Any other value caps
        // the visible lines.
        if (Global.settings.numberCalendarLines == 0)
            holder.appDescription.visibility = View.GONE
        else
            holder.appDescription.maxLines = Global.settings.numberCalendarLines

        //Set location
        if (appointment.location != "") {
            // location is preferred and location2 is the fallback.
            holder.appLocation.text = appointment.location
            holder.appLocation.visibility = View.VISIBLE
        }
        else if (appointment.location2 != "") {
            holder.appLocation.text = appointment.location2
            holder.appLocation.visibility = View.VISIBLE
        }
        else
            holder.appLocation.visibility = View.GONE

        if (appointment.locationUrl != "") {
            holder.appLocation.setOnClickListener {
                val intent = Intent(activity, Web::class.java)
                intent.putExtra("type", "url")
                // The title is always location2, even when location is the text shown.
                intent.putExtra("webTitle", appointment.location2)
                intent.putExtra("webUrl", appointment.locationUrl)
                activity.startActivity(intent)
            }
        }
        else
            holder.appLocation.setOnClickListener(null)

        // The first category with a matching name wins. Without one the separator is light grey.
        val category = (Global.calendar!!.categories.firstOrNull { it.category == appointment.category })
        // An empty category string takes the grey fallback without looking up a match.
        if (appointment.category !="" && category!=null)
            holder.appSeparatorLine.setBackgroundColor(category.backgroundColor)
        else
            holder.appSeparatorLine.setBackgroundColor(Color.LTGRAY)

        // A flyer shows the attachment icon, which opens the flyer url in Web.
        if (appointment.flyer != "") {
            holder.appAttachment.visibility = View.VISIBLE
            holder.appAttachment.setOnClickListener {
                val intent = Intent(activity, Web::class.java)
                intent.putExtra("type", "url")
                intent.putExtra("webTitle", "Flyer")
                intent.putExtra("webUrl", appointment.flyer)
                activity.startActivity(intent)
            }
        }
        else
            holder.appAttachment.visibility = View.GONE
    }

    /**
     * Each view is looked up once per inflated row and reused on every rebind. The separatorLine
     * id is held as appSeparatorLine.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var appNewDay = itemView.findViewById<TextView>(R.id.appNewDay)
        var appTimeFrom = itemView.findViewById<TextView>(R.id.appTimeFrom)
        var appTimeTo = itemView.findViewById<TextView>(R.id.appTimeTo)
        var appTitle = itemView.findViewById<TextView>(R.id.appTitle)
        var appDescription = itemView.findViewById<TextView>(R.id.appDescription)
        var appLocation = itemView.findViewById<TextView>(R.id.appLocation)
        var appAttachment = itemView.findViewById<ImageView>(R.id.appAttachment)
        var appSeparatorLine = itemView.findViewById<TextView>(R.id.separatorLine)
        var appRow = itemView.findViewById<ConstraintLayout>(R.id.appRow)
        var appLogo = itemView.findViewById<ImageView>(R.id.appLogo)
    }
}
