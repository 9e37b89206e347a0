/*
 * Tests Group directly, without NewsList, by loading the "schifferstadt" group against a bare
 * AppCompatActivity that the host has set up as a returning user. Each load waits for the group's
 * callback and then checks sections, sources and unread counts. Stored state is seeded through
 * Global.setKeyValue as Gson JSON before a load, to test four cases: read marks carried over,
 * entries the server no longer sends being aged out, recovery from unreadable JSON, and hidden
 * sources.
 */
package de.teldaza.meinestadt

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GroupTest {
    private val handball = "https://www.tus.example/news/aufstieg"
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        AppHost.reset()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppHost.returningUser(activity)
    }

    private fun load(): Group {
        var loaded = false
        // The callback only raises a flag, which load() waits on; the group is complete once the
        // callback has run.
        val group = Group("schifferstadt", activity, { _, _ -> loaded = true }, pResultMessage = false)
        AppHost.waitFor { loaded }
        return group
    }

    /**
     * Formats the moment that lies the given number of days before now, in the format the stored
     * timestamps use. For example, 29 gives 29 × 86,400,000 ms before the current time.
     */
    private fun daysAgo(days: Int) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - days * 86400000L))

    @Test
    fun loadsSectionsSourcesAndUnreadCounts() {
        val group = load()
        assertEquals(listOf("Offizielles", "Vereine", "Forum", "Lokalpresse"), group.sections.map { it.title })
        assertEquals(6, group.sources.size)
        // The per-section unread counts, 3+2+1+1, add up to the group's 7 unread messages.
        assertEquals(listOf(3, 2, 1, 1), group.sections.map { it.unread })
        assertEquals(1, group.sources["sportverein"]!!.unread)
        assertEquals(7, group.numberUnreadMessages())
        assertEquals(2, group.numberUnreadNewsletters())
    }

    @Test
    fun readStateSurvivesTheNextLoad() {
        // Read marks set on one Group must be stored, because the second load builds a new Group
        // from storage; 7 unread drop to 6.
        load().setReadStatus(arrayOf(handball), true)
        val group = load()
        assertTrue(group.messages[handball]!!.read)
        assertEquals(6, group.numberUnreadMessages())
    }

    @Test
    fun itemsNoLongerDeliveredAreKeptAsNotExistingThenAgeOut() {
        // Entries the server no longer delivers are kept but marked as not existing. Messages are
        // dropped at 30 days since last seen, so 29 is kept and 30 is dropped; newsletters
        // likewise, at 90 days.
        val messages = listOf(ContentEntry(url = "gone/recent", source = "stadt", lastSeen = daysAgo(29)),
            ContentEntry(url = "gone/old", source = "stadt", lastSeen = daysAgo(30)))
        Global.setKeyValue(activity, Global.keys["messages"]!!, Gson().toJson(messages))
        val newsletters = listOf(NewsletterStatus(true, daysAgo(89), url = "letter/recent"), NewsletterStatus(true, daysAgo(90), url = "letter/old"))
        Global.setKeyValue(activity, Global.keys["newsletters"]!!, Gson().toJson(newsletters))
        val group = load()
        assertFalse(group.messages["gone/recent"]!!.exists)
        assertNull(group.messages["gone/old"])
        assertTrue(group.messages[handball]!!.exists)
        assertFalse(group.newsletters["letter/recent"]!!.exists)
        assertNull(group.newsletters["letter/old"])
    }

    @Test
    fun unreadableStoredDataIsClearedAndTheLoadCountsAsAFirstOne() {
        // Both stored values are unreadable JSON.
        Global.setKeyValue(activity, Global.keys["messages"]!!, "{kaputt")
        Global.setKeyValue(activity, Global.keys["settings"]!!, "{kaputt")
        // The settings fall back to the default of 10 news lines and clear their stored value to
        // an empty string.
        assertEquals(10, Settings().apply { readSettings(activity) }.numberNewsLines)
        assertEquals("", Global.getKeyValue(activity, Global.keys["settings"]!!))
        // With no messages stored, every message and newsletter is marked read, as the toast says.
        val group = load()
        assertEquals(0, group.numberUnreadMessages())
        assertEquals(0, group.numberUnreadNewsletters())
        // All 7 messages are still active, although none counts as unread.
        assertEquals(7, group.numberActiveMessages())
    }

    @Test
    fun hiddenSourcesHideTheirNewsAndNewsletters() {
        // The hidden list includes a source the group does not have; that entry is expected to be
        // dropped and the order of the rest kept.
        Global.setKeyValue(activity, Global.keys["hiddenSources"]!!, Gson().toJson(listOf("tus-news", "mv-news", "no-longer-delivered")))
        val group = load()
        assertEquals(listOf("tus-news", "mv-news"), group.hiddenSources)
        assertTrue(group.messages[handball]!!.isHidden && group.messages[handball]!!.read)
        // Vereine falls to 0 unread because both of its news sources are hidden.
        assertEquals(listOf(3, 0, 1, 1), group.sections.map { it.unread })
        // Hiding mv-news also removes one of the two unread newsletters.
        assertEquals(1, group.numberUnreadNewsletters())
        // The sports club's calendar url is still shown, so its section is not hidden.
        assertFalse(group.isSectionHidden(1))
        // Once the club's calendar is hidden too, nothing of section 1 remains shown.
        group.hiddenSources.add("tus-kalender")
        assertTrue(group.isSectionHidden(1))
    }
}
