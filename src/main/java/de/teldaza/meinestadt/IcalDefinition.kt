/*
 * Holds the address of a calendar, empty by default.
 */
package de.teldaza.meinestadt

class IcalDefinition(
    var url: String = ""
)
