/*
 * Builds the tutorials screen: a Compose scaffold with a top bar over an embedded WebView that
 * shows the learning page. TutorialsRoute owns the state and passes callbacks to TutorialsScreen,
 * which creates the WebView and hands those callbacks to createWebViewClient. Page-start and
 * page-finish events from the WebView flow back through them, and fullscreen video views are
 * handed to the caller. The top bar's HelpButton toggles a popover whose MenuDropDownContent lists
 * link entries, each click forwarded to onMenuLinkClick. Links clicked inside the page are
 * intercepted: app-scheme links open RLDeepLinkActivity, links with the discord prefix go to an
 * external app, and the rest are ignored.
 */
package com.evlevan.remixlive.compose.views.tutorials

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.evlevan.common.app.RLDeepLinkActivity
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.components.home.HomeTopBar
import com.evlevan.remixlive.compose.drawables.ArrowDirection
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.accentColor
import com.evlevan.remixlive.compose.theme.fillGrey1
import com.evlevan.remixlive.compose.theme.fillGrey2
import com.evlevan.remixlive.compose.theme.fillGrey3

@Composable
fun TutorialsRoute( // Will call the screen Composable while handling several states / callbacks
  modifier: Modifier = Modifier,
  onMenuLinkClick: (url: String) -> Unit,
  onShowFullscreenView: (View) -> Unit,
  onHideFullscreenView: () -> Unit,
  onDismissHome: () -> Unit,
) {
  // Starts at Loading; only onLoading below changes it, choosing Loaded or Offline from the
  // connectivity check each time a page starts.
  var uiState = remember { mutableStateOf<TutorialsUiState>(TutorialsUiState.Loading) }
  // Set back to false by onPageLoaded when the WebView finishes a page.
  val isSwipeRefreshing = remember { mutableStateOf(false) }
  // Called by the WebView WebViewClient when onPageStarted is called
  val onLoading: (isConnected: Boolean) -> Unit = {
    uiState.value = if (it) TutorialsUiState.Loaded else TutorialsUiState.Offline
  }
  // Called by the WebView WebViewClient when onPageFinished is called
  val onPageLoaded: () -> Unit = remember { { isSwipeRefreshing.value = false } }
  TutorialsScreen(
    modifier,
    onLoading = onLoading,
    onPageLoaded = onPageLoaded,
    onMenuLinkClick = onMenuLinkClick,
    onDismissHome = onDismissHome,
    onShowFullscreenView = onShowFullscreenView,
    onHideFullscreenView = onHideFullscreenView,
  )
}

/**
 * Wraps the WebView in a Scaffold so the top bar and the page padding stay in sync; url is the
 * page the WebView opens when it is created.
 */
@Composable
fun TutorialsScreen(
  modifier: Modifier,
  url: String = "https://www.vendor.example/learn",
  onLoading: (isConnected: Boolean) -> Unit,
  onPageLoaded: () -> Unit,
  onMenuLinkClick: (url: String) -> Unit,
  onDismissHome: () -> Unit,
  onShowFullscreenView: (View) -> Unit,
  onHideFullscreenView: () -> Unit,
) {
  Scaffold(
    modifier = modifier,
    topBar = { TopBar(Modifier, onMenuLinkClick, onDismissHome) },
  ) { paddingValues ->
    AndroidView(
      factory = { context ->
        WebView(context).apply {
          // The factory runs once when the AndroidView is first created, so a later change to url
          // does not reload the page.
          loadUrl(url)
          settings.javaScriptEnabled = true
          // Replaces the default user agent so the site sees a mobile Safari browser rather than
          // the Android WebView.
          settings.userAgentString =
            "Mozilla/5.0 (iPhone; CPU iPhone OS 12_0 like Mac OS X) " +
                "AppleWebKit/ 604.1.21 (KHTML, like Gecko) Version/ 12.0 Mobile/17A6278a Safari/602.1.26"
          // Wires page-load and fullscreen-video events back to the callbacks received from
          // TutorialsRoute.
          createWebViewClient(context, this, onLoading, onPageLoaded, onShowFullscreenView, onHideFullscreenView)
        }
      },
      modifier = modifier.padding(paddingValues),
    )
  }
}

@Composable
private fun TopBar(
  modifier: Modifier,
  onMenuLinkClick: (url: String) -> Unit,
  onDismissHome: () -> Unit,
) {
  HomeTopBar(
    modifier = modifier,
    title = stringResource(R.string.learn_remixlive),
    actions = {
      HelpButton(
        Modifier.size(36.dp),
        onMenuLinkClick = onMenuLinkClick,
      )
    },
    onDismissHome = onDismissHome,
  )
}

@Composable
fun HelpButton(
  modifier: Modifier,
  onMenuLinkClick: (url: String) -> Unit,
) {
  Box {
    // Popover visibility lives here: the button toggles it, the dialog's dismiss request clears
    // it, and the same flag drives the button's accent border and darker fill.
    val isDisplaying = remember { mutableStateOf(false) }
    Button(
      modifier = modifier,
      onClick = { isDisplaying.value = !isDisplaying.value },
      shape = CircleShape,
      border = if (isDisplaying.value) BorderStroke(1.dp, accentColor) else null,
      colors = ButtonDefaults.buttonColors(
        containerColor = if (isDisplaying.value) fillGrey3 else fillGrey2,
        contentColor = FG1
      ),
      content = {
        Image(
          modifier = Modifier,
          painter = painterResource(R.drawable.picto_tutorials),
          contentDescription = null,
        )
      },
      contentPadding = PaddingValues(8.dp)
    )
    ComposePopoverDialog(
      isVisible = isDisplaying.value,
      arrowDirection = ArrowDirection.Top,
      containerColor = fillGrey1,
      onDismissRequest = { isDisplaying.value = false }
    ) {
      MenuDropDownContent(
        modifier = Modifier,
        onMenuLinkClick = onMenuLinkClick
      )
    }
  }
}

@Composable
private fun MenuDropDownContent(
  modifier: Modifier,
  onMenuLinkClick: (url: String) -> Unit,
) {
  // Built once and kept across recompositions; app-scheme links are handed to onMenuLinkClick just
  // like the https ones, so the caller decides how each one is opened.
  val menuEntries = remember {
    mutableStateOf(
      listOf(
        MenuEntry(
          R.drawable.picto_ask_help,
          R.string.ask_for_help,
          "https://discord.gg/INVITE_CODE"
        ),
        MenuEntry(
          R.drawable.picto_request_feature,
          R.string.request_a_feature,
          "https://feedback.vendor.example/feedback"
        ),
        MenuEntry(
          R.drawable.picto_play_friends,
          R.string.play_with_friends,
          "com.evlevan.cyclik://ShareApp"
        ),
        MenuEntry(
          R.drawable.picto_subscribe_news,
          R.string.subscribe_to_remixlive_newsletter,
          "https://newsletter.vendor.example/welcome/"
        ),
        MenuEntry(R.drawable.picto_rate_me, R.string.rate_the_experience, "com.evlevan.cyclik://Rating"),
      )
    )
  }
  LazyColumn(modifier) {
    // Indexes into the list; with five entries this yields rows 0 to 4, each a 40 dp tall
    // clickable row.
    items(menuEntries.value.size) { menuIndex ->
      val menuEntry = menuEntries.value[menuIndex]
      Row(
        modifier = Modifier
          .fillMaxSize()
          .height(40.dp)
          .padding(horizontal = 12.dp)
          .clickable {
            onMenuLinkClick(menuEntry.link)
          },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Box(Modifier.size(24.dp)) {
          Image(
            painter = painterResource(menuEntry.iconId),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center)
          )
        }
        Text(
          text = stringResource(menuEntry.textResId),
          color = FG1
        )
      }
    }
  }
}

/**
 * Installs a WebViewClient and a WebChromeClient on webView; both capture context to start
 * activities and read connectivity.
 */
fun createWebViewClient(
  context: Context,
  webView: WebView,
  onLoading: (isConnected: Boolean) -> Unit,
  onPageLoaded: () -> Unit,
  onShowFullscreenView: (View) -> Unit,
  onHideFullscreenView: () -> Unit,
) {
  webView.webViewClient = object : WebViewClient() {
    override fun shouldOverrideUrlLoading(
      view: WebView?,
      request: WebResourceRequest?
    ): Boolean {
      // A null request or URL gives null here, which matches neither prefix and falls to the else
      // branch.
      val url = request?.url?.toString()
      // Every branch returns true, so the WebView itself never navigates to a link the page opens;
      // only the two prefixes below lead anywhere.
      when {
        url?.startsWith("com.evlevan.cyclik://") == true -> {
          context.startActivity(
            Intent(
              context,
              RLDeepLinkActivity::class.java
            ).apply {
              data = Uri.parse(url)
            })
          return true
        }
        url?.startsWith("https://discord") == true -> {
          // The link is offered to any app that can view it, and started only when at least one
          // activity resolves, since startActivity would throw otherwise.
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
          val activities: List<ResolveInfo> = context.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_ALL)
          val isIntentSafe: Boolean = activities.isNotEmpty()
          if (isIntentSafe) {
            context.startActivity(intent)
          }
          return true
        }
        else -> return true
      }
    }

    override fun onPageStarted(
      view: WebView?,
      url: String?,
      favicon: Bitmap?
    ) {
      super.onPageStarted(view, url, favicon)
      // A missing ConnectivityManager or active network yields false, which TutorialsRoute maps to
      // Offline.
      val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
      val isConnected = cm?.activeNetworkInfo?.isConnectedOrConnecting == true
      onLoading(isConnected)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
      super.onPageFinished(view, url)
      // Lets TutorialsRoute clear its refreshing flag.
      onPageLoaded()
    }
  }
  webView.webChromeClient = object : WebChromeClient() {
    override fun getDefaultVideoPoster(): Bitmap? {
      // Returns a 10 by 10 bitmap with nothing drawn on it as the poster shown before a video
      // plays.
      return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    override fun onHideCustomView() {
      super.onHideCustomView()
      // The caller removes the fullscreen view it was given in onShowCustomView.
      onHideFullscreenView()
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
      super.onShowCustomView(view, callback)
      // A null view returns early, so the caller is told only when there is a view to display.
      onShowFullscreenView(view ?: return)
    }
  }
}
