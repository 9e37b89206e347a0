/*
 * Describes one source: its text fields default to empty, messages to a new ArrayList and unread
 * to 0, while urls and newsletters have no default and must be given.
 */
package de.teldaza.meinestadt

class ContentSource(var id: String="",
                    var short: String="",
                    var title: String="",
                    var description: String="",
                    var logo: String="",
                    var info: String="",
                    var messages: MutableList<String> = ArrayList(),
                    var urls: Array<ContentUrlLine>,
                    var unread: Int = 0,
                    var newsletters: Array<ContentNewsletter>)
{
}
