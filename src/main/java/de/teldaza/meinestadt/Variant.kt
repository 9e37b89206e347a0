/*
 * Holds three mutable process-wide strings, initialised to these defaults.
 */
package de.teldaza.meinestadt

object Variant {

    var app = "citynews"
    var groupName = "schifferstadt"
    var groupSelectionText = ""

}
