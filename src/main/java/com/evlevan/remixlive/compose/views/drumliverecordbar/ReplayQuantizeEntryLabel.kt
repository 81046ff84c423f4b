/*
 * Shows the selected quantize label; currentIndexValue must be a valid index into the array, or
 * the lookup throws.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ReplayQuantizeEntryLabel(replayQuantizeArray: Array<String>, currentIndexValue: Int) {
    Text(replayQuantizeArray[currentIndexValue])
}
