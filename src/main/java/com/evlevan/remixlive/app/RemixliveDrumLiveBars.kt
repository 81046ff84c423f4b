/*
 * Builds the drum live recording overlay in Compose: a record bar and the control bars below it,
 * which share one bar mode state so that picking a mode in the record bar switches the control
 * bars. Navigation and delete actions go straight to the activity's methods, while the keyboard
 * toggle state stays inside this composition.
 */
package com.evlevan.remixlive.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.compose.theme.RemixLiveTheme
import com.evlevan.remixlive.compose.views.drumliverecordbar.BarMode
import com.evlevan.remixlive.compose.views.drumliverecordbar.DrumLiveControlBars
import com.evlevan.remixlive.compose.views.drumliverecordbar.DrumLiveRecordBar

/**
 * RemixliveActivity's drum live recording overlay: the record bar on top of the pads and the
 * control bar of the chosen bar mode under it, handed the activity's own callbacks.
 */
internal fun ComposeView.setDrumLiveBarsContent(activity: RemixliveActivity) {
    setContent {
        // The mode is remembered across recompositions and starts at Record, so both bars show the
        // record mode until the record bar reports another choice.
        var barMode by remember { mutableStateOf(BarMode.Record) }
        // The keyboard flag lives only here: the record bar reads it and flips it on each press,
        // and the activity never sees it.
        var isKeyboardActive by remember { mutableStateOf(false) }
        RemixLiveTheme {
            Column(Modifier.padding(4.dp)) {
                DrumLiveRecordBar(
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    onNavigateToSequencePadChoice = activity::showSequencePadChoice,
                    onNavigateToEditSequence = activity::editSequenceOfPlayer,
                    onBarModeClick = { barMode = it },
                    barMode = barMode,
                    onDeleteSequence = activity::deleteSequence,
                    isKeyboardActive = isKeyboardActive,
                    onKeyboardDisplayClick = { isKeyboardActive = !isKeyboardActive },
                )
                Spacer(Modifier.height(4.dp))
                // The control bars get the same barMode value, so they recompose whenever the
                // record bar changes it, inside a fixed 64 by 240 dp area.
                DrumLiveControlBars(Modifier.width(64.dp).height(240.dp), barMode = barMode)
            }
        }
    }
}
