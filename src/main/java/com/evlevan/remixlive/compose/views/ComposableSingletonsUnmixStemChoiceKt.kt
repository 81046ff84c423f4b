/*
 * Holds three shared composable slots: a close icon, an icon button that shows that icon and
 * finishes the hosting Activity, and fallback artwork for a Coil SubcomposeAsyncImage error state.
 */
package com.evlevan.remixlive.compose.views

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.evlevan.remixlive.R

object `ComposableSingletons$UnmixStemChoiceKt` {
  internal val lambda_1: @Composable () -> Unit = lambda@{
    Icon(
      imageVector = Icons.Outlined.Close,
      contentDescription = stringResource(R.string.cancel)
    )
  }

  internal val lambda_2: @Composable () -> Unit = lambda@{
    // The Activity is read during composition so that the click handler can later call finish on
    // it and close the screen.
    val activity = LocalContext.current as Activity
    IconButton(
      onClick = {
        activity.finish()
      },
      content = `ComposableSingletons$UnmixStemChoiceKt`.lambda_1
    )
  }

  // Fallback artwork shown when the cover image fails to load
  internal val lambda_3: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = lambda@{
    // fillMaxSize lets the fallback artwork fill the whole area the loaded image would have
    // occupied.
    Image(
      painter = painterResource(R.drawable.vector_default_cover_to_unmix),
      contentDescription = stringResource(R.string.pack_artwork),
      modifier = Modifier.fillMaxSize()
    )
  }

}
