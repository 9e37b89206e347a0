/*
 * Names a category and its display flag and row separator colours.
 */
package de.teldaza.meinestadt

data class CategoryEntry(var category:String = "", var display: Boolean = true, var backgroundColor: Int, var textColor: Int)
