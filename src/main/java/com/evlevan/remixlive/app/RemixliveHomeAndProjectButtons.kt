/*
 * Sets up the Compose content for the home and project buttons, fed by two sources of state: the
 * live set controller's state flow and the currently loaded pack. The pack is learned through a
 * two-level listener chain: a PackController listener, registered while the content is composed,
 * attaches a pack session listener to each controller instance as it is created and detaches it
 * before that instance is destroyed. Pack changes write into remembered state, which recomposes
 * the buttons with the pack's name and artwork.
 */
package com.evlevan.remixlive.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.evlevan.common.controllers.PackController
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.common.objects.SessionWrapperInfo
import com.evlevan.remixlive.compose.components.HomeAndProjectsButtons
import com.evlevan.remixlive.compose.theme.RemixLiveTheme
import com.evlevan.remixlive.controllers.LiveSetQueuePlaylistController

/**
 * RemixliveActivity's home and project buttons: the home (as Back opens it), the home's projects tab
 * for the loaded project, and the live set's next entry while a live set plays.
 */
internal fun ComposeView.setHomeAndProjectButtonsContent(activity: RemixliveActivity) {
    setContent {
        // Collecting the flow as state makes the buttons recompose on each live set state
        // emission, including the next entry action's availability.
        val liveSetState by LiveSetQueuePlaylistController.instance.state.collectAsState()
        // Stays null until a pack change is reported, and a null pack passes null name and artwork
        // to the buttons.
        var pack by remember { mutableStateOf<PackWrapperInfo?>(null) }
        // Keyed on Unit, the effect registers once when this content enters composition and
        // unregisters on leaving, so listeners do not pile up across recompositions.
        DisposableEffect(Unit) {
            val packListener = object : PackController.PackSessionChangeListener {
                override fun onPackChange(packWrapperInfo: PackWrapperInfo?) {
                    pack = packWrapperInfo
                }

                // Session changes are ignored, because only the pack's name and artwork are shown.
                override fun onSessionChange(sessionWrapperInfo: SessionWrapperInfo?) {}
            }
            val controllerListener = object : PackController.Listener {
                // The non-null assertion relies on PackController.instance being set by the time
                // this creation callback fires.
                override fun packControllerCreated() = PackController.instance!!.addPackSessionChangedListener(packListener, true)

                override fun packControllerWillBeDestroyed() = PackController.instance!!.removePackSessionChangedListener(packListener)
            }
            PackController.addListener(controllerListener)
            // Only the controller-level listener is removed here, so no further controller
            // instances get the pack listener attached.
            onDispose { PackController.removeListener(controllerListener) }
        }
        RemixLiveTheme {
            HomeAndProjectsButtons(
                modifier = Modifier.fillMaxSize(),
                onHomeClick = { activity.startActivity(Intent(activity, HomeActivity::class.java)) },
                onProjectClick = {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("com.evlevan.home://Projects"), activity, HomeActivity::class.java))
                },
                onLiveSetNextEntryClick = LiveSetQueuePlaylistController.instance::playNextEntry,
                liveSetState = liveSetState,
                isDisplayingBlurryFragment = false,
                packName = pack?.name,
                artworkPath = pack?.artworkPath,
                // The pads screen is reached through the home.
                hasVisitedHome = true,
                shouldShowBadge = false,
            )
        }
    }
}
