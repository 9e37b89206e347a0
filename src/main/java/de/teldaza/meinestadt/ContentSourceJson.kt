package de.teldaza.meinestadt

// all source definitions that were "published" from a city or other sources
class ContentSourceJson(
    var id: String = "",
    var short: String = "",
    var title: String = "",
    var description: String = "",
    var logo: String = "",
    var info: String = "",
    var messages: Array<ContentEntry> = arrayOf(),
    // all published urls that belong to that source
    var urls: Array<ContentUrlLine>,
    // count of unread messages/entries
    var unread: Int = 0,
    var newsletters: Array<ContentNewsletter> = arrayOf(),
)
