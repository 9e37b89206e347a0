/*
 * Tests the calendar tab, which is opened through the news list's bottom navigation and filled
 * from the host's test server. Most tests wait for the calendar items to load and then check the
 * rows: the day headers, the times and the category colour bar. They also cover how a reused row
 * is rebound. The category filter and the long-text switch are expected to survive a reload,
 * because both are read again when the calendar or activity is rebuilt. The last test follows a
 * row into the Web screen and checks the calendar-insert intent and the contact mail intent sent
 * from its menu.
 */
package de.teldaza.meinestadt

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.teldaza.meinestadt.AppHost.next
import de.teldaza.meinestadt.AppHost.rows
import de.teldaza.meinestadt.AppHost.started
import de.teldaza.meinestadt.AppHost.text
import de.teldaza.meinestadt.AppHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class CalendarListTest {
    private lateinit var news: NewsList

    @Before
    fun setUp() {
        AppHost.reset()
        news = AppHost.startApp().get()
    }

    private fun openCalendar(): CalendarList {
        // Switches tabs through the nav_calendar item and takes the CalendarList that this starts.
        val calendar = AppHost.tab(news, R.id.nav_calendar, CalendarList::class.java).get()
        // Items arrive after the activity is created, so every test that reads rows waits for them
        // first.
        waitFor { calendar.calendarItems.isNotEmpty() }
        return calendar
    }

    private fun titles(calendar: CalendarList) = calendar.calendarItems.map { it.title }

    @Test
    fun eventsAreListedByDayWithTimesAndCategoryColours() {
        val rows = rows(openCalendar(), R.id.calendarTable)
        val today = text(rows[0], R.id.appNewDay)
        // The first row opens today's day and has a red header that begins with "Heute: ".
        assertTrue(today.text.startsWith("Heute: "))
        assertEquals(Color.RED, today.currentTextColor)
        assertEquals("16:00", text(rows[0], R.id.appTimeFrom).text)
        assertEquals("21:00", text(rows[0], R.id.appTimeTo).text)
        // The colour bar uses the first colour of the first Global.colors pair, which belongs to
        // the first category.
        assertEquals(Global.colors[0].first, (rows[0].findViewById<View>(R.id.separatorLine).background as ColorDrawable).color)
        // The all-day tournament is a day of its own, without times, in the second category's colour.
        assertEquals(View.VISIBLE, text(rows[1], R.id.appNewDay).visibility)
        assertEquals(View.GONE, text(rows[1], R.id.appTimeFrom).visibility)
        assertEquals(Global.colors[1].first, (rows[1].findViewById<View>(R.id.separatorLine).background as ColorDrawable).color)
    }

    @Test
    fun aRowBoundToAnotherEventKeepsNoneOfTheFormerLinks() {
        val calendar = openCalendar()
        val recycler = calendar.findViewById<RecyclerView>(R.id.calendarTable)
        val row = rows(calendar, R.id.calendarTable)[0]
        // The market's row, with links to its page and place, now shows the concert, which has neither.
        (recycler.adapter as CalendarTableRecyclerAdapter).onBindViewHolder(recycler.getChildViewHolder(row) as CalendarTableRecyclerAdapter.ViewHolder, 2)
        // The row now shows the concert, at position 2 of the calendar items.
        assertEquals("Neujahrskonzert", text(row, R.id.appTitle).text)
        row.performClick()
        text(row, R.id.appLocation).performClick()
        // Neither the row nor its location starts anything, so the market's page and place links
        // were both cleared by the rebind.
        assertNull(shadowOf(calendar).nextStartedActivity)
        // The title colour is also reset to black.
        assertEquals(Color.BLACK, text(row, R.id.appTitle).currentTextColor)
    }

    @Test
    fun aServerThatCannotBeReachedIsReported() {
        // The server is made unreachable before the tab opens, so the first calendar load fails
        // and must show the failure message.
        AppHost.serverGone()
        AppHost.tab(news, R.id.nav_calendar, CalendarList::class.java)
        waitFor { AppHost.failureShown() }
    }

    @Test
    fun theCategoryFilterHidesACategoryAcrossRestarts() {
        val calendar = openCalendar()
        shadowOf(calendar).clickMenuItem(R.id.action_filter)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's list is filled after it is shown, so the test waits for both category
        // entries.
        waitFor { dialog.listView.childCount == 2 }
        // Unticks the second category, which is the all-day tournament's, leaving the market and
        // the concert.
        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Running the main looper lets the filter change redraw the list before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Weihnachtsmarkt", "Neujahrskonzert"), titles(calendar))
        // Dropping the cached calendar forces a new load, so the filter must come from storage to
        // still apply.
        Global.calendar = null
        assertEquals(listOf("Weihnachtsmarkt", "Neujahrskonzert"), titles(openCalendar()))
    }

    @Test
    fun aCalendarUntickedInSourceSelectionHidesItsEvents() {
        val selection = AppHost.sources(news)
        // Unticking the sports club's calendar source removes the tournament, just as the category
        // filter does.
        AppHost.sourceRow(selection, "tus-kalender").findViewById<View>(R.id.sourceCalSelected).performClick()
        selection.onSupportNavigateUp()
        assertEquals(listOf("Weihnachtsmarkt", "Neujahrskonzert"), titles(openCalendar()))
    }

    @Test
    fun theLongTextItemHidesDescriptionsAndIsKept() {
        val calendar = openCalendar()
        assertEquals(View.VISIBLE, text(rows(calendar, R.id.calendarTable)[0], R.id.appDescription).visibility)
        shadowOf(calendar).clickMenuItem(R.id.action_longtext)
        // The long-text menu item hides descriptions at once.
        assertEquals(View.GONE, text(rows(calendar, R.id.calendarTable)[0], R.id.appDescription).visibility)
        // The global is set to true on purpose; a new CalendarList must read the stored choice on
        // create and set it back to false.
        Global.showText = true
        Robolectric.buildActivity(CalendarList::class.java).create()
        assertEquals(false, Global.showText)
    }

    @Test
    fun anEventCanBeAddedToTheCalendarAndItsContactMailed() {
        val calendar = openCalendar()
        // Row 1 is the all-day tournament, two days from today.
        rows(calendar, R.id.calendarTable)[1].performClick()
        val web = next(calendar, Web::class.java)
        shadowOf(web).clickMenuItem(R.id.action_add_calendar)
        val insert = started(web)
        assertEquals(Intent.ACTION_INSERT, insert.action)
        // An all-day event begins at local midnight of its day, and ends 86,399,999 ms later,
        // which is 24×3,600,000 − 1: the last millisecond of that day.
        val day = LocalDate.now().plusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(day, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(day + 86399999, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false))
        assertEquals("Hallenturnier der Jugend", insert.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Den ganzen Tag Fußball in der Großsporthalle.", insert.getStringExtra(CalendarContract.Events.DESCRIPTION))
        assertEquals("Großsporthalle", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        shadowOf(web).clickMenuItem(R.id.action_contact)
        // The started intent carries the actual mail intent in EXTRA_INTENT, as a chooser does.
        val mail = started(web).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("termine@tus.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // A timed event begins at its hour.
        rows(calendar, R.id.calendarTable)[0].performClick()
        val market = next(calendar, Web::class.java)
        shadowOf(market).clickMenuItem(R.id.action_add_calendar)
        // The market begins today at 16:00 local time, matching the 16:00 shown in its row.
        val begin = LocalDate.now().atTime(16, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(begin, started(market).getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
    }
}
