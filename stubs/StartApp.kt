// Stand-in for a device: starts the stub content server, launches NewsList under Robolectric as a
// phone would on its first start, waits until the group has loaded, opens the first section, prints
// what the screen shows and writes a PNG of it to target/screen.png. Run with: mvn -B -q test -Dtest=StartApp
package de.teldaza.meinestadt.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.teldaza.meinestadt.AppHost
import de.teldaza.meinestadt.Global
import de.teldaza.meinestadt.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppHost.reset()
        println("Content server (stub): ${AppHost.server.base}")
        // A first start marks all news read, so the list of all sections is empty; the first
        // section lists its news in grey.
        val activity = AppHost.firstStart().get()
        AppHost.strip(activity, R.id.sectionButtons)[1].performClick()
        // The group logo comes from the server through Picasso and is then cached.
        AppHost.waitFor { Global.sourceImages.containsKey(Global.group!!.logo) }
        val toolbar = activity.findViewById<Toolbar>(R.id.mainToolbar)
        println("Toolbar: ${toolbar.title}")
        val tabs = activity.findViewById<BottomNavigationView>(R.id.tabNavigation)
        for (item in (0 until tabs.menu.size()).map { tabs.menu.getItem(it) }.filter { it.isVisible }) {
            println("Tab: ${item.title}" + (tabs.getBadge(item.itemId)?.let { " [${it.number} ungelesen]" } ?: ""))
        }
        for (strip in listOf(R.id.sectionButtons, R.id.sourceButtons)) {
            val layout = activity.findViewById<LinearLayout>(strip)
            val buttons = (0 until layout.childCount).map { (layout.getChildAt(it) as Button).text }
            if (buttons.isNotEmpty()) println("Buttons: " + buttons.joinToString(" | "))
        }
        val table = activity.findViewById<RecyclerView>(R.id.newsTable)
        for (row in (0 until table.childCount).map { table.getChildAt(it) }) {
            println("News: " + listOf(R.id.newsSource, R.id.newsTitle, R.id.newsDate).joinToString(" / ") { row.findViewById<TextView>(it).text })
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/screen.png")
    }
}
