/*
 * Shows the current group's calendar events as a list. Each resume either starts a new Calendar
 * load, which calls updateCalendarTable when it finishes, or redraws at once from Global.calendar.
 * showAppointments refills calendarItems, the list the adapter shares, with the events that pass
 * the category and hidden-calendar checks. The menu switches the long-text flag, stored under
 * showCalendarLongtext, and edits the categories' display flags, stored as JSON.
 */
package de.teldaza.meinestadt

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

/**
 * The calendar screen: the group's events by day, filtered by category and hidden calendars.
 */
class CalendarList : AppCompatActivity() {

    lateinit var adapter: RecyclerView.Adapter<CalendarTableRecyclerAdapter.ViewHolder>
    private lateinit var recyclerView: RecyclerView

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced;
     * a new list here would leave the adapter showing the old one.
     */
    var calendarItems: ArrayList<Appointment> = arrayListOf()
    /**
     * Handed to each new Calendar so that its finished load redraws the list.
     */
    val updateCalendarTable: () -> Unit = { showAppointments() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_list)
        Global.setCustombar(this, R.id.mainToolbar, "Kalender")
        // An empty value means nothing was stored yet, so Global.showText keeps its value;
        // toBoolean turns anything other than "true", in any case, into false.
        val longText = Global.getKeyValue(this, Global.keys["showCalendarLongtext"]!!)
        if (longText != "") Global.showText = longText.toBoolean()

        recyclerView = findViewById(R.id.calendarTable)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CalendarTableRecyclerAdapter(calendarItems, this)
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        Global.setTabNavigation(this, R.id.nav_calendar)
        supportActionBar!!.subtitle = Global.group!!.title
        val calendar = Global.calendar
        // The calendar is reloaded if none is loaded, it belongs to another group, a reload was
        // requested or the cache is too old; the list is emptied first so the old events do not
        // show while the load runs.
        if (calendar == null || calendar.group != Global.groupName || Global.calendarLoadPending || Global.isCalendarCacheInvalid(this)) {
            calendarItems.clear()
            adapter.notifyDataSetChanged()
            Global.calendar = Calendar(Global.groupName, this, updateCalendarTable)
            // The flag is cleared once the load has started, so a later resume reloads only if the
            // flag is set again.
            Global.calendarLoadPending = false
        } else showAppointments()
    }

    /**
     * Lists the events whose category is displayed and whose calendar is not hidden; an event
     * without source belongs to the group's main calendar.
     */
    fun showAppointments() {
        val group = Global.group!!
        val calendar = Global.calendar!!
        calendarItems.clear()
        for (appointment in calendar.appointments) {
            // An event with an empty source belongs to the main calendar; otherwise its key is the
            // key of the url at urlIndex of its source, and the !! throws if that source is not in
            // the group.
            val key = if (appointment.source == "") group.mainCalendar else group.sources[appointment.source]!!.urls[appointment.urlIndex].key
            // An event whose category is not in the list is still shown; only a listed category
            // with display false hides it.
            val category = calendar.categories.firstOrNull { it.category == appointment.category }
            if ((category == null || category.display) && !group.hiddenCalendars.contains(key)) calendarItems.add(appointment)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.calendar_list, menu)
        menu!!.findItem(R.id.action_longtext).isChecked = Global.showText
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_longtext -> {
                // The flag is stored as "true" or "false" text, which onCreate reads back.
                Global.showText = !Global.showText
                item.isChecked = Global.showText
                Global.setKeyValue(this, Global.keys["showCalendarLongtext"]!!, Global.showText.toString())
                adapter.notifyDataSetChanged()
            }
            R.id.action_filter -> {
                // The choice is kept under calendarFilter, which Calendar.mergeFilters reads back.
                val categories = Global.calendar!!.categories
                AlertDialog.Builder(this)
                    .setTitle("Kategorien anzeigen")
                    .setMultiChoiceItems(categories.map { it.category }.toTypedArray(), categories.map { it.display }.toBooleanArray()) { _, which, checked ->
                        categories[which].display = checked
                    }
                    .setPositiveButton("OK") { _, _ ->
                        Global.setKeyValue(this, Global.keys["calendarFilter"]!!, Gson().toJson(categories))
                        showAppointments()
                    }
                    .show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the item as handled, so the superclass does not see the long-text
        // or filter items.
        return true
    }
}
