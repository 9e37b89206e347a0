package de.teldaza.meinestadt

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import de.teldaza.meinestadt.stubs.ContentServer
import org.junit.Assert.assertTrue
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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

    fun startApp(): NewsList {
        val activity = Robolectric.buildActivity(NewsList::class.java).setup().get()
        waitFor { Global.group?.sections?.isNotEmpty() == true && activity.newsItems.isNotEmpty() }
        return activity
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
}
