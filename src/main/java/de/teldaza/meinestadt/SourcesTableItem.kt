/*
 * One table row: section position, source key, URL index, and both visibility flags.
 */
package de.teldaza.meinestadt

class SourcesTableItem( var section : Int, var source : String, var urlIndex : Int, var selected : Boolean = true, var calSelected : Boolean = true)
