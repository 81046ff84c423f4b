/*
 * Holds fixed composable content for CreateLiveSetScreen: a back-arrow slot, a check icon, a name
 * label and two add-projects row contents. Each is a property of a singleton object, so it is
 * built once and the same lambda instance is returned on every read. Colours and strings are read
 * only when a lambda runs, so they follow the current theme locals and locale. The RowScope
 * lambdas must run inside a Row because their trailing Spacer uses Row weight.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.AccentColor
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.FillGrey1

internal object ComposableSingletonsCreateLiveSetScreenKt {

/**
 * These annotations carry over to every use of the property, so callers must also target API 23 or
 * higher and opt in to the three experimental APIs.
 */
@RequiresApi(Build.VERSION_CODES.M)
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@ExperimentalMaterial3Api
internal val lambda_1 /* CreateLiveSetScreen */: @Composable () -> Unit = { BackArrow() }

/**
 * The tint follows the selection handle colour supplied by the caller. If it equals FG1, the check
 * is drawn in FG1; any other handle colour gives FG4.
 */
@RequiresApi(Build.VERSION_CODES.M)
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@ExperimentalMaterial3Api
internal val lambda_2 /* CreateLiveSetScreen */ : @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.vector_check),
            contentDescription = stringResource(R.string.validate),
            tint = if(LocalTextSelectionColors.current.handleColor == FG1) FG1 else FG4,
        )

}
/**
 * Because size comes before background, the AccentColor circle is exactly 36 dp behind the add
 * icon, followed by an 18 dp gap and the label. The trailing spacer has weight 0.25 with fill
 * false, so it may take less than its share of the leftover width.
 */
@RequiresApi(Build.VERSION_CODES.M)
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@ExperimentalMaterial3Api
internal val lambda_3 /* CreateLiveSetScreen */ : @Composable RowScope.() -> Unit = {
        val modifier = Modifier
            .size(36.dp)
            .background(AccentColor, shape = CircleShape)
        Icon(
            painter = painterResource(R.drawable.vector_home_add),
            contentDescription = stringResource(R.string.add),
            modifier = modifier,
            tint = FillGrey1,
        )
        Spacer(modifier = Modifier.width(18.dp))
        Text(
            text = stringResource(id = R.string.add_projects),
            color = FG1,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.weight(0.25f, fill = false))
}
@RequiresApi(Build.VERSION_CODES.M)
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@ExperimentalMaterial3Api
internal val lambda_4 /* CreateLiveSetScreen */: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.live_set_name),
        color = FG4,
        fontSize = 17.sp
    )
}
/**
 * This matches lambda_3 except for the trailing spacer, which has weight 1 with the default fill.
 * It takes the leftover row width and keeps the icon and label packed at the start.
 */
@RequiresApi(Build.VERSION_CODES.M)
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@ExperimentalMaterial3Api
internal val lambda_5 /* CreateLiveSetScreen */: @Composable RowScope.() -> Unit = {
        val modifier = Modifier
            .size(36.dp)
            .background(AccentColor, shape = CircleShape)
        Icon(
            painter = painterResource(R.drawable.vector_home_add),
            contentDescription = stringResource(R.string.add),
            modifier = modifier,
            tint = FillGrey1,
        )
        Spacer(modifier = Modifier.width(18.dp))
        Text(
            text = stringResource(id = R.string.add_projects),
            color = FG1,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.weight(1f))
}
}
