/*
 * Holds one fixed text lambda for LiveSetDetailsScreen that shows the add_plus string in bold FG1
 * at 15 sp, built once and reused on every read.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

internal object ComposableSingletonsLiveSetDetailsScreenKt {

/**
 * It uses no Row modifiers, so the RowScope receiver only lets its type fit a RowScope content
 * slot.
 */
@RequiresApi(Build.VERSION_CODES.M)
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@ExperimentalMaterial3Api
internal val lambda_1 /* LiveSetDetailsScreen */: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.add_plus),
        color = FG1,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}
}
