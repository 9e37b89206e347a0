/*
 * Drives NewsList end to end against the host's test server, starting either as a returning user
 * or with a first start. The loaded group is reached through Global.group, whose messages are
 * keyed by URL; newsItems holds those URLs in display order. Several tests change Global state or
 * stored values and then run the activity through pause and resume, because reloading and pending
 * actions are checked on resume. Other tests call updateScreen(section, source) directly to
 * redraw. Loads, HTML fetches and activity starts happen later than the triggering call, so these
 * tests wait on the resulting state instead of asserting at once.
 */
package de.teldaza.meinestadt

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.teldaza.meinestadt.AppHost.badge
import de.teldaza.meinestadt.AppHost.click
import de.teldaza.meinestadt.AppHost.drawer
import de.teldaza.meinestadt.AppHost.next
import de.teldaza.meinestadt.AppHost.rows
import de.teldaza.meinestadt.AppHost.sourceRow
import de.teldaza.meinestadt.AppHost.started
import de.teldaza.meinestadt.AppHost.strip
import de.teldaza.meinestadt.AppHost.text
import de.teldaza.meinestadt.AppHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NewsListTest {
    private val winter = "https://www.schifferstadt.example/presse/winterdienst"
    private val handball = "https://www.tus.example/news/aufstieg"

    @Before
    fun setUp() = AppHost.reset()

    /**
     * Turns the URLs in newsItems into their message titles.
     */
    private fun titles(activity: NewsList) = activity.newsItems.map { Global.group!!.messages[it]!!.title }

    @Test
    fun startLoadsTheChosenGroupAndShowsItsNewsNewestFirst() {
        val activity = AppHost.startApp().get()
        assertEquals("Schifferstadt", activity.findViewById<Toolbar>(R.id.mainToolbar).title)
        assertEquals(7, activity.newsItems.size)
        val dates = activity.newsItems.map { Global.group!!.messages[it]!!.date }
        // Newest first means the list's dates equal their own descending sort.
        assertEquals(dates.sortedDescending(), dates)
        assertEquals("Rettichfest wird größer", text(rows(activity, R.id.newsTable)[0], R.id.newsTitle).text)
    }

    @Test
    fun aFirstStartMarksAllReadButNewsArrivingLaterStayUnread() {
        val app = AppHost.firstStart()
        val activity = app.get()
        // After a first start, the section labels carry no counts, and both badges are absent
        // because nothing is unread.
        assertEquals(listOf("Alle", "Stadt", "Vereine", "Forum", "Presse"), strip(activity, R.id.sectionButtons).map { it.text.toString() })
        assertNull(badge(activity, R.id.nav_news))
        assertNull(badge(activity, R.id.nav_newsletter))
        click(activity, R.id.sectionButtons, "Stadt")
        // Every row in the Stadt section is grey, that is, read.
        assertEquals(setOf(Color.GRAY), rows(activity, R.id.newsTable).map { text(it, R.id.newsTitle).currentTextColor }.toSet())
        // Another group's news first arrive at a later load; a second start leaves them unread.
        Global.groupName = "dachau"
        // Changing the group name and resuming loads Dachau, whose news arrive only now.
        app.pause().resume()
        waitFor { Global.group!!.title == "Dachau" && activity.newsItems.size == 2 }
        // Clearing the cached group makes the new activity load from storage, like a second start;
        // Dachau's 2 messages stay unread.
        Global.group = null
        val second = Robolectric.buildActivity(NewsList::class.java).setup().get()
        waitFor { Global.group!!.sections.isNotEmpty() && second.newsItems.size == 2 }
        assertEquals(2, badge(second, R.id.nav_news))
    }

    @Test
    fun theGroupIsLoadedAgainOnlyOnceTheCacheIsOverAnHourOld() {
        val app = AppHost.startApp()
        val loaded = Global.group
        app.pause().resume()
        assertSame(loaded, Global.group)
        // lastRead is set to 3,601,000 ms ago, one hour and one second, so the next resume must
        // replace the group.
        Global.setKeyValue(app.get(), Global.keys["lastRead"]!!, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - 3601000)))
        app.pause().resume()
        assertNotSame(loaded, Global.group)
        waitFor { Global.group!!.sections.isNotEmpty() && app.get().newsItems.size == 7 }
    }

    @Test
    fun sectionAndSourceButtonsNarrowTheList() {
        val activity = AppHost.startApp().get()
        // Each label shows its unread count; the sections 3+2+1+1 make the 7 of "Alle".
        assertEquals(listOf("Alle (7)", "Stadt (3)", "Vereine (2)", "Forum (1)", "Presse (1)"), strip(activity, R.id.sectionButtons).map { it.text.toString() })
        click(activity, R.id.sectionButtons, "Vereine")
        assertEquals(listOf("TuS (1)", "Musik (1)"), strip(activity, R.id.sourceButtons).map { it.text.toString() })
        assertEquals(listOf("Handballer steigen auf"), titles(activity))
        click(activity, R.id.sourceButtons, "Musik")
        assertEquals(listOf("Probenzeiten im Winter"), titles(activity))
        // With news per source off, the source strip is empty and the section lists all its
        // messages.
        Global.settings.showNewsPerSource = false
        click(activity, R.id.sectionButtons, "Vereine")
        assertTrue(strip(activity, R.id.sourceButtons).isEmpty())
        assertEquals(listOf("Handballer steigen auf", "Probenzeiten im Winter"), titles(activity))
    }

    @Test
    fun hiddenSectionsAndSourcesStayOutOfStripsAndCounts() {
        val app = AppHost.startApp()
        // The hidden sources are added straight to the group, so the hidden flags and the unread
        // counts must be recomputed by hand.
        Global.group!!.hiddenSources.addAll(listOf("tus-news", "tus-kalender", "mv-news", "kreis-presse"))
        Global.group!!.setHiddenMessages()
        Global.group!!.recalculateUnread()
        val activity = app.get()
        click(activity, R.id.sectionButtons, "Stadt")
        // Vereine is gone because its news and calendar sources are all hidden, and "Alle" drops
        // from 7 to 4.
        assertEquals(listOf("Alle (4)", "Stadt (2)", "Forum (1)", "Presse (1)"), strip(activity, R.id.sectionButtons).map { it.text.toString() })
        assertEquals(listOf("Stadt (2)"), strip(activity, R.id.sourceButtons).map { it.text.toString() })
        assertEquals(4, badge(activity, R.id.nav_news))
    }

    @Test
    fun tappingARowOpensTheItemAndGreysTheRow() {
        val activity = AppHost.startApp().get()
        // Row 1 is the winter-service message. Its Web intent carries the URL and the contact
        // address, and tapping the row marks the message read.
        rows(activity, R.id.newsTable)[1].performClick()
        val intent = started(activity)
        assertEquals(Web::class.java.name, intent.component!!.className)
        assertEquals(winter, intent.getStringExtra("webUrl"))
        assertEquals("presse@schifferstadt.example", intent.getStringExtra("webContact"))
        assertTrue(Global.group!!.messages[winter]!!.read)
        // Read in the list of all sections, the row stays there for now, in grey.
        assertEquals(Color.GRAY, text(rows(activity, R.id.newsTable)[1], R.id.newsTitle).currentTextColor)
    }

    @Test
    fun anAsylforumRowOpensTheHtmlFetchedFromTheServer() {
        val activity = AppHost.startApp().get()
        click(activity, R.id.sectionButtons, "Forum")
        rows(activity, R.id.newsTable)[0].performClick()
        // Forum messages are fetched as HTML before Web starts, so the test waits for the start.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val web = next(activity, Web::class.java)
        assertTrue(web.webHTML!!.contains("<h1>Sprachkurs sucht Helfer</h1>"))
        assertTrue(Global.group!!.messages["https://forum.example/beitrag/sprachkurs"]!!.read)
    }

    @Test
    fun aSwipeTogglesReadAndTheCounts() {
        val activity = AppHost.startApp().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.newsTable)
        // Decoration 1 is the ItemTouchHelper. Its callback sits in the private mCallback field,
        // which is read by reflection.
        val helper = recycler.getItemDecorationAt(1) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as SwipeToReadCallback
        // A left swipe toggles the read state, so two swipes bring the badge from 7 to 6 and back
        // to 7.
        fun swipe() = callback.onSwiped(recycler.getChildViewHolder(rows(activity, R.id.newsTable)[1]), ItemTouchHelper.LEFT)
        swipe()
        assertTrue(Global.group!!.messages[winter]!!.read)
        assertEquals(6, badge(activity, R.id.nav_news))
        swipe()
        assertFalse(Global.group!!.messages[winter]!!.read)
        assertEquals(7, badge(activity, R.id.nav_news))
    }

    @Test
    fun aReadMessageStaysInTheListOfAllForShowInReadSectionMinutes() {
        val activity = AppHost.startApp().get()
        Global.group!!.setReadStatus(arrayOf(winter), true, false)
        activity.updateScreen(-1, 0)
        assertTrue(activity.newsItems.contains(winter))
        // Marked read 31 minutes ago, which is past the default of 30 minutes, so the list of all
        // sections drops the message.
        Global.group!!.messages[winter]!!.dateRead = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - 31 * 60000))
        activity.updateScreen(-1, 0)
        assertFalse(activity.newsItems.contains(winter))
        // A section's list keeps read messages.
        activity.updateScreen(0, 0)
        assertTrue(activity.newsItems.contains(winter))
    }

    @Test
    fun badgesCountUnreadNewsAndNewslettersAndVanishAtZero() {
        val activity = AppHost.startApp().get()
        assertEquals(7, badge(activity, R.id.nav_news))
        assertEquals(2, badge(activity, R.id.nav_newsletter))
        // With every message read, the news badge disappears instead of showing 0.
        Global.group!!.setReadStatus(Global.group!!.messages.keys.toTypedArray(), true)
        activity.updateScreen(-1, 0)
        assertNull(badge(activity, R.id.nav_news))
    }

    @Test
    fun aMessageNotYetNotifiedPostsANotificationThatOpensIt() {
        val url = "https://www.schifferstadt.example/presse/altpapier"
        // The seeded message was seen just now but has not been notified yet.
        val stored = ContentEntry("Altpapier wird abgeholt", "2026-12-01", url, source = "stadt", notified = false,
            lastSeen = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // The preferences are written directly, using the file and key names the app is expected
        // to use.
        context.getSharedPreferences("de.teldaza.${Variant.app}", Context.MODE_PRIVATE).edit()
            .putString("${Variant.app}_messages", Gson().toJson(listOf(stored))).commit()
        val app = AppHost.startApp()
        val manager = context.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager).allNotifications
        assertEquals(1, notifications.size)
        // The notification's pending intent opens Web on the message's URL.
        val intent = shadowOf(notifications[0].contentIntent).savedIntent
        assertEquals(Web::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra("webUrl"))
        // Once posted, it is not posted again at the next load.
        manager.cancelAll()
        // Forces a news load on the next resume; the message is now stored as notified and must
        // post nothing.
        Global.newsLoadPending = true
        app.pause().resume()
        waitFor { app.get().newsItems.isNotEmpty() }
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun aServerThatCannotBeReachedIsReported() {
        val app = AppHost.startApp()
        AppHost.serverGone()
        Global.newsLoadPending = true
        app.pause().resume()
        waitFor { AppHost.failureShown() }
        // The first failure toast is cleared, so the second check must see a new one.
        ShadowToast.reset()
        // The pending group selection is a second path that must also report the unreachable
        // server.
        Global.groupSelectionPending = true
        app.pause().resume()
        waitFor { AppHost.failureShown() }
    }

    @Test
    fun eachDrawerItemDoesItsAction() {
        val activity = AppHost.startApp().get()
        val screens = mapOf(R.id.select_group to GroupSelection::class.java, R.id.select_sources to SourceSelection::class.java,
            R.id.select_settings to AppSettings::class.java, R.id.show_dsvgo to Web::class.java,
            R.id.version to HelpText::class.java, R.id.show_introduction to HelpText::class.java)
        // Each drawer item starts its own screen; the last started intent shows which one.
        for ((item, screen) in screens) {
            drawer(activity, item)
            assertEquals(screen.name, started(activity).component!!.className)
        }
        drawer(activity, R.id.app_rating)
        // Rating opens the app's store page through a market: URL.
        assertEquals("market://details?id=de.teldaza.meinestadt", started(activity).dataString)
        for ((item, subject) in mapOf(R.id.report_bug to "Fehlermeldung", R.id.mail_to_author to "Feedback")) {
            drawer(activity, item)
            // Both mail items wrap a mail to the support address in a chooser, each with its own
            // subject prefix.
            val mail = started(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Global.supportMail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith(subject))
        }
        val loaded = Global.group
        // Refreshing replaces the cached group and loads it again.
        drawer(activity, R.id.refresh_data)
        assertNotSame(loaded, Global.group)
        waitFor { Global.group!!.sections.isNotEmpty() && activity.newsItems.size == 7 }
    }

    @Test
    fun aGroupChosenInGroupSelectionLoadsOnReturn() {
        val app = AppHost.startApp()
        drawer(app.get(), R.id.select_group)
        val selection = next(app.get(), GroupSelection::class.java)
        val groups = rows(selection, R.id.groupTable)
        assertEquals(listOf("Schifferstadt", "Dachau"), groups.map { text(it, R.id.groupTitle).text })
        groups[1].performClick()
        // Choosing a group finishes the selection; the next resume loads Dachau and stores it as
        // the last group.
        assertTrue(selection.isFinishing)
        app.pause().resume()
        waitFor { Global.group!!.title == "Dachau" && app.get().newsItems.size == 2 }
        assertEquals("dachau", Global.getKeyValue(app.get(), Global.keys["lastGroup"]!!))
    }

    @Test
    fun anUntickedSourceDropsItsNewsAndLowersTheCounts() {
        val activity = AppHost.startApp().get()
        val selection = AppHost.sources(activity)
        sourceRow(selection, "tus-news").findViewById<View>(R.id.sourceNewsSelected).performClick()
        // A mandatory source stays ticked; a row opens its info page.
        sourceRow(selection, "stadt-presse").findViewById<View>(R.id.sourceNewsSelected).performClick()
        // The mandatory stadt-presse source ignored the tap and stays selected.
        assertTrue(selection.items.first { Global.group!!.sources[it.source]!!.urls[it.urlIndex].key == "stadt-presse" }.selected)
        sourceRow(selection, "kreis-presse").findViewById<View>(R.id.sourceEntry).performClick()
        assertEquals("https://www.kreis.example/info", started(selection).getStringExtra("webUrl"))
        selection.onSupportNavigateUp()
        // Redraws with the current section and source, so the unticked source takes effect.
        activity.updateScreen(Global.selectedSection, Global.selectedSource)
        assertFalse(activity.newsItems.contains(handball))
        // Handball's message is gone (7 to 6), and one newsletter is gone (2 to 1).
        assertEquals(6, badge(activity, R.id.nav_news))
        assertEquals(1, badge(activity, R.id.nav_newsletter))
    }

    @Test
    fun searchFindsAMessageByAWordOfItsDescription() {
        val activity = AppHost.startApp().get()
        shadowOf(activity).clickMenuItem(R.id.action_search)
        val search = next(activity, SearchNewsList::class.java)
        val field = search.findViewById<SearchView>(R.id.searchView)
        // The lower-case query already matches the winter-service message by its description.
        field.setQuery("bauhof", false)
        assertEquals(listOf(winter), search.newsItems)
        field.setQuery("Zeppelin", false)
        assertTrue(search.newsItems.isEmpty())
    }

    @Test
    fun sourceImagesAreCachedAndReadBackOnTheNextStart() {
        AppHost.startApp()
        // The image is cached under its path; emptying the map and creating NewsList again must
        // read it back from storage.
        waitFor { Global.sourceImages.containsKey("images/schifferstadt.png") }
        Global.sourceImages = mutableMapOf()
        Robolectric.buildActivity(NewsList::class.java).create()
        assertTrue(Global.sourceImages.containsKey("images/schifferstadt.png"))
    }

    @Test
    fun theUpdateCheckRunsAtMostOnceAnHour() {
        val app = AppHost.startApp()
        val checked = Global.lastGoogleStoreCheck
        assertTrue(checked > 0)
        // The 5 ms pause makes a second check show up as a new timestamp.
        Thread.sleep(5)
        app.pause().resume()
        assertEquals(checked, Global.lastGoogleStoreCheck)
    }

    @Test
    fun aNewVersionShowsItsInformationOnce() {
        AppHost.startApp()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Neu in Version 1.0", popup.findViewById<TextView>(R.id.popupTitle).text)
        assertEquals("file:///android_asset/help_functions.html", shadowOf(popup.findViewById<WebView>(R.id.popupText)).lastLoadedUrl)
        // A second NewsList must not show the popup again, so one dialog in all stays shown.
        Robolectric.buildActivity(NewsList::class.java).create()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
