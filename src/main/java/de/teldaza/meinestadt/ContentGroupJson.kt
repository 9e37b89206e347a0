/*
 * Bundles a ContentGroup with a ContentSourceJson array and a ContentGroupHeader array.
 */
package de.teldaza.meinestadt

class ContentGroupJson(var group: ContentGroup,
                       var sources: Array<ContentSourceJson>,
                       var grouplist: Array<ContentGroupHeader>)
{

}
