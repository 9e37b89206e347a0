/*
 * Holds one published url of a source, with display data and an optional calendar.
 */
package de.teldaza.meinestadt

class ContentUrlLine(
    var key: String,
    var type: String,
    var url: String,
    var title: String,
    var logo: String,
    var info: String,
    var contact: String,
    var calendar: IcalDefinition?
)
