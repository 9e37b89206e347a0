/*
 * Shows a web page, a PDF or inline HTML that arrives through intent extras, and offers toolbar
 * actions chosen by the "type" extra. onCreate copies the extras into fields, loads the content
 * into the WebView, and marks news or newsletter items as read through Global.group.
 * onCreateOptionsMenu then picks either the share menu or the functions menu, hiding items that do
 * not fit the type or the available contact. onOptionsItemSelected reads the fields that onCreate
 * filled to build a calendar insert, a mail or a share chooser.
 */
package de.teldaza.meinestadt

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import java.net.URLEncoder
import java.util.GregorianCalendar

class Web : AppCompatActivity() {
    var webTitle:  String = ""

    var webUrl     : String  = ""
    var webContact : String? = ""
    var webHTML    : String? = ""
    var type       : String? = ""

    /**
     * The appointment fields are filled only when the "app_startTime" extra is present; otherwise
     * they keep these defaults.
     */
    var app_startTime: String? = ""
    var app_endTime: String = ""
    var app_isAllDay: Boolean = false
    var app_title       : String = ""
    var app_description : String = ""
    var app_location    : String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView (R.layout.web)

        webTitle    = intent.getStringExtra("webTitle").toString()

        webUrl      = intent.getStringExtra("webUrl").toString()
        webHTML     = intent.getStringExtra("webHTML")
        webContact  = intent.getStringExtra("webContact")

        type        = intent.getStringExtra("type")
        // A missing type falls back to "url", so the activity later shows only the share menu.
        if (type == null) {
            type = "url"
        }

        app_startTime  = intent.getStringExtra("app_startTime")
        // A present start time gates the reading of every other appointment extra, and
        // app_isAllDay stays false when its extra is absent.
        if (app_startTime != null) {
            app_endTime       = intent.getStringExtra("app_endTime").toString()
            app_isAllDay      = intent.getBooleanExtra("app_isAllDay", false)

            app_title         = intent.getStringExtra("app_title").toString()
            app_description   = intent.getStringExtra("app_description").toString()
            app_location      = intent.getStringExtra("app_location").toString()
        }

        Global.setCustombar(this, R.id.mainToolbar, webTitle, "", true)

        val settings : WebSettings = findViewById<WebView>(R.id.webView).settings

        // These settings are applied before anything is loaded, so they affect both the inline
        // HTML path and the URL path.
        settings.javaScriptEnabled      = true
        settings.domStorageEnabled      = true
        settings.builtInZoomControls    = true
        settings.loadWithOverviewMode   = true
        settings.useWideViewPort        = true

        // Inline HTML takes priority over webUrl when both extras are supplied.
        if (webHTML != null) {
            findViewById<WebView>(R.id.webView).loadData(webHTML.toString(), "text/html; charset=utf-8", "UTF-8")
        }
        else {
            // PDFs are shown through the Google Docs viewer
            if (webUrl.contains(".pdf", true)) {
                val url = URLEncoder.encode(webUrl, "utf-8")

                findViewById<WebView>(R.id.webView).loadUrl("https://docs.google.com/gview?embedded=true&url=${url}")
            }
            else {

                findViewById<WebView>(R.id.webView).loadUrl(webUrl)
            }
        }

        // Only news and newsletter items are marked as read, each as a one-element array keyed by
        // webUrl.
        if (Global.group != null) {
            if (type == "news") {
                Global.group!!.setReadStatus(arrayOf(webUrl), true, false)
            } else if (type == "newsletter") {
                Global.group!!.setNewsletterReadStatus(arrayOf(webUrl), true)
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Any type other than appointment or news gets only the share menu.
        if (type != "appointment" && type != "news") {
            menuInflater.inflate(R.menu.web_share, menu)
        }
        else {
            menuInflater.inflate(R.menu.web_functions, menu)

            if (menu != null) {
                // News items reuse the functions menu but hide the calendar action, and both types
                // hide the contact action when webContact is null or empty.
                if (type != "appointment") {
                    findViewById<Toolbar>(R.id.mainToolbar).menu.findItem(R.id.action_add_calendar).setVisible(false)
                }

                if (webContact.isNullOrEmpty()) {
                    findViewById<Toolbar>(R.id.mainToolbar).menu.findItem(R.id.action_contact).setVisible(false)
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add_calendar -> {
                var startMillis : Long = 0
                var endMillis   : Long = 0

                ///////////////////////////////////////////////////////////////////
                // All Days
                ///////////////////////////////////////////////////////////////////

                if (app_isAllDay) {
                    // The date is read from fixed character positions: year at 0–3, month at 5–6
                    // and day at 8–9. One is subtracted from the month because GregorianCalendar
                    // months start at zero, so "05" becomes 4. The result is local midnight.
                    startMillis = GregorianCalendar(app_startTime!!.substring(0, 4).toInt(),
                                                    app_startTime!!.substring(5, 7).toInt() - 1,
                                                    app_startTime!!.substring(8, 10).toInt()
                                                   ).timeInMillis

                    // The end becomes the last millisecond of the end day, which is local midnight
                    // plus 86,399,999 ms.
                    endMillis   = GregorianCalendar(app_endTime.substring(0, 4).toInt(),
                            app_endTime.substring(5, 7).toInt() - 1,
                            app_endTime.substring(8, 10).toInt()
                    ).timeInMillis + (DateUtils.DAY_IN_MILLIS-1)
                }

                ///////////////////////////////////////////////////////////////////
                // Other Dates
                ///////////////////////////////////////////////////////////////////

                else {
                    // Timed events also read hours at positions 11–12 and minutes at 14–15. Any
                    // seconds in the string are ignored.
                    startMillis = GregorianCalendar(app_startTime!!.substring(0, 4).toInt(),
                                                    app_startTime!!.substring(5, 7).toInt() - 1,
                                                    app_startTime!!.substring(8, 10).toInt(),
                                                    app_startTime!!.substring(11, 13).toInt(),
                                                    app_startTime!!.substring(14, 16).toInt()).timeInMillis

                    endMillis   = GregorianCalendar(app_endTime.substring(0, 4).toInt(),
                                                    app_endTime.substring(5, 7).toInt() - 1,
                                                    app_endTime.substring(8, 10).toInt(),
                                                    app_endTime.substring(11, 13).toInt(),
                                                    app_endTime.substring(14, 16).toInt()).timeInMillis
                }


                // ACTION_INSERT on the Events URI opens the calendar app's editor prefilled with
                // these values, and the user still confirms the event there.
                val intent : Intent =  Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY  , app_isAllDay)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME  , endMillis)
                        .putExtra(CalendarContract.Events.TITLE          , app_title)
                        .putExtra(CalendarContract.Events.DESCRIPTION    , app_description)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION , app_location)

                startActivity(intent)
                return true
            }

            R.id.action_contact -> {
                // The mail subject depends on the type, and any other type gets a placeholder
                // subject.
                val subj = if (type == "news")        { "Rückmeldung zu Nachricht aus 'Meine Stadt Nachrichten'" }
                           else if (type == "appointment"){ "Rückmeldung zu Veranstaltung aus 'Meine Stadt Nachrichten'" }
                           else                    { "????" }

                // The mail goes to the single address in webContact, and its body carries the page
                // title and URL.
                Global.sendMail(arrayOf(webContact!!),
                                arrayOf<String>(),
                                subj,
                                "Titel: " + webTitle + "\nURL  : " + webUrl + "\n\n",
                                arrayOf<String>(),
                                this)

                return true
            }

            R.id.action_share -> {
                val sendIntent : Intent = Intent().apply {
                    this.action = Intent.ACTION_SEND
                    this.type = "text/plain"
                    this.putExtra(Intent.EXTRA_SUBJECT, "")
                    // Only the URL is shared, as plain text with an empty subject.
                    this.putExtra(Intent.EXTRA_TEXT, webUrl)
                }

                val shareIntent: Intent = Intent.createChooser(sendIntent, "Verschicken Sie diesen Link")
                startActivity(shareIntent)

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * The toolbar's up arrow behaves like the back button and returns to the previous screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
