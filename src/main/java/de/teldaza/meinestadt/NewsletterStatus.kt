package de.teldaza.meinestadt

/**
 * Read state of one newsletter, kept across loads under its url; lastSeen is the last time the
 * server delivered it, exists is false once it is no longer delivered.
 */
class NewsletterStatus(var read: Boolean = false,
                       var lastSeen: String = "",
                       var exists: Boolean = true,
                       var url: String = "")
