/*
 * Holds one group's settings in mutable fields with no defaults, so every value, including the
 * ContentGroupBlock sections and the mandatory key and calendar arrays, must be passed in when it
 * is built.
 */
package de.teldaza.meinestadt

class ContentGroup (var name: String,
                    var title: String,
                    var titleShort: String,
                    var description: String,
                    var calendar: Boolean,
                    var mainCalendar: String,
                    var calendarContact: String,
                    var hideSources: Boolean,
                    var logo: String,
                    var sections: Array<ContentGroupBlock>,
                    var mandatoryKeys: Array<String>,
                    var mandatoryCalendars: Array<String>,
                    var development: Boolean)
{
}
