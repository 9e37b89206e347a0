package de.teldaza.meinestadt

// simplified data - this is used for list of groups available
class ContentGroupHeader(var name: String,
                         var title: String,
                         var description: String,
                         var calendar: Boolean,
                         var mainCalendar: String,
                         var calendarContact: String,
                         var hideSources: Boolean,
                         var logo: String,
                         var mandatoryKeys: Array<String>,
                         var mandatoryCalendars: Array<String>)
{
}
