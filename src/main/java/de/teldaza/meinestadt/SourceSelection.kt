/*
 * Lets the user choose which sources of the current Global.group stay visible, and which of their
 * calendars. onCreate builds one SourcesTableItem per URL of each source listed in each section,
 * marking it unselected when its key is in hiddenSources or hiddenCalendars. Navigating up writes
 * the flags back into those lists, saves them, refreshes messages and unread counts, and closes
 * the screen.
 */
package de.teldaza.meinestadt

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SourceSelection : AppCompatActivity() {
    private lateinit var adapter : RecyclerView.Adapter<SourcesTableRecyclerAdapter.ViewHolder>
    private lateinit var linearLayoutManager : LinearLayoutManager
    private lateinit var recyclerView : RecyclerView
    /**
     * The adapter is given this same list, and onSupportNavigateUp reads each item's selected and
     * calSelected flags from it.
     */
    var items = ArrayList<SourcesTableItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.source_selection)
        Global.setCustombar(this, R.id.mainToolbar, "Quellen wählen", "", true)

        val toolbar = findViewById<Toolbar>(R.id.mainToolbar)
        setSupportActionBar(toolbar)
        // Items must be filled before the adapter is built on the list below.
        loadSources()
        linearLayoutManager  =  LinearLayoutManager(this)
        recyclerView  =  findViewById(R.id.sourcesTable)


        recyclerView.layoutManager  =  linearLayoutManager
        adapter  =   SourcesTableRecyclerAdapter(this,items)
        recyclerView.adapter  =  adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Groups without a calendar get no calendar column header.
        if (!Global.group!!.calendar)
            findViewById<TextView>(R.id.headerCalender).visibility = View.GONE
    }

    fun loadSources(){
        // This is a section position, not an item position: it rises once per section, even for a
        // section with no sources, so every item of the second section gets 1.
        var index = 0
        for(section in Global.group!!.sections) {
            for (sourceId in section.sources) {
                var source = Global.group!!.sources[sourceId]
                for ((urlIndex, url) in source!!.urls.withIndex()) {
                    // Get if source is unselected
                    var unselected = Global.group!!.hiddenSources.firstOrNull { p -> p == url.key }
                    var calendar : String? = null
                    // Calendar hiding is looked up only for the main calendar or for a URL with a
                    // non-empty calendar URL; any other URL keeps calSelected true.
                    if( url.key == Global.group!!.mainCalendar || (url.calendar != null && url.calendar!!.url != ""))
                        calendar = Global.group!!.hiddenCalendars.firstOrNull { p -> p == url.key }
                    items.add(SourcesTableItem(index, sourceId, urlIndex, unselected == null, calendar == null))
                }
            }
            index++
        }
    }

    override fun onSupportNavigateUp(): Boolean {

        for (item in items) {
            // Get if source is unselected
            var unselected = Global.group!!.hiddenSources.firstOrNull { p -> p == Global.group!!.sources[item.source]!!.urls[item.urlIndex].key }
            var calendar = Global.group!!.hiddenCalendars.firstOrNull { p -> p == Global.group!!.sources[item.source]!!.urls[item.urlIndex].key }
            // The hidden list changes only where it disagrees with the flag: a hidden key that is
            // now selected is removed, and a visible key that is now unselected is added, so no
            // key is added twice.
            if(unselected != null){
                if(item.selected)
                    Global.group!!.hiddenSources.remove(unselected)
            }
            else{
                if(!item.selected)
                    Global.group!!.hiddenSources.add(Global.group!!.sources[item.source]!!.urls[item.urlIndex].key)
            }
            if(calendar != null){
                if(item.calSelected)
                    Global.group!!.hiddenCalendars.remove(calendar)
            }
            else{
                if(!item.calSelected)
                    Global.group!!.hiddenCalendars.add(Global.group!!.sources[item.source]!!.urls[item.urlIndex].key)
            }
        }

        // Persist both lists, then recompute hidden messages and unread counts from them.
        Global.group!!.saveHiddenSources()
        Global.group!!.saveHiddenCalendars()
        Global.group!!.setHiddenMessages()
        Global.group!!.recalculateUnread()
        // The section selection is reset to -1 before returning.
        Global.selectedSection = -1
        onBackPressed()
        return true
    }
}
