/*
 * Loads a group's appointments from the content server in a background coroutine and builds a
 * category filter list from them. Creating a Calendar starts the fetch at once. When the response
 * arrives, its JSON becomes appointments. Then, on the UI thread, the read time is stored,
 * mergeFilters rebuilds categories, and the caller's callback refreshes the table. mergeFilters
 * keeps each category's saved display flag and writes the merged list back to settings.
 */
package de.teldaza.meinestadt

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlin.math.min
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class Calendar(pGroup: String, pActivity: AppCompatActivity, pUpdateCalendarTableCallback: () -> Unit) {

    var group: String = ""
    var appointments: Array<Appointment> = arrayOf()
    var categories: ArrayList<CategoryEntry> = arrayListOf()
    private var updateCalendarTableCallback: () -> Unit = {}
    private val startTime = Date()
    private var activity: AppCompatActivity? = null

    init {
        group = pGroup
        activity = pActivity
        updateCalendarTableCallback = pUpdateCalendarTableCallback

        // The fetch starts from init, so group, activity and the callback must already be assigned
        // above this call.
        readCalendar()
    }

    private fun readCalendar() {

        val url = "${Global.contentServer}getCalendar.php?app=${Variant.app}&group=$group&version=1&development=${Global.settings.developerCode}"

        GlobalScope.async {

            val responseText = try {
                URL(url).openStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (e: IOException) {
                activity!!.runOnUiThread { Toast.makeText(activity, "Error with ${e.message}.", Toast.LENGTH_LONG).show() }
                // On a network error, appointments stays empty and neither mergeFilters nor the
                // callback runs.
                return@async
            }

            appointments = Gson().fromJson(responseText, Array<Appointment>::class.java)

            // Toasts, the settings write and the callback run on the main thread, after
            // appointments was set in the background.
            activity!!.runOnUiThread {
                Global.setKeyValue(
                    activity!!, Global.keys["lastCalendarRead"]!!,
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                )

                mergeFilters()
                updateCalendarTableCallback()

                // Measured from construction, so the time includes the network wait; for example,
                // 1500 ms shows as 1.5s.
                val loadingTime = Date().time - startTime.time
                Toast.makeText(
                    activity,
                    "Der Kalender wurde in ${loadingTime / 1000.0}s geladen. Dabei wurden ${appointments.size} Veranstaltungen geladen.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    internal fun mergeFilters() {

        val oldCategories = Global.getKeyValue(activity!!, Global.keys["calendarFilter"]!!)
        var oldCategoriesMap: ArrayList<CategoryEntry> = arrayListOf()

        // An empty stored value means no saved filter, so every category starts as displayed.
        if (oldCategories != "") {
            oldCategoriesMap = Gson().fromJson(
                oldCategories, object :
                    TypeToken<ArrayList<CategoryEntry>>() {}.type
            )
        }

        categories = arrayListOf()
        for (appointment in appointments) {
            // Skips categories already added and blank ones, so each category appears once.
            if (categories.filter { it.category == appointment.category }.isEmpty() && appointment.category != "") {
                // The color comes from discovery order, capped at the last palette entry. With 3
                // colors, the fourth and later categories share colors[2]. Colors are picked
                // before sorting, so they follow appointment order, not alphabetical order.
                val selectedColor = min(categories.size, Global.colors.size - 1)
                if (oldCategoriesMap.filter { it.category == appointment.category }.isNotEmpty()) {
                    categories.add(
                        CategoryEntry(
                            appointment.category, oldCategoriesMap.filter { it.category == appointment.category }[0].display,
                            Global.colors[selectedColor].first, Global.colors[selectedColor].second
                        )
                    )
                } else {
                    categories.add(
                        CategoryEntry(
                            appointment.category, true,
                            Global.colors[selectedColor].first, Global.colors[selectedColor].second
                        )
                    )
                }
            }
        }

        if (categories.size > 1) {
            categories.sortBy { it.category }
        }

        // Only categories found in the current appointments are saved, so flags for categories
        // that no longer appear are dropped.
        Global.setKeyValue(activity!!, Global.keys["calendarFilter"]!!, Gson().toJson(categories))
    }
}
