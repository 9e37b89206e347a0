/*
 * Plain holder of a section, source name and two indices.
 */
package de.teldaza.meinestadt

class SourceNewsletter(var section: Int,
					   var source: String,
					   var urlIndex: Int,
					   var index: Int) {
}
