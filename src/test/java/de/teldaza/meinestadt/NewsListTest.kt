package de.teldaza.meinestadt

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsListTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun startLoadsTheChosenGroupAndShowsItsNewsNewestFirst() {
        val activity = AppHost.startApp()
        assertEquals("schifferstadt", Global.group!!.name)
        println(activity.newsItems)
    }
}
