/*
 * Holds composable lambdas for the store screen: the app icon, a restore label, an edit icon, and
 * two section headers. Keeping them as object fields means the same lambda instances are reused.
 */
package com.evlevan.remixlive.compose.views.store

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

// Static composable content shared by the store screen.
object ComposableSingletonsStoreScreenKt {
  /**
   * A null content description marks the image as decorative for accessibility services.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Image(painterResource(R.drawable.vector_rl_icon), null)
  }

  /**
   * The RowScope receiver means this fits Row-scoped slots such as button content.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.restore), color = FG1)
  }

  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.vector_news), stringResource(R.string.edit), tint = FG1)
  }

  /**
   * The LazyItemScope receiver means these are item content in a lazy list. Each header is full
   * width and 40dp tall.
   */
  internal val lambda_4: @Composable LazyItemScope.() -> Unit = {
    HeaderItem(Modifier.fillMaxWidth().height(40.dp), stringResource(R.string.sample_packs))
  }

  internal val lambda_5: @Composable LazyItemScope.() -> Unit = {
    HeaderItem(Modifier.fillMaxWidth().height(40.dp), stringResource(R.string.genres))
  }
}
