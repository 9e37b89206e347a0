/*
 * Names one section of a group and the sources it covers; unread starts at 0, titleShort and logo
 * as empty.
 */
package de.teldaza.meinestadt

class ContentGroupBlock(var title: String,
                        var titleShort: String = "",
                        var sources:Array<String>,
                        var unread: Int = 0,
                        var logo: String = "")
{
}
