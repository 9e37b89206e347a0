/*
 * Exercises the settings screen under Robolectric against the shared test host. Each test starts
 * the app, opens the settings screen from the news list's drawer and waits until its fields are
 * filled. The news list stays alive while settings are open, so a test can leave settings with the
 * up navigation and then check either the Settings read back from storage or how the news list now
 * draws. Help buttons are checked by the asset page their WebView loads. A new developer code is
 * followed through the restart intent into the group selection.
 */
package de.teldaza.meinestadt

import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import de.teldaza.meinestadt.AppHost.click
import de.teldaza.meinestadt.AppHost.drawer
import de.teldaza.meinestadt.AppHost.next
import de.teldaza.meinestadt.AppHost.rows
import de.teldaza.meinestadt.AppHost.started
import de.teldaza.meinestadt.AppHost.text
import de.teldaza.meinestadt.AppHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private lateinit var news: NewsList
    private lateinit var settingsScreen: ActivityController<AppSettings>
    private lateinit var settings: AppSettings

    @Before
    fun setUp() {
        // The host is reset before anything is started, so every test begins from the same stored
        // and global state.
        AppHost.reset()
        news = AppHost.startApp().get()
        drawer(news, R.id.select_settings)
        settingsScreen = AppHost.open(news, AppSettings::class.java)
        settings = settingsScreen.get()
        // The fields are filled after the screen opens, so the setup waits until the read-section
        // field shows its default of 30 before any test reads them.
        waitFor { field(R.id.showInReadSection).text.toString() == "30" }
    }

    private fun field(id: Int): EditText = settings.findViewById(id)

    /**
     * A fresh Settings is read back from the activity on every call, so the value comes from what
     * was stored and not from what the fields show.
     */
    private fun saved() = Settings().apply { readSettings(settings) }

    @Test
    fun theFieldsShowTheSettingsAndANumberTypedIsSavedOnUp() {
        // Defaults: 30 for the read-section time, 10 news lines, 6 calendar lines and an empty
        // developer code.
        assertEquals(listOf("30", "10", "6", ""), listOf(R.id.showInReadSection, R.id.numberNewsLines, R.id.numberCalendarLines, R.id.developerCode).map { field(it).text.toString() })
        assertTrue(settings.findViewById<CheckBox>(R.id.showNewsPerSource).isChecked)
        field(R.id.numberNewsLines).setText("2")
        // An emptied field is not stored as zero; the saved value below stays at the earlier 30.
        field(R.id.showInReadSection).setText("")
        settings.onSupportNavigateUp()
        assertEquals(2, saved().numberNewsLines)
        assertEquals(30, saved().showInReadSection)
        // Section -1 redraws the list of all sections, so the first row shows the new line count.
        news.updateScreen(-1, 0)
        // The news-line count becomes the description's maxLines, here 2.
        assertEquals(2, text(rows(news, R.id.newsTable)[0], R.id.newsDescription).maxLines)
        // A count of 0 hides the description entirely. It takes effect at the next redraw,
        // although the screen is not left a second time.
        field(R.id.numberNewsLines).setText("0")
        news.updateScreen(-1, 0)
        assertEquals(View.GONE, text(rows(news, R.id.newsTable)[0], R.id.newsDescription).visibility)
    }

    @Test
    fun untickingNewsPerSourceListsWholeSections() {
        settings.findViewById<CheckBox>(R.id.showNewsPerSource).performClick()
        settings.onSupportNavigateUp()
        click(news, R.id.sectionButtons, "Vereine")
        // With news per source off, the Vereine section lists both club messages instead of only
        // one source's.
        assertEquals(2, news.newsItems.size)
    }

    @Test
    fun eachHelpButtonOpensItsPage() {
        // Each help button is mapped to the suffix of the asset page it is expected to load.
        val pages = mapOf(R.id.helpShowInReadSection to "showinreadsection", R.id.helpShowNewsPerGroup to "showtextpersource",
            R.id.helpNumberNewsLines to "numbernewslines", R.id.helpNumberCalendarLines to "numbercalendarlines",
            R.id.helpDeveloperCode to "developercode")
        for ((button, page) in pages) {
            settings.findViewById<View>(button).performClick()
            val help = next(settings, HelpText::class.java)
            // The page must be loaded from the app's assets as help_<suffix>.html.
            assertEquals("file:///android_asset/help_$page.html", shadowOf(help.findViewById<WebView>(R.id.helptext)).lastLoadedUrl)
        }
    }

    @Test
    fun aNewDeveloperCodeRestartsTheAppWithTheGroupList() {
        // The fake server's developer code is typed in, so it counts as a new and valid code.
        field(R.id.developerCode).setText(AppHost.server.developerCode)
        // A help page opened in between does not hide the change.
        settings.findViewById<View>(R.id.helpDeveloperCode).performClick()
        // Opening help starts HelpText, and nothing else is started at this point.
        assertEquals(HelpText::class.java.name, started(settings).component!!.className)
        // Runs the settings screen through the lifecycle of coming back from the help page; the
        // code must still be pending afterwards.
        settingsScreen.pause().stop().restart().start().resume()
        settings.onSupportNavigateUp()
        // Leaving settings with the changed code is expected to start NewsList again.
        val restart = started(settings)
        assertEquals(NewsList::class.java.name, restart.component!!.className)
        // The restarted NewsList is built from exactly that intent, with all its extras.
        val app = Robolectric.buildActivity(NewsList::class.java, restart).setup().get()
        // The group selection is started after loading, so the test waits for it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val selection = next(app, GroupSelection::class.java)
        // Testgruppe is now listed as well; without the code, only Schifferstadt and Dachau are
        // shown.
        assertEquals(listOf("Schifferstadt", "Dachau", "Testgruppe"), rows(selection, R.id.groupTable).map { text(it, R.id.groupTitle).text })
    }
}
