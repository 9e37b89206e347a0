/*
 * Robolectric tests of the newsletter tab, each starting from a reset AppHost and the launched
 * news list. The first checks titles, sources, red unread titles and the badge count of 2, then
 * opens the first row in Web and expects it grey with the badge at 1 after pause and resume. The
 * second unticks the "tus-news" source and expects its newsletter to drop out.
 */
package de.teldaza.meinestadt

import android.graphics.Color
import android.view.View
import de.teldaza.meinestadt.AppHost.badge
import de.teldaza.meinestadt.AppHost.next
import de.teldaza.meinestadt.AppHost.rows
import de.teldaza.meinestadt.AppHost.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsletterListTest {
    private lateinit var news: NewsList

    @Before
    fun setUp() {
        // AppHost is reset before startApp so no state from an earlier test carries over.
        AppHost.reset()
        news = AppHost.startApp().get()
    }

    @Test
    fun openingANewsletterMarksItRead() {
        val app = AppHost.tab(news, R.id.nav_newsletter, NewsletterList::class.java)
        val list = app.get()
        val rows = rows(list, R.id.newsletterTable)
        assertEquals(listOf("Stadtbrief Dezember", "Vereinsinfo Winter"), rows.map { text(it, R.id.newsletterTitle).text })
        assertEquals(listOf("Stadtverwaltung: Pressemitteilungen", "TuS Schifferstadt: Neuigkeiten"), rows.map { text(it, R.id.newsletterSource).text })
        assertEquals(Color.RED, text(rows[0], R.id.newsletterTitle).currentTextColor)
        assertEquals(2, badge(list, R.id.nav_newsletter))
        rows[0].performClick()
        val web = next(list, Web::class.java)
        assertEquals("https://www.schifferstadt.example/stadtbrief-12.pdf", web.webUrl)
        // After pause and resume the rows are fetched again rather than reusing rows from before
        // the click.
        app.pause().resume()
        assertEquals(Color.GRAY, text(rows(list, R.id.newsletterTable)[0], R.id.newsletterTitle).currentTextColor)
        assertEquals(1, badge(list, R.id.nav_newsletter))
    }

    @Test
    fun aNewsletterOfAnUntickedSourceIsNotListed() {
        val selection = AppHost.sources(news)
        AppHost.sourceRow(selection, "tus-news").findViewById<View>(R.id.sourceNewsSelected).performClick()
        // The newsletter tab is opened only after leaving the selection, so its list is built with
        // "tus-news" unticked.
        selection.onSupportNavigateUp()
        assertEquals(listOf("Stadtbrief Dezember"), rows(AppHost.tab(news, R.id.nav_newsletter, NewsletterList::class.java).get(), R.id.newsletterTable).map { text(it, R.id.newsletterTitle).text })
    }
}
