/*
 * Settings screen that binds the shared Global.settings object to its layout, limits the settings
 * blocks' width on tablets, and opens HTML help pages from the app's assets. The developer code is
 * snapshotted in onCreate and checked again on up-navigation, after the settings are saved. If the
 * code changed, news, calendar and group selection are flagged as pending and NewsList is started
 * on a cleared task.
 */
package de.teldaza.meinestadt

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import de.teldaza.meinestadt.databinding.AppSettingsBinding

class AppSettings : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other use; reading it earlier throws.
     */
    lateinit var binding: AppSettingsBinding
    var oldDeveloperCode = ""

    // Die Hauptmethode, die bei jedem Neuaufruf durchlaufen wird.
    override fun onCreate(savedInstanceState: Bundle?) {
        // Aufruf der App settings
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_settings)
        binding = DataBindingUtil.setContentView(this, R.layout.app_settings)
        // The layout works directly on the shared settings instance, so edits land in
        // Global.settings and are what saveSettings writes on exit.
        binding.settings = Global.settings
        Global.setCustombar(this, R.id.mainToolbar, "", "", true)
        // This snapshot is taken once, so a help page opened in between keeps it, and navigating
        // up compares against it to detect a changed developer code.
        oldDeveloperCode = Global.settings.developerCode
    }

    override fun onResume() {
        super.onResume()

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)

        // Falls es sich um ein Tablet handelt, Einstellungen auf max. 1000 Pixel bzw. halbe Bildschirmbreite begrenzen
        val param = findViewById<LinearLayout>(R.id.settingsBlock).layoutParams

        if (Global.isTablet(this)) {
            // Half the screen width, capped at 1000 pixels: a 2560-pixel-wide display gives 1000,
            // and a 1600-pixel one gives 800.
            param.width = minOf(1000, displaymetrics.widthPixels / 2)
            findViewById<LinearLayout>(R.id.settingsBlock).layoutParams = param
            // Both blocks receive the same params object, so they end up with the same width.
            findViewById<LinearLayout>(R.id.settingsBlock2).layoutParams = param
        }
    }

    /**
     * The clicked view's id selects a help title and an asset HTML path, which go as the extras
     * help_title and help_file to HelpText; any id not listed starts nothing.
     */
    fun showHelp (sender: View) {

        val aboutIntent = Intent(this, HelpText::class.java)

        when (sender.id) {
            R.id.helpNumberNewsLines -> {
                aboutIntent.putExtra("help_title","Anzahl Zeilen bei einer Nachricht")
                aboutIntent.putExtra("help_file","file:///android_asset/help_numbernewslines.html")
                startActivity(aboutIntent)
            }
            R.id.helpNumberCalendarLines -> {
                aboutIntent.putExtra("help_title","Anzahl Zeilen bei einer Veranstaltung")
                aboutIntent.putExtra("help_file","file:///android_asset/help_numbercalendarlines.html")
                startActivity(aboutIntent)
            }
            R.id.helpShowNewsPerGroup -> {
                aboutIntent.putExtra("help_title","Nachrichten pro Quelle anzeigen")
                aboutIntent.putExtra("help_file","file:///android_asset/help_showtextpersource.html")
                startActivity(aboutIntent)
            }
            R.id.helpShowInReadSection -> {
                aboutIntent.putExtra("help_title","Verweildauer gelesener Nachrichten")
                aboutIntent.putExtra("help_file","file:///android_asset/help_showinreadsection.html")
                startActivity(aboutIntent)
            }
            R.id.helpDeveloperCode -> {
                aboutIntent.putExtra("help_title","Entwickler-Kennwort")
                aboutIntent.putExtra("help_file", "file:///android_asset/help_developercode.html")
                startActivity(aboutIntent)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        // Saving runs on every up-navigation, whether or not the developer code changed.
        Global.settings.saveSettings(this)
        if (oldDeveloperCode != Global.settings.developerCode) {
            Global.newsLoadPending = true
            Global.calendarLoadPending = true
            Global.groupSelectionPending = true
            // Requires Global.group to be set at this point, since !! throws otherwise.
            if (Global.group!!.development) {
                Global.groupName = Variant.groupName
            }
            // Entwickler-Kennwort wurde geändert, starte die App also vollständig neu
            val intent = Intent(this, NewsList::class.java)
            // CLEAR_TOP removes activities stacked above an existing NewsList, so the list starts
            // again with the pending flags set.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
        }

        return true
    }
}
