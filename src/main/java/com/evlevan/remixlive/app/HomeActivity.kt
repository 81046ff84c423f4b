package com.evlevan.remixlive.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.navigation.compose.rememberNavController
import com.evlevan.common.controllers.PackController
import com.evlevan.common.database.PacksManager
import com.evlevan.common.service.RLEngineService
import com.evlevan.remixlive.compose.views.home.HomeScreen
import com.evlevan.remixlive.compose.views.home.HomeState

/**
 * The launcher: the Compose home (projects, live sets, store, recordings, tutorials). It starts the
 * engine service, so that a project opened here is loaded by PackController, and hands over to the
 * pads screen (RemixliveActivity) when the home is dismissed. It takes the com.evlevan.home://
 * deep links (MainStore, Tutorial).
 */
class HomeActivity : FragmentActivity() {
    private var homeState: HomeState? = null
    private var fullscreenView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startService(Intent(this, RLEngineService::class.java))
        setContent {
            val navController = rememberNavController()
            val state = remember(navController) { HomeState(navController).also { homeState = it } }
            HomeScreen(
                modifier = Modifier.fillMaxSize(),
                homeState = state,
                onNavigateToOtherActivities = { startActivity(Intent(this, it)) },
                onNavigateToCreateNewProject = ::onNavigateToCreateNewProject,
                onNavigateToUri = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) },
                onDismissHome = ::onDismissHome,
                onShowFullscreenView = ::onShowFullscreenView,
                onHideFullscreenView = ::onHideFullscreenView,
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        homeState?.navHostController?.handleDeepLink(intent)
    }

    /** Brings the pads screen forward and closes the home. */
    fun onDismissHome() {
        startActivity(Intent(this, RemixliveActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        finish()
    }

    /** "" creates a project and opens it; the "OpenNewProjectAI" marker has no screen here. */
    private fun onNavigateToCreateNewProject(marker: String) {
        if (marker.isNotEmpty()) return
        PacksManager.getInstance(this).launchAddNewPack { projectId ->
            if (projectId < 0) return@launchAddNewPack
            PackController.instance?.loadPack(projectId, false, null)
            onDismissHome()
        }
    }

    private fun onShowFullscreenView(view: View) {
        onHideFullscreenView()
        fullscreenView = view
        findViewById<ViewGroup>(android.R.id.content)!!
            .addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun onHideFullscreenView() {
        fullscreenView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        fullscreenView = null
    }
}
