package de.teldaza.meinestadt

/**
 * exists tells whether an entry is still present in its source.
 * notified is set once a notification has been shown for the entry.
 */
class ContentEntry(var title: String = "",
              var date: String = "",
              var url:String = "",
              var description: String = "",
              var read:Boolean = false,
              var source:String = "",
              var sectionNumber: Int=0,
              var urlIndex: Int = 0,
              var responses: Int = 0,
              var dateRead: String = "",
              var isHidden: Boolean = false,
              var lastSeen:String = "",
              var exists: Boolean = true,
              var notified: Boolean = false)
{

}
