/*
 * Start screen showing the chosen group's news. onCreate restores the settings, the stored source
 * images and the group name, then sets up the drawer, the list and swipe-to-read. onResume either
 * reopens group selection or calls loadData. loadData builds a new Group whose updates redraw the
 * screen and add notifications, or it redraws at once. showNews rebuilds the section and source
 * button strips and fills newsItems, sorted by date descending. Global.selectedSection and
 * Global.selectedSource keep the selection across redraws and screens.
 */
package de.teldaza.meinestadt

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The app's start: the news of the chosen group by section and, with showNewsPerSource, by
 * source, with the drawer menu and the bottom tabs.
 */
class NewsList : AppCompatActivity() {

    lateinit var adapter: RecyclerView.Adapter<NewsTableRecyclerAdapter.ViewHolder>
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Holds message urls, the keys of group.messages, not the messages themselves.
     */
    var newsItems: ArrayList<String> = arrayListOf()
    /**
     * Redraws the buttons, counts and news for a section (-1 for all sections) and the index of a
     * source within that section.
     */
    val updateScreen: (Int, Int) -> Unit = { section, source -> showNews(section, source) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_list)
        Global.settings.readSettings(this)
        val images = Global.getKeyValue(this, Global.keys["sourceImages"]!!)
        // Stored as a JSON map from string to string; an empty value means nothing was stored.
        if (images != "") Global.sourceImages = Gson().fromJson(images, object : TypeToken<MutableMap<String, String>>() {}.type)
        // The group name comes from Global if it is already set, then from the stored lastGroup,
        // then from Variant.groupName.
        if (Global.groupName == "") {
            Global.groupName = Global.getKeyValue(this, Global.keys["lastGroup"]!!)
            if (Global.groupName == "") Global.groupName = Variant.groupName
        }
        // On the first start the group's first load marks every message and newsletter read.
        if (Global.getKeyValue(this, Global.keys["firstStartDone"]!!) == "") {
            // loadData passes this flag as pReset to the next Group and then clears it.
            Global.setAllReadPending = true
            Global.setKeyValue(this, Global.keys["firstStartDone"]!!, "true")
        }
        Global.setCustombar(this, R.id.mainToolbar, getString(R.string.app_name))

        // drawer menu, opened by the toolbar's navigation button
        val menuRoot = findViewById<DrawerLayout>(R.id.menuRoot)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        // The toggle draws the toolbar's drawer button, and syncState matches it to the drawer's
        // current open or closed state.
        val toggle = ActionBarDrawerToggle(this, menuRoot, findViewById(R.id.mainToolbar), R.string.drawer_open, R.string.drawer_close)
        menuRoot.addDrawerListener(toggle)
        toggle.syncState()
        navView.setNavigationItemSelectedListener { Global.menuFunction(this, menuRoot, navView, it) { loadData() } }

        linearLayoutManager = LinearLayoutManager(this)
        recyclerView = findViewById(R.id.newsTable)
        recyclerView.layoutManager = linearLayoutManager
        // The adapter shares newsItems, so the list is refilled in place.
        adapter = NewsTableRecyclerAdapter(newsItems, this, updateScreen)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))

        // swipe to read/unread item
        val swipeHandler = object : SwipeToReadCallback(this, newsItems) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // adapterPosition indexes newsItems directly because the adapter shows that same
                // list.
                val url = newsItems[viewHolder.adapterPosition]
                // The read state is flipped; the third argument is true only while a single
                // section is selected.
                Global.group!!.setReadStatus(arrayOf(url), !Global.group!!.messages[url]!!.read, Global.selectedSection >= 0)
                // Redrawn with the current selection so the counts and the list match. In the
                // all-sections list, a message just marked read stays until showInReadSection
                // minutes have passed.
                updateScreen(Global.selectedSection, Global.selectedSource)
            }
        }
        ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView)

        // A new version name shows its new functions once.
        val version = packageManager.getPackageInfo(packageName, 0).versionName.toString()
        // A version name that differs from the stored one, including the empty value on a first
        // start, is stored first so the popup shows only once.
        if (Global.getKeyValue(this, Global.keys["lastVersionShown"]!!) != version) {
            Global.setKeyValue(this, Global.keys["lastVersionShown"]!!, version)
            Global.showPopup(this, "Neu in Version $version", "file:///android_asset/help_functions.html")
        }
    }

    override fun onResume() {
        super.onResume()
        Global.checkGoogleStoreUpdate(this)
        if (Global.groupSelectionPending) {
            // The group list is offered again, e.g. after the developer code changed.
            Global.groupSelectionPending = false
            // The group headers are loaded before GroupSelection opens.
            Group.getAllHeaders(this) { startActivity(Intent(this, GroupSelection::class.java)) }
        } else loadData()
    }

    /**
     * Loads the group when none is loaded, another was chosen, a reload is pending or the cache is
     * too old; otherwise the screen is redrawn from the loaded group.
     */
    fun loadData() {
        val group = Global.group
        if (group == null || group.name != Global.groupName || Global.newsLoadPending || Global.isNewsCacheInvalid(this)) {
            newsItems.clear()
            adapter.notifyDataSetChanged()
            // Each update from the group redraws the screen and then adds notifications; the
            // pending flags are passed as they stand when the load starts.
            Global.group = Group(Global.groupName, this, { section, source ->
                updateScreen(section, source)
                Global.addNotifications(this)
            }, Global.newsLoadPending, pReset = Global.setAllReadPending)
            // Both flags are cleared right after the Group is created, so they apply only to this
            // one load.
            Global.newsLoadPending = false
            Global.setAllReadPending = false
        } else updateScreen(Global.selectedSection, Global.selectedSource)
    }

    fun showNews(section: Int, source: Int) {
        val group = Global.group!!
        Global.selectedSection = section
        Global.selectedSource = source
        supportActionBar!!.title = group.title
        Global.setTabNavigation(this, R.id.nav_news)
        // 40 dp converted to pixels; for example, density 2.0 gives 80 px.
        val iconSize = (40 * resources.displayMetrics.density).toInt()

        // section buttons: all sections first, hidden sections left out
        val sectionButtons = findViewById<LinearLayout>(R.id.sectionButtons)
        sectionButtons.removeAllViews()
        // The "Alle" button carries the group's total unread count and is marked only when section
        // is below 0.
        val allButton = stripButton("Alle", group.numberUnreadMessages(), section < 0) { updateScreen(-1, 0) }
        if (group.logo != "") Global.setPictureButton(this, group.logo, allButton, iconSize)
        sectionButtons.addView(allButton)
        for ((index, block) in group.sections.withIndex()) {
            // Hidden sections are skipped, but index keeps its place in group.sections, so
            // updateScreen(index, 0) still selects the right section.
            if (group.isSectionHidden(index)) continue
            val button = stripButton(if (block.titleShort != "") block.titleShort else block.title, block.unread, index == section) { updateScreen(index, 0) }
            // A drawable from Global.groupImages for the section's title takes precedence over the
            // section's logo url.
            val image = Global.groupImages[block.title]
            if (image != null) {
                val drawable = ContextCompat.getDrawable(this, image)!!
                drawable.setBounds(0, 0, iconSize, iconSize)
                button.setCompoundDrawables(null, drawable, null, null)
            } else if (block.logo != "") Global.setPictureButton(this, block.logo, button, iconSize)
            sectionButtons.addView(button)
        }

        // source buttons of the selected section; a hidden source selects the first visible one
        val sourceButtons = findViewById<LinearLayout>(R.id.sourceButtons)
        sourceButtons.removeAllViews()
        // Each entry pairs an index within the section with a source id. For example, sources a,
        // b, c with b hidden give (0, a) and (2, c). The list stays empty for all sections or when
        // showNewsPerSource is off.
        val visibleSources = if (section >= 0 && Global.settings.showNewsPerSource) group.sections[section].sources.withIndex().filter { !group.isSourceHidden(it.value) } else listOf()
        // In that example, a selected source of 1 is no longer shown, so the selection moves to 0.
        // The buttons below compare against this updated value.
        if (visibleSources.isNotEmpty() && visibleSources.none { it.index == source }) Global.selectedSource = visibleSources[0].index
        for ((index, id) in visibleSources) {
            val contentSource = group.sources[id]!!
            val button = stripButton(if (contentSource.short != "") contentSource.short else contentSource.title, contentSource.unread, index == Global.selectedSource) { updateScreen(section, index) }
            if (contentSource.logo != "") Global.setPictureButton(this, contentSource.logo, button, iconSize)
            sourceButtons.addView(button)
        }

        // news of the shown sources, newest first
        val sources = when {
            section < 0 -> group.sections.flatMap { it.sources.toList() }
            visibleSources.isNotEmpty() -> listOf(group.sections[section].sources[Global.selectedSource])
            else -> group.sections[section].sources.toList()
        }
        val now = Date().time
        newsItems.clear()
        // distinct keeps a source that sits in several sections from listing its messages twice.
        for (id in sources.distinct()) {
            for (url in group.sources[id]!!.messages) {
                val message = group.messages[url]!!
                if (message.isHidden) continue
                // In the list of all sections a read message stays for showInReadSection minutes.
                if (section < 0 && message.read && (message.dateRead == "" ||
                            (now - SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(message.dateRead)!!.time) / 60000 >= Global.settings.showInReadSection)) continue
                newsItems.add(url)
            }
        }
        newsItems.sortByDescending { group.messages[it]!!.date }
        adapter.notifyDataSetChanged()
    }

    private fun stripButton(title: String, unread: Int, selected: Boolean, onClick: () -> Unit): Button {
        val button = Button(this)
        button.isAllCaps = false
        // The unread count is appended only when it is above 0, for example "Sport (3)".
        button.text = if (unread > 0) "$title ($unread)" else title
        button.setBackgroundColor(ContextCompat.getColor(this, if (selected) R.color.sectionSelected else android.R.color.transparent))
        button.setOnClickListener { onClick() }
        return button
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.news_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the search item is handled here; any other item goes to the superclass.
        if (item.itemId == R.id.action_search) {
            startActivity(Intent(this, SearchNewsList::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
