/*
 * Holds one event's data as strings, flags and a tag array, each with a default so an empty
 * instance can be built. Every construction also draws a number from a counter shared by all
 * instances.
 */
package de.teldaza.meinestadt

data class Appointment(
        var id: String = "",
        var idNumber: Long = 0,
        var source: String = "",
        var urlIndex: Int = 0,
        var title: String = "",
        var description: String = "",
        var picture: String = "",
        var isAllDay: Boolean = false,
        var startTime: String = "",
        var endTime: String = "",
        var category: String = "",
        var tags: Array<String> = emptyArray(),
        var location: String = "",
        var locationUrl: String = "",
        var location2: String = "",
        var href: String = "",
        var organizer: String = "",
        var flyer: String = "",
        var logo: String = "") {

    // Jede Instanz erhält eine neue, fortlaufende Nummer
    init {
        // Overwrites any passed idNumber. The first instance gets 2, because maxId starts at 1 and
        // is incremented first. copy() runs init too, so a copy gets a new number.
        idNumber = ++maxId
    }

    companion object {
        var maxId = 1L
    }
}
