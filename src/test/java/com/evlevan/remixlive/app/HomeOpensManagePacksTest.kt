/*
 * Opens HomeActivity on a registered content provider, taps "Edit" and then "Storage" through
 * HomeUi, and expects ManagePacksActivity among the activities the home started. The loop drains
 * the started-activity queue until it meets that class name or runs out. Other activities started
 * along the way therefore do not fail the test, while an empty queue leaves null and fails the
 * assertion.
 */
package com.evlevan.remixlive.app

import com.evlevan.common.database.RLContentProvider
import com.evlevan.remixlive.RemixLiveApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** Manage packs opens from the home's projects tab, through its "more" menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class)
class HomeOpensManagePacksTest {

    @Test
    fun managePacksOpensFromTheProjectsMenu() {
        ShadowChoreographer.setPaused(true)
        val ui = HomeUi()
        Robolectric.setupContentProvider(RLContentProvider::class.java, RLContentProvider.AUTHORITY)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ui.click("Edit")
        ui.click("Storage")
        var started = shadowOf(home).nextStartedActivity
        while (started != null && started.component?.className != ManagePacksActivity::class.java.name) {
            started = shadowOf(home).nextStartedActivity
        }
        assertEquals(ManagePacksActivity::class.java.name, started?.component?.className)
    }
}
