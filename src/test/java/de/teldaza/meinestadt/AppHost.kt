package de.teldaza.meinestadt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.squareup.picasso.PicassoProvider
import de.teldaza.meinestadt.stubs.ContentServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/**
 * Starts the app as the device would: the stub content server, Picasso's provider, a fresh
 * Global, then NewsList, and waits until its group has loaded.
 */
object AppHost {
    val server by lazy { ContentServer() }

    fun reset() {
        Global.contentServer = server.base
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Global.group = null
        Global.calendar = null
        Global.groupName = ""
        Global.settings = Settings()
        Global.sourceImages = mutableMapOf()
        Global.selectedSection = -1
        Global.selectedSource = 0
        Global.newsLoadPending = false
        Global.calendarLoadPending = false
        Global.groupSelectionPending = false
        Global.newsSearchActive = false
        Global.lastGoogleStoreCheck = 0
        Global.showText = true
    }

    /**
     * Stores what a returning user has: firstStartDone and, unless messages are stored already, one
     * read message from an earlier load, so that the news of the next load are unread.
     */
    fun returningUser(activity: AppCompatActivity) {
        Global.setKeyValue(activity, Global.keys["firstStartDone"]!!, "true")
        if (Global.getKeyValue(activity, Global.keys["messages"]!!) == "")
            Global.setKeyValue(activity, Global.keys["messages"]!!, Gson().toJson(listOf(ContentEntry(url = "earlier", read = true, notified = true))))
    }

    /** Starts NewsList as a returning user and waits until its group has loaded. */
    fun startApp(): ActivityController<NewsList> {
        val app = Robolectric.buildActivity(NewsList::class.java)
        returningUser(app.get())
        app.setup()
        waitFor { Global.group?.sections?.isNotEmpty() == true && app.get().newsItems.isNotEmpty() }
        return app
    }

    /** Starts NewsList as on a new device and waits until the loaded group's section buttons show. */
    fun firstStart(): ActivityController<NewsList> {
        val app = Robolectric.buildActivity(NewsList::class.java).setup()
        waitFor { strip(app.get(), R.id.sectionButtons).isNotEmpty() }
        return app
    }

    /** Points the app at a port where no server listens, and tells whether its load failure was shown. */
    fun serverGone() {
        Global.contentServer = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/news2/"
    }

    fun failureShown() = ShadowToast.getTextOfLatestToast()?.startsWith("Error with") == true

    /** Builds the screen that the activity started last. */
    fun <T : Activity> open(from: Activity, screen: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(screen, shadowOf(from).nextStartedActivity).setup()

    fun <T : Activity> next(from: Activity, screen: Class<T>): T = open(from, screen).get()

    /** Selects a bottom tab and builds the screen it starts. */
    fun <T : Activity> tab(from: Activity, item: Int, screen: Class<T>): ActivityController<T> {
        from.findViewById<BottomNavigationView>(R.id.tabNavigation).selectedItemId = item
        return open(from, screen)
    }

    /** Runs the main looper until the condition holds; background loads post their results to it. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // Advancing the clock also lets delayed work on other loopers (Picasso's batches) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("condition not reached in time", condition())
    }

    fun drawer(activity: NewsList, item: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    }

    fun strip(activity: Activity, strip: Int): List<Button> {
        val layout = activity.findViewById<LinearLayout>(strip)
        return (0 until layout.childCount).map { layout.getChildAt(it) as Button }
    }

    fun click(activity: Activity, strip: Int, title: String) = strip(activity, strip).first { it.text.startsWith(title) }.performClick()

    fun badge(activity: Activity, tab: Int) = activity.findViewById<BottomNavigationView>(R.id.tabNavigation).getBadge(tab)?.number

    /** The row views of a list, all laid out at once. */
    fun rows(activity: Activity, list: Int): List<View> {
        val recycler = activity.findViewById<RecyclerView>(list)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 20000)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun text(row: View, id: Int): TextView = row.findViewById(id)

    /** Opens SourceSelection from the drawer; its rows are then found by the key of their url. */
    fun sources(news: NewsList): SourceSelection {
        drawer(news, R.id.select_sources)
        return next(news, SourceSelection::class.java)
    }

    fun sourceRow(selection: SourceSelection, key: String): View =
        rows(selection, R.id.sourcesTable)[selection.items.indexOfFirst { Global.group!!.sources[it.source]!!.urls[it.urlIndex].key == key }]

    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity
}
