package de.teldaza.meinestadt

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class Group(pName: String, pActivity: AppCompatActivity, pGroupsCallback: (Int, Int) -> Unit, pForcedUpdate: Boolean = false, pResultMessage: Boolean = true, pReset: Boolean = false) {
    var name = ""
    var logo = ""
    var calendar = false
    var development = false
    var hideSources = false
    private var numberSourcesComplete = 0
    var mainCalendar = ""
    var calendarContact = ""
    var title = ""
    var titleShort = ""
    var description = ""
    var mandatoryKeys = arrayOf<String>();
    var mandatoryCalendars = arrayOf<String>();
    var sections = listOf<ContentGroupBlock>()
    var sources = mutableMapOf<String, ContentSource>()
    var messages = mutableMapOf<String, ContentEntry>()
    var newsletters = mutableMapOf<String, NewsletterStatus>()
    var hiddenSources = mutableListOf<String>()
    var hiddenCalendars = mutableListOf<String>()

    private var groupsCallback: (Int, Int) -> Unit = { _: Int, _: Int -> }
    private var notified = true
    private var resultMessage = true
    /**
     * Taken at construction, so the reported duration includes reading local storage and the
     * network fetch.
     */
    private val startTime = Date()
    private var activity:AppCompatActivity
    var forcedUpdate = false
    private var reset = false
    private var firstCall = false

    companion object{
        var grouplist = arrayOf<ContentGroupHeader>()
        fun getAllHeaders(activity: AppCompatActivity, callback: () -> Unit){
            val urlString = "${Global.contentServer}getSourceGroups.php?group=xxxxxxxxx&app=${Variant.app}&version=1&development=${Global.settings.developerCode}"
            GlobalScope.async {
                val resultString = try{
                    URL(urlString).readText()
                }catch(e: IOException){
                    activity.runOnUiThread { Toast.makeText(activity, "Error with ${e.message}.", Toast.LENGTH_LONG).show() }
                    return@async
                }

                val gson = Gson()
                val contentGroupJson = gson.fromJson(resultString, ContentGroupJson::class.java)
                grouplist = contentGroupJson.grouplist
                activity.runOnUiThread {
                    callback()
                }
            }
        }
    }

    init {
        name = pName
        activity = pActivity
        forcedUpdate = pForcedUpdate
        groupsCallback = pGroupsCallback
        resultMessage = pResultMessage
        reset = pReset
        // Stored messages must be loaded before readSourceGroup starts, because the background
        // merge looks up each incoming url in this map to keep its read state.
        readMessages()
        if (messages.isEmpty()) firstCall = true
        readNewsletters()
        readHiddenSources()
        readHiddenCalendars()
        readSourceGroup()
    }

    private fun readSourceGroup(){
        val devcode = Global.settings.developerCode
        val urlString = "${Global.contentServer}getSourceGroups.php?group=$name&app=${Variant.app}&forced=$forcedUpdate&version=1&development=$devcode"
        GlobalScope.async {
            val resultString = try{
                URL(urlString).readText()
            }catch(e: IOException){
                activity.runOnUiThread { Toast.makeText(activity, "Error with ${e.message}.", Toast.LENGTH_LONG).show() }
                return@async
            }

            val gson = Gson()
            val contentGroupJson = gson.fromJson(resultString, ContentGroupJson::class.java)
            // This also replaces the shared header list for all groups.
            grouplist = contentGroupJson.grouplist
            val contentGroup = contentGroupJson.group
            title = contentGroup.title
            // titleShort may be missing in the JSON, so it falls back to an empty string.
            if (contentGroup.titleShort != null) titleShort = contentGroup.titleShort else titleShort = ""
            description = contentGroup.description
            logo = contentGroup.logo
            development = contentGroup.development
            sections = contentGroup.sections.toMutableList()
            Global.setKeyValue(activity, Global.keys["lastGroupLogo"]!!, logo)
            calendar = contentGroup.calendar
            mainCalendar = contentGroup.mainCalendar
            calendarContact = contentGroup.calendarContact
            hideSources = contentGroup.hideSources
            mandatoryKeys = contentGroup.mandatoryKeys
            mandatoryCalendars = contentGroup.mandatoryCalendars


            for (localSource in contentGroupJson.sources) {
                // Index of the first section whose sources contain this id. With sections [A, B,
                // C] and the id only in B, the index is 1; with no match it reaches 3.
                var sectionIndex = 0
                for  (sec in sections){
                    if (sec.sources.contains(localSource.id)){
                        break
                    }
                    sectionIndex += 1
                }
                // sources not listed in any section fall back to the first one
                if (sectionIndex >= sections.size) sectionIndex = 0

                val messageUrls = mutableListOf<String>()
                for (message in localSource.messages) {
                    // The previous entry is captured before the overwrite below, so read, dateRead
                    // and notified survive a refresh even though the server object replaces the
                    // stored one.
                    val oldMessage =  messages[message.url]
                    messageUrls.add(message.url)
                    messages[message.url] = message
                    messages[message.url]!!.sectionNumber = sectionIndex
                    // This timestamp format must match the one parsed in cleanupMessages.
                    messages[message.url]!!.lastSeen = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                    if (oldMessage == null) {
                        messages[message.url]?.read = false
                        messages[message.url]?.notified = notified
                    }
                    else{
                        messages[message.url]?.read = oldMessage.read
                        messages[message.url]?.dateRead = oldMessage.dateRead
                        // notified is always true in this class, so a refreshed message always
                        // ends up notified.
                        messages[message.url]?.notified = oldMessage.notified || notified
                    }
                }
                for (newsletter in localSource.newsletters) {
                    val oldMessage =  newsletters[newsletter.url]
                    // oldMessage was read before this insert, so a null there still means the
                    // newsletter is seen for the first time.
                    if (newsletters[newsletter.url]==null) newsletters[newsletter.url]= NewsletterStatus(false, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                        Date()), exists = true, url = newsletter.url)
                    newsletters[newsletter.url]!!.lastSeen = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                    if (oldMessage == null) {
                        newsletters[newsletter.url]!!.read = false
                        newsletter.notified = notified
                    }
                    else{
                        newsletters[newsletter.url]!!.read = oldMessage.read
                    }
                }
                // unread starts at 0 and is filled by recalculateUnread on the UI thread.
                sources[localSource.id] = ContentSource(localSource.id, localSource.short, localSource.title, localSource.description, localSource.logo, localSource.info, messageUrls, localSource.urls,0, localSource.newsletters)
            }

            // Runs after every source is rebuilt, because the hidden check looks up
            // sources[me.source] and its url line by urlIndex.
            setHiddenMessages()

            // Cleanup, saving and the callback run on the main thread after the merge finishes.
            activity.runOnUiThread {
                val endTime = Date()
                val duration = endTime.time - startTime.time

                // Cleanup runs before saving, so dropped entries are not written back. It relies
                // on sources being fully rebuilt, otherwise delivered messages would look stale.
                cleanupMessages()
                cleanupNewsletters()
                cleanupHiddenSources()
                cleanupHiddenCalendars()

                if (firstCall || reset){
                    firstCall = false
                    // A first call or a reset marks every stored message and newsletter read before
                    // the counts are recalculated below.
                    for (url in messages.keys) messages[url]!!.read = true
                    for (url in newsletters.keys) newsletters[url]!!.read = true
                    if (resultMessage) Toast.makeText(activity, "${numberSources()} Quellen wurden in ${duration / 1000.0}s geladen. Dabei wurden ${numberActiveMessages()} Nachrichten gelesen. Alle Nachrichten wurden beim ersten Start der App automatisch auf gelesen gesetzt.", Toast.LENGTH_LONG).show()
                }
                else {
                    if (resultMessage) Toast.makeText(activity, "${numberSources()} Quellen wurden in ${duration / 1000.0}s geladen. Dabei wurden ${numberActiveMessages()} Nachrichten gelesen.", Toast.LENGTH_LONG).show()
                }
                saveMessages()
                saveNewsletters()
                saveHiddenSources()
                saveHiddenCalendars()
                // Runs after the reset and cleanup so section and source counters match the saved
                // state.
                recalculateUnread()
                groupsCallback(-1,0)
                Global.setKeyValue(activity, Global.keys["lastRead"]!!, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            }
        }
    }

    /**
     * Only sources listed in some section are counted. Every url in a source's message list stays
     * in messages, because cleanup removes only urls no source lists.
     */
    fun numberUnreadMessages(): Int{
        var count = 0
        for (block in sections){
            for (s in block.sources) {
                for (url in sources[s]!!.messages) {
                    if (!messages[url]!!.read) if (!messages[url]!!.isHidden) count += 1
                }
            }
        }
        return count
    }

    fun numberActiveMessages(): Int{
        var count = 0
        for (block in sections){
            for (s in block.sources) {
                for (url in sources[s]!!.messages) {
                    if (!messages[url]!!.isHidden) count += 1
                }
            }
        }
        return count
    }

    /**
     * Rebuilds both section and per-source unread counts. A source listed in two sections adds its
     * count to both.
     */
    fun recalculateUnread(){
        for (block in sections){
            block.unread = 0
            for (s in block.sources) {
                var unread = 0
                for (url in sources[s]!!.messages) {
                    if (!messages[url]!!.read) {
                        if (!messages[url]!!.isHidden) unread += 1
                    }
                }
                block.unread += unread
                sources[s]!!.unread = unread
            }
        }
    }

    /**
     * Each section is visited once. A newsletter is skipped when the key of its url line is in
     * hiddenSources.
     */
    fun numberUnreadNewsletters(): Int{
        var count = 0
        for (block in sections) {
            for (s in block.sources) {
                for (n in sources[s]!!.newsletters) {
                    if (!newsletters[n.url]!!.read) {
                        var hid = false
                        for (hidden in hiddenSources) {
                            if (hidden == sources[s]!!.urls[n.urlIndex].key) hid = true
                        }
                        if (!hid) count += 1
                    }
                }
            }
        }
        return count
    }

    /**
     * Counts url lines, not sources. Two sources with three urls each give 6.
     */
    fun numberSources(): Int{
        var count = 0
        for (block in sections){
            for (s in block.sources) {
                count += sources[s]!!.urls.size
            }
        }
        return count
    }


    fun findSourceKey(key: String): ContentUrlLine?{
        for (s in sources.values) {
            for (u in s.urls) {
                if (u.key == key) return u
            }
        }
        return null
    }

    fun setReadStatus(url: Array<String>, status: Boolean, noDate: Boolean = true){
        for (u in url){
            messages[u]!!.read = status
            // A date is stored only for noDate = false and status = true. Every other call clears
            // dateRead, including the default.
            if (noDate == false && status) messages[u]!!.dateRead = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()) else messages[u]!!.dateRead = ""
        }
        saveMessages()
        recalculateUnread()
    }

    fun setHiddenMessages(){
        for (me in messages.values) {
            if (sources[me.source]!=null) {
                // A message is hidden when the key of its url line is in hiddenSources, and a
                // hidden message is always treated as read. Messages whose source is unknown keep
                // their old flags.
                me.isHidden = hiddenSources.any { it == sources[me.source]!!.urls[me.urlIndex].key }
                if (me.isHidden) me.read = true
            }
        }
    }

    fun saveMessages(){
        Global.setKeyValue(activity, Global.keys["messages"]!!, Gson().toJson(messages.values.toCollection(ArrayList<ContentEntry>())))
    }
    private fun readMessages(){
        val messagesData = Global.getKeyValue(activity, Global.keys["messages"]!!)
        if (messagesData != "") {
            try {
                val list: ArrayList<ContentEntry> = Gson().fromJson(messagesData, object : TypeToken<ArrayList<ContentEntry>>() {}.type)
                for (m in list) {
                    messages[m.url] = m
                }
            }
            catch (e: Exception){
                // Unparsable stored data is cleared. The map then stays empty, so the run counts
                // as a first call.
                Global.setKeyValue(activity, Global.keys["messages"]!!, "")
            }
        }
    }

    // Messages no longer delivered are dropped after 30 days, otherwise marked as not existing
    private fun cleanupMessages(){
        val validSources = mutableMapOf<String, String>()

        for (s in sources.values){
            for (m in s.messages){
                validSources[m] = m
            }
        }

        val dat = Date().time
        // The keys are copied first because entries are removed inside the loop, and removing from
        // the live key set while iterating it would throw.
        val keys = messages.keys.toTypedArray()
        for (me in keys) {
            val date = messages[me]!!.lastSeen
            val secondsBetween: Long
            if (date == ""){
                // A missing lastSeen counts as just over 30 days (2,592,001 s), so such an entry
                // is removed as soon as it is no longer delivered.
                secondsBetween = Global.lastSeenLimitMessages + 1
            }
            else {
                val oldDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
                secondsBetween = (dat - oldDate.time) / 1000
            }
            // Only entries absent from every current source age out; delivered ones got a fresh
            // lastSeen during the merge.
            if (validSources[me] == null){
                if (secondsBetween >= Global.lastSeenLimitMessages) {
                    messages.remove(me)
                }
                else {
                    messages[me]!!.exists = false
                }
            }
        }
    }

    fun setNewsletterReadStatus(url: Array<String>, status: Boolean){
        for (u in url){
            newsletters[u]!!.read = status
        }
        saveNewsletters()
    }

    fun saveNewsletters() {
        Global.setKeyValue(activity, Global.keys["newsletters"]!!, Gson().toJson(newsletters.values.toCollection(ArrayList<NewsletterStatus>())))
    }

    private fun readNewsletters(){
        val newsletterData=Global.getKeyValue(activity, Global.keys["newsletters"]!!)
        if (newsletterData!="") {
            try {
                val list: ArrayList<NewsletterStatus> = Gson().fromJson(newsletterData, object : TypeToken<ArrayList<NewsletterStatus>>() {}.type)
                for (m in list) {
                    newsletters[m.url] = m
                }
            }
            catch (e: Exception){
                Global.setKeyValue(activity, Global.keys["newsletters"]!!, "")
            }
        }
    }

    // Newsletters no longer delivered are dropped after 90 days, otherwise marked as not existing
    private fun cleanupNewsletters(){
        val validSources = mutableMapOf<String, Boolean>()
        for (s in sources.values){
            for (m in s.newsletters){
                validSources[m.url] = true
            }
        }
        val dat = Date().time
        val keys = mutableListOf<String>()
        for (me in newsletters.keys) {
            keys.add(me)
        }
        for (me in keys) {
            val date = newsletters[me]!!.lastSeen
            val secondsBetween: Long
            if (date == ""){
                // A missing lastSeen counts as just over 90 days (7,776,001 s), so the newsletter
                // goes as soon as it is no longer delivered.
                secondsBetween = Global.lastSeenLimitNewsletter + 1
            }
            else {
                val oldDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
                secondsBetween = (dat - oldDate.time) / 1000
            }
            if (validSources[me] == null){
                if (secondsBetween >= Global.lastSeenLimitNewsletter) {
                    newsletters.remove(me)
                }
                else {
                    newsletters[me]!!.exists = false
                }
            }
        }
    }

    fun saveHiddenCalendars(){
        Global.setKeyValue(activity, Global.keys["hiddenCalendars"]!!, Gson().toJson(hiddenCalendars))
    }
    private fun readHiddenCalendars(){
        val hiddenCalendarData = Global.getKeyValue(activity, Global.keys["hiddenCalendars"]!!)
        if (hiddenCalendarData != "") {
            try {
                hiddenCalendars = Gson().fromJson(hiddenCalendarData, object : TypeToken<MutableList<String>>() {}.type)
            } catch (e: Exception) {
                Global.setKeyValue(activity, Global.keys["hiddenCalendars"]!!, "")
            }
        }
    }
    private fun cleanupHiddenCalendars(){
        val newList = mutableListOf<String>()
        for (i in hiddenCalendars) {
            if (sources.values.any { it.urls.any { u -> u.key == i } }) newList.add(i)
        }
        hiddenCalendars = newList
    }



    fun saveHiddenSources(){
        Global.setKeyValue(activity, Global.keys["hiddenSources"]!!, Gson().toJson(hiddenSources))
    }

    private fun readHiddenSources(){
        val hiddenSourcesData = Global.getKeyValue(activity, Global.keys["hiddenSources"]!!)
        if (hiddenSourcesData != "") {
            try {
                hiddenSources = Gson().fromJson(hiddenSourcesData, object : TypeToken<MutableList<String>>() {}.type)
            } catch (e: Exception) {
                Global.setKeyValue(activity, Global.keys["hiddenSources"]!!, "")
            }
        }
    }

    private fun cleanupHiddenSources(){
        val newList = mutableListOf<String>()
        for (i in hiddenSources) {
            if (sources.values.any { it.urls.any { u -> u.key == i } }) newList.add(i)
        }
        hiddenSources = newList
    }

    /**
     * A known url line with an empty type always counts as hidden. Other known keys and unknown
     * keys depend only on hiddenSources.
     */
    fun isSourceUrlHidden(key: String): Boolean{
        val fo = findSourceKey(key)
        return if (fo!=null){
            if (fo.type == ""){
                 true
            } else{
                hiddenSources.contains(key)
            }
        } else {
            hiddenSources.contains(key)
        }
    }

    /**
     * True only when every url line is hidden, so a source with no urls counts as hidden.
     */
    fun isSourceHidden(source: String): Boolean{
        var b = true
        for (i in sources[source]!!.urls) b = b && isSourceUrlHidden(i.key)
        return b
    }

    /**
     * A section with no sources counts as hidden.
     */
    fun isSectionHidden(sectionIndex: Int): Boolean{
        var b=true
        for (source in sections[sectionIndex].sources) b = b && isSourceHidden(source)
        return b
    }
}
