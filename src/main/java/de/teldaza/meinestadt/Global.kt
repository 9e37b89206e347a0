package de.teldaza.meinestadt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.util.Base64
import android.util.DisplayMetrics
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Defining an object handles all proprties as static. This is the case for all functions and variables.
 */
object Global {
    // Map with the keys (ids for preferences) for all shared preferences to be used later
    val keys = mapOf(
            "lastRead" to "lastRead",
            "lastCalendarRead" to "lastCalendarRead",
            "messages" to "messages",
            "lastGroup" to "lastGroup",
            "lastVersionShown" to "lastVersionShown",
            "calendarFilter" to "calendarFilter",
            "sourceImages" to "sourceImages",
            "lastGroupLogo" to "lastGroupLogo",
            "showCalendarLongtext" to "showCalendarLongtext",
            "firstStartDone" to "firstStartDone",
            "settings" to "settings",
            "newsletters" to "newsletters2",
            "hiddenCalendars" to "hiddenCalendars",
            "hiddenSources" to "hiddenSources",
            "lastPersonnelInformation" to "lastPersonnelInformation"
    )

    // Here the pictures are defined. They can be assigned to a source by their name
    val groupImages = mapOf(
            "Dachau" to R.drawable.icon_dachau,
            "Forum" to R.drawable.icon_user_group,
            "BAMF" to R.drawable.icon_bamf,
            "Räte" to R.drawable.icon_raete,
            "Flüchtlingsräte" to R.drawable.icon_raete,
            "Regionales" to R.drawable.icon_regionales,
            "Nachrichten" to R.drawable.icon_news,
            "Offizielles" to R.drawable.icon_city_hall,
            "Vereine" to R.drawable.icon_user_group,
            "Kirchen" to R.drawable.icon_church,
            "Anderes" to R.drawable.icon_andere,
            "Sonstiges" to R.drawable.icon_andere,
            "Andere" to R.drawable.icon_andere,
            "Sonstige" to R.drawable.icon_andere,
            "Allgemeines" to R.drawable.icon_andere
    )

    // Color combinations are defined here
    val colors =
            listOf(0xfff08080.toInt() to Color.BLACK, 0xffffd700.toInt() to Color.BLACK, 0xfffff8dc.toInt() to Color.BLACK,
                    0xff8fbc8f.toInt() to Color.BLACK, 0xffadff2f.toInt() to Color.BLACK, 0xffdda0dd.toInt() to Color.BLACK,
                    0xffadd8e6.toInt() to Color.BLACK, 0xff87cefa.toInt() to Color.BLACK, 0xfffdf5e6.toInt() to Color.BLACK,
                    0xfff0f8ff.toInt() to Color.BLACK)

    // Here we define a few constants (and values for the URL of the website)
    const val dataVersion = 1
    /**
     * All cache and limit constants are in seconds and are compared against millisecond gaps
     * divided by 1000.
     */
    const val CacheNews: Int = 3600 // 1 hour
    const val CacheCalendar: Int = 10800 // 3 hours
    const val lastGoogleStoreCheckLimit: Long = 3600 // 1 hour
    /**
     * 90 * 24 * 3600 = 7,776,000 s. The 30-day value below is 2,592,000 s.
     */
    const val lastSeenLimitNewsletter: Long = 90 * 24 * 3600 // 90 days
    const val lastSeenLimitMessages: Long = 30 * 24 * 3600 // 30 days
    /**
     * Ends with a slash because relative image paths are appended directly.
     */
    var contentServer: String = "https://www.content.example/news2/"
    const val supportMail = "info@content.example"

    // Here we define the loaded data and some variables with state
    var groupSelectionPending: Boolean = false
    var settings: Settings = Settings()
    var lastGoogleStoreCheck: Long = 0
    var groupName: String = ""
    var newsLoadPending: Boolean = false
    var setAllReadPending: Boolean = false
    var calendarLoadPending: Boolean = false
    var newsSearchActive: Boolean = false
    var selectedSource: Int = 0
    var selectedSection: Int = -1
    var sourceImages: MutableMap<String, String> = mutableMapOf()
    /**
     * Null until a group is loaded. Functions below use checkNotNull and throw while it is null.
     */
    var group: Group? = null
    var calendar: Calendar? = null
    var showText = true

    // The function for the in-app-update ist defined here (checks at most once per hour)
    fun checkGoogleStoreUpdate(activity: AppCompatActivity) {
        val now = Date().time
        // Zero means no check has run yet in this process, so the limit is exceeded on purpose.
        // Otherwise the gap is in seconds. Example: a check 1800 s ago gives 1800 < 3600 and is
        // skipped.
        val diff = if (lastGoogleStoreCheck == 0L) lastGoogleStoreCheckLimit + 1 else (now - lastGoogleStoreCheck) / 1000
        if (diff >= lastGoogleStoreCheckLimit) {
            val appUpdateManager = AppUpdateManagerFactory.create(activity)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    val installUpdate = InstallStateUpdatedListener { state ->
                        if (state.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager.completeUpdate()
                    }
                    // The listener is registered before the flow starts, so the finished download
                    // of this update reaches completeUpdate.
                    appUpdateManager.registerListener(installUpdate)
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 0)
                }
            }
            // The timestamp is stored as soon as the request is sent, before its result arrives,
            // so a failed or unanswered check is also not repeated within the hour.
            lastGoogleStoreCheck = now
        }
    }

    // On Android 8 or higher the notifications have to be activated for an channel. Here they are
    // added to the System and later called.
    fun addNotifications(activity: AppCompatActivity) {
        // Channels exist only from API 26 on, so on older versions this function posts nothing at
        // all.
        if (Build.VERSION.SDK_INT >= 26) {
            val name = activity.getText(R.string.app_name).toString()

            // add channel for news
            val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channel ids carry Variant.app, so each variant has its own channels. Creating one
            // again with the same id on later calls keeps the existing channel.
            val newsChannel = "${Variant.app}_news"
            val nameNews = "$name Nachrichten"
            val importance = NotificationManager.IMPORTANCE_LOW // will not ring, vibrate or pop up
            val mChannel = NotificationChannel(newsChannel, nameNews, importance)
            mChannel.description = activity.getText(R.string.app_name).toString()
            mChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(mChannel)

            // activate all news as notifications (if not already read, hidden or notified)
            var notId = 0
            // Reads the global group before the local non-null copy below shadows it. Both throw
            // IllegalStateException if no group is loaded yet.
            val unshownNews = checkNotNull(group).messages.values.filter { !it.read && !it.isHidden && !it.notified }
            val group = checkNotNull(group)
            for (news in unshownNews) {
                val source = checkNotNull(group.sources[news.source])
                val message = checkNotNull(group.messages[news.url])
                // Marked before posting and saved below, so a message is notified only once.
                message.notified = true
                // sectionNumber indexes the section list directly, so an out-of-range value
                // throws.
                val sectionTitle = group.sections[message.sectionNumber].title
                // Example: section "Regionales", source "Rathaus" and URL title "Presse" give
                // "Regionales: Rathaus - Presse". With an empty URL title the result is
                // "Regionales: Rathaus".
                val title = if (source.urls[news.urlIndex].title != "") "$sectionTitle: ${source.title} - ${source.urls[news.urlIndex].title}" else "$sectionTitle: ${source.title}"
                val intent = Intent(activity, Web::class.java).apply {
                    // Opening from a notification clears the existing task, so Web starts as the
                    // only activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("type", "news")
                    putExtra("webTitle", news.title)
                    putExtra("webUrl", news.url)
                    putExtra("webContact", source.urls[news.urlIndex].contact)
                }
                // Each notification gets its own request code because PendingIntents that differ
                // only in their extras are otherwise treated as the same one. FLAG_UPDATE_CURRENT
                // then replaces the extras of an existing match instead of keeping stale ones.
                val pendingIntent: PendingIntent = PendingIntent.getActivity(activity, notId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val notification = NotificationCompat.Builder(activity, newsChannel)
                        .setContentTitle(title)
                        .setContentText(news.title)
                        .setSmallIcon(R.drawable.icon_news)
                        .setGroup("de.teldaza.meinestadt1")
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                        .setContentIntent(pendingIntent)
                        .build()
                // Ids restart at 0 on every call, so a later call replaces any still-showing
                // notification with the same id.
                notificationManager.notify(notId, notification)
                notId++
            }
            if (unshownNews.isNotEmpty()) group.saveMessages()

            // add channel for messages
            val messageChannel = "${Variant.app}_newsletter"
            val messageName = "$name Newsletter"
            val messageImportance = NotificationManager.IMPORTANCE_LOW // will not ring, vibrate or pop up
            val messageChannelObj = NotificationChannel(messageChannel, messageName, messageImportance)
            messageChannelObj.description = activity.getText(R.string.app_name).toString()
            messageChannelObj.setShowBadge(true)
            notificationManager.createNotificationChannel(messageChannelObj)

            // activate all messages as notifications (if unread, not yet notified and the source is not hidden)
            for (section in checkNotNull(group).sections) {
                // The section's sources hold keys into group.sources, and a missing key throws.
                for (sourceId in section.sources) {
                    val source = checkNotNull(group.sources[sourceId])
                    for (newsletter in source.newsletters) {
                        val newsletterInformation = checkNotNull(group.newsletters[newsletter.url])
                        if (!newsletterInformation.read) {
                            // A newsletter is skipped when the key of its source URL is in
                            // hiddenSources.
                            if (group.hiddenSources.find { it == source.urls[newsletter.urlIndex].key } == null) {
                                if (!newsletter.notified) {
                                    // Marked before posting, so a newsletter is notified only once
                                    // while this flag is kept.
                                    newsletter.notified = true
                                    var title = source.title
                                    if (source.urls[newsletter.urlIndex].title != "") {
                                        title = "$title: ${source.urls[newsletter.urlIndex].title}"
                                    }
                                    val messageNotification = NotificationCompat.Builder(activity, messageChannel)
                                            .setContentTitle(title)
                                            .setContentText(newsletter.title)
                                            .setSmallIcon(R.drawable.icon_newsletter)
                                            .setGroup("de.teldaza.meinestadt2")
                                            .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                                            .build()
                                    // The counter is raised before notifying, so newsletter ids
                                    // always lie above the news ids. Example: three news use ids
                                    // 0, 1 and 2, leaving notId at 3, and the first newsletter is
                                    // posted with id 4.
                                    notId++
                                    notificationManager.notify(notId, messageNotification)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Here the badges are shown as numbers on the icons for the main tabs
    fun setBadges(activity: AppCompatActivity) {
        val navigation: BottomNavigationView = activity.findViewById(R.id.tabNavigation)
        val group = checkNotNull(group)
        val unreadNews = group.numberUnreadMessages()
        // A zero count removes the badge instead of showing "0".
        if (unreadNews > 0) {
            val newsBadge = navigation.getOrCreateBadge(R.id.nav_news)
            newsBadge.number = unreadNews
        } else {
            navigation.removeBadge(R.id.nav_news)
        }
        val unreadMessages = group.numberUnreadNewsletters()
        if (unreadMessages > 0) {
            val newsletterBadge = navigation.getOrCreateBadge(R.id.nav_newsletter)
            newsletterBadge.number = unreadMessages
        } else {
            navigation.removeBadge(R.id.nav_newsletter)
        }
    }

    // The bottom tabs of the news, calendar and newsletter screens; the calendar tab is shown only
    // for a group with a calendar. Each screen is brought to the front instead of started anew.
    fun setTabNavigation(activity: AppCompatActivity, itemId: Int) {
        val navigation: BottomNavigationView = activity.findViewById(R.id.tabNavigation)
        navigation.menu.findItem(R.id.nav_calendar).isVisible = checkNotNull(group).calendar
        navigation.menu.findItem(itemId).isChecked = true
        navigation.setOnNavigationItemSelectedListener { item ->
            val screen = when (item.itemId) {
                R.id.nav_calendar -> CalendarList::class.java
                R.id.nav_newsletter -> NewsletterList::class.java
                else -> NewsList::class.java
            }
            if (item.itemId != itemId) activity.startActivity(Intent(activity, screen).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            true
        }
        setBadges(activity)
    }

    // If the user selects a menu item in any activity this function acts as handling this.
    fun menuFunction(activity: AppCompatActivity, menuRoot: DrawerLayout, nav_view: NavigationView, menuItem: MenuItem, loadData: () -> Unit): Boolean {
        // Handle item selection
        when (menuItem.itemId) {
            R.id.select_group -> {
                activity.startActivity(Intent(activity, GroupSelection::class.java))
                // Closed without animation, so the drawer is already shut when the user returns.
                menuRoot.closeDrawer(nav_view, false)
            }
            R.id.select_sources -> {
                activity.startActivity(Intent(activity, SourceSelection::class.java))
                menuRoot.closeDrawer(nav_view, false)
            }
            R.id.refresh_data -> {
                // Both flags are set before loadData runs, so it sees news and calendar as
                // requested.
                newsLoadPending = true
                calendarLoadPending = true
                loadData()
                menuRoot.closeDrawer(nav_view, false)
            }
            R.id.select_settings -> {
                activity.startActivity(Intent(activity, AppSettings::class.java))
                menuRoot.closeDrawer(nav_view, false)
            }
            R.id.show_dsvgo -> {
                val intent = Intent(activity, Web::class.java).apply {
                    putExtra("webTitle", "Datenschutzerklärung")
                    putExtra("webUrl", "https://www.content.example/apps/privacy")
                }
                activity.startActivity(intent)
                menuRoot.closeDrawer(nav_view, false)
            }
            R.id.app_rating -> {
                try {
                    // Without a store app the market: scheme has no handler, so the web page of
                    // the store listing is opened instead.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
                }
            }
            R.id.report_bug -> {
                var emails: Array<String> = arrayOf(supportMail)
                val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
                val title = "Fehlermeldung zu '${activity.getString(R.string.app_name)}' (Android)"
                val message = (
                        "Installiertes Release: ${info.versionName} (Android)\n\n"
                                + "Android SDK: ${Build.VERSION.SDK_INT} (${Build.MANUFACTURER} - ${Build.MODEL} - ${Build.DEVICE})\n\n\n"
                                + "Fehlerbeschreibung:\n\n\n"
                                + "Wie kann der Fehler produziert werden:\n\n\n"
                        )
                sendMail(emails, arrayOf(), title, message, arrayOf(), activity)
            }
            R.id.mail_to_author -> {
                var emails: Array<String> = arrayOf(supportMail)
                val title = "Feedback/Wünsche zur App ${activity.getString(R.string.app_name)} (Android)"
                val message = ""
                sendMail(emails, arrayOf(), title, message, arrayOf(), activity)
            }
            R.id.version -> {
                val intent = Intent(activity, HelpText::class.java).apply {
                    putExtra("help_title", "Neue Funktionen")
                    putExtra("help_file", "file:///android_asset/help_functions.html")
                }
                activity.startActivity(intent)
                menuRoot.closeDrawer(nav_view, false)
            }
            R.id.show_introduction -> {
                val intent = Intent(activity, HelpText::class.java).apply {
                    putExtra("help_title", "Einführung in ${activity.getString(R.string.app_name)}")
                    putExtra("help_file", "file:///android_asset/help_introduction.html")
                }
                activity.startActivity(intent)
                menuRoot.closeDrawer(nav_view, false)
            }
        }
        // Every item counts as handled, including ids not listed above.
        return true
    }

    // Determine if this device should be handled as a "large screen" device (a tablet or landscape)
    fun isLargeScreen(activity: AppCompatActivity): Boolean {
        // A phone turned to landscape counts as large too.
        return isLandscape(activity) || isTablet(activity)
    }

    // Determine if this device is in landscape mode
    fun isLandscape(activity: AppCompatActivity): Boolean {
        return activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    // Here we determine if we are on a tablet instead of a phone. This is not trivial, because
    // there is no such property to check. But we can measure the size of the display and if it
    // is at least 7 inch we accept this as a tablet device
    fun isTablet(activity: AppCompatActivity): Boolean {
        val display = activity.windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        // Physical size is pixels divided by dots per inch on each axis. Example: 1200 x 1920 px
        // at 213 dpi gives about 5.63 x 9.01 in, a diagonal near 10.6 in (tablet). 1080 x 2340 px
        // at 400 dpi gives about 6.4 in (phone).
        val widthInches = metrics.widthPixels / metrics.xdpi
        val heightInches = metrics.heightPixels / metrics.ydpi
        val diagonalInches = sqrt(widthInches.toDouble().pow(2) + heightInches.toDouble().pow(2))
        return diagonalInches >= 7.0
    }

    // Sets the image of a source, either from the cached images or loaded from the content
    // server (and then cached)
    fun setPicture(activity: AppCompatActivity, url: String, image: ImageView) {
        // Images are cached by their relative URL, the same string that is appended to
        // contentServer for loading.
        if (sourceImages[url] != null) {
            image.setImageBitmap(getBitmapFromString(sourceImages[url]!!, activity))
        } else {
            Picasso.get().load("$contentServer$url").into(image, object : Callback {
                override fun onSuccess() {
                    val bitmap = (image.drawable as BitmapDrawable).bitmap
                    sourceImages[url] = getStringFromBitmap(bitmap)
                    // The whole cache map is serialized and written again for every newly loaded
                    // image, so each write grows with the number of cached images.
                    setKeyValue(activity, keys["sourceImages"]!!, Gson().toJson(sourceImages))
                }

                override fun onError(e: Exception?) {
                    // ignore missing image
                }
            })
        }
    }

    // Sets the image of a source as top icon of a button, either from the cached images or
    // loaded from the content server (and then cached)
    fun setPictureButton(activity: AppCompatActivity, url: String, button: Button, iconSize: Int) {
        if (sourceImages[url] != null) {
            val resources: Resources = activity.resources
            val bitmap = getBitmapFromString(sourceImages[url]!!, activity)
            val drawable = BitmapDrawable(resources, bitmap)
            // setCompoundDrawables uses the drawable's own bounds, so without this the icon would
            // have zero size and not appear.
            drawable.setBounds(0, 0, iconSize, iconSize)
            button.setCompoundDrawables(null, drawable, null, null)
        } else {
            // This view is never shown. It only serves as Picasso's load target so the bitmap can
            // be read back.
            val image = ImageView(activity)
            Picasso.get().load("$contentServer$url").into(image, object : Callback {
                override fun onSuccess() {
                    val bitmap = (image.drawable as BitmapDrawable).bitmap
                    sourceImages[url] = getStringFromBitmap(bitmap)
                    setKeyValue(activity, keys["sourceImages"]!!, Gson().toJson(sourceImages))
                    val resources: Resources = activity.resources
                    // The image is decoded back from the stored string, so a freshly loaded icon
                    // looks the same as one later taken from the cache.
                    val storedBitmap = getBitmapFromString(sourceImages[url]!!, activity)
                    val drawable = BitmapDrawable(resources, storedBitmap)
                    drawable.setBounds(0, 0, iconSize, iconSize)
                    button.setCompoundDrawables(null, drawable, null, null)
                }

                override fun onError(e: Exception?) {
                    // ignore missing image
                }
            })
        }
    }

    // To using custom toolbars define this function. It can be called on each activity which
    // wants to use a toolbar as a custom one
    fun setCustombar(activity: AppCompatActivity, toolbarId: Int, title: String = "", subtitle: String = "", backButton: Boolean = false) {
        val toolbar = activity.findViewById<Toolbar>(toolbarId)
        // Empty arguments keep whatever title the toolbar already has.
        if (title != "") toolbar.title = title
        if (subtitle != "") toolbar.subtitle = subtitle
        // Must come before supportActionBar is used, since it is null until a toolbar is set.
        activity.setSupportActionBar(toolbar)
        if (backButton) {
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    // Opens a chooser to send a mail with optional file attachments
    fun sendMail(recipients: Array<String>, cc: Array<String>, subject: String, message: String, attachments: Array<String>, activity: AppCompatActivity) {
        // SEND_MULTIPLE is used even without attachments, so one intent type covers both cases.
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.putExtra(Intent.EXTRA_EMAIL, recipients)
        intent.putExtra(Intent.EXTRA_CC, cc)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        if (attachments.isNotEmpty()) {
            val uriList: MutableList<Uri> = mutableListOf()
            attachments.forEach { uriList.add(Uri.fromFile(File(it))) }
            intent.putExtra(Intent.EXTRA_STREAM, uriList as Serializable)
        }
        intent.type = "text/plain; charset=utf-8"
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        activity.startActivity(Intent.createChooser(intent, "Wählen Sie eine Anwendung zum Versenden der Mail"))
    }

    // To use setting, there are getter and setter functions defined. This are the setter
    fun setKeyValue(activity: AppCompatActivity, key: String, value: String) {
        // Both the preference file and the key carry Variant.app, so each app variant keeps its
        // own values. Example: key "lastRead" is stored as "<app>_lastRead" in file
        // "de.teldaza.<app>".
        val sharedPref = activity.getSharedPreferences("de.teldaza.${Variant.app}", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("${Variant.app}_$key", value)
            // commit writes synchronously, so the value is stored when this function returns.
            commit()
        }
    }

    // This is the getter for the settings (empty string if not set)
    fun getKeyValue(activity: AppCompatActivity, key: String): String {
        val sharedPref = activity.getSharedPreferences("de.teldaza.${Variant.app}", Context.MODE_PRIVATE)
        // Unset keys return the empty string, which callers treat as "not set".
        return sharedPref.getString("${Variant.app}_$key", "")!!
    }

    // If a popup iformation dialog is being shown, this is the mechanism to render this popup
    fun showPopup(activity: AppCompatActivity, title: String, url: String, htmlString: String = "") {
        val builder = AlertDialog.Builder(activity)
        // A button with no listener only dismisses the dialog.
        builder.setNegativeButton("Weiter", null)
        val inflater = activity.layoutInflater
        val popupView = inflater.inflate(R.layout.popup_information, null)
        popupView.findViewById<TextView>(R.id.popupTitle).text = title
        if (url != "") popupView.findViewById<WebView>(R.id.popupText).loadUrl(url)
        else popupView.findViewById<WebView>(R.id.popupText).loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "")
        builder.setView(popupView)
        builder.create().show()
    }

    // news should be renewed after plan period - this is the indicator for this
    fun isNewsCacheInvalid(activity: AppCompatActivity): Boolean {
        val now = Date()
        // The stored timestamp must use this pattern, since any other text makes parse throw.
        // Times are read in the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val lastReadString = getKeyValue(activity, keys["lastRead"]!!)
        // Starts as invalid, so a never-stored timestamp forces a reload.
        var cache = true
        if (lastReadString != "") {
            val lastReadDate = format.parse(lastReadString)
            // Only a gap in seconds strictly above the limit invalidates. Example: read at
            // 10:00:00 and now 11:00:01 gives 3601 > 3600, so true. At exactly 11:00:00 the cache
            // still counts as valid.
            cache = ((now.time - lastReadDate.time) / 1000) > CacheNews
        }
        return cache
    }

    // calendar data should be renewed after plan period - this is the indicator for this
    fun isCalendarCacheInvalid(activity: AppCompatActivity): Boolean {
        val now = Date()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val lastReadString = getKeyValue(activity, keys["lastCalendarRead"]!!)
        var cache = true
        if (lastReadString != "") {
            val lastReadDate = format.parse(lastReadString)
            // Same rule with the three-hour limit: a gap of 10801 s or more invalidates.
            cache = ((now.time - lastReadDate.time) / 1000) > CacheCalendar
        }
        return cache
    }

    // The images of the sources are simply saved in the settings as Base64 encoded PNG.
    fun getStringFromBitmap(bitmapPicture: Bitmap): String {
        val COMPRESSION_QUALITY = 100
        var encodedImage: String
        val byteArrayBitmapStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect here.
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY, byteArrayBitmapStream)
        val b = byteArrayBitmapStream.toByteArray()
        // Base64.DEFAULT adds line breaks. Decoding with the same flag in getBitmapFromString
        // accepts them.
        encodedImage = Base64.encodeToString(b, Base64.DEFAULT)
        return encodedImage
    }

    // Decodes an image from its string representation; an empty string gives the app logo
    fun getBitmapFromString(stringPicture: String, context: Context): Bitmap {
        val bitmapPicture: Bitmap
        // The empty string is the "no picture" case and yields the bundled app logo.
        if (stringPicture != "") {
            val decodedString: ByteArray = Base64.decode(stringPicture, Base64.DEFAULT)
            bitmapPicture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        } else {
            bitmapPicture = BitmapFactory.decodeResource(context.resources, R.drawable.app_logo_150_150)
        }
        return bitmapPicture
    }
}
