/*
 * Holds a newsletter link; unlike ContentEntry, notified here defaults to true.
 */
package de.teldaza.meinestadt

class ContentNewsletter (var title: String="",
                         var url: String="",
                         var urlIndex: Int = 0,
                         var notified: Boolean = true)
{
}
