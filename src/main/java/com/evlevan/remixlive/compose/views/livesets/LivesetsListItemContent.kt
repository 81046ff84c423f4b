/*
 * Renders one row of a lazy list of live sets by taking the item at the given index and showing it
 * as a full-width HomeCard whose height comes from the row_pack_height dimension. The class holds
 * the list, callbacks, editing flag and dirty value as fields, and is itself a composable function
 * of scope, index, composer and change flags that a lazy list can call once per item. Each call
 * first adds the composer's change checks for scope and index to the flags. It then either skips
 * the group or draws the card between optional trace markers.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.evlevan.common.objects.LiveSetInfo
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.home.HomeCard

class LivesetsListItemContent(
    private val items: List<LiveSetInfo>,
    private val onLivesetClick: (LiveSetInfo) -> Unit,
    private val isEditing: Boolean,
    private val onRemoveLiveSetClick: (LiveSetInfo) -> Unit,
    private val onRenameLiveSet: (LiveSetInfo, String) -> Unit,
    private val dirty: Int
) : @Composable (LazyItemScope, Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
        var changed = changed
        // Record which inputs changed so the item can be skipped when nothing did
        if ((changed and 0xe) == 0) {
            // When the caller's flags say nothing about the scope (bits 0x2, 0x4 and 0x8 all
            // clear), the composer is asked: 0x4 marks it changed and 0x2 marks it the same.
            changed = changed or (if ((composer.changed(lazyItemScope))) 0x4 else 0x2)
        }
        if ((changed and 0x70) == 0) {
            // The index gets the same treatment one slot higher: 0x20 means changed and 0x10 means
            // the same.
            changed = changed or (if ((composer.changed(index))) 0x20 else 0x10)
        }
        // Skipping needs the masked bits to equal 146 (0x92): the 0x2 and 0x10 "same" marks, plus
        // 0x80 from the caller, with bits 0, 3, 6 and 9 clear, and the composer must be skipping.
        if ((changed and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
            }
            // The index must lie within items, or this lookup throws.
            val liveset: LiveSetInfo = items[index]
            HomeCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(id = R.dimen.row_pack_height)),
                onClick = LivesetsCardClick(onLivesetClick, liveset),
                content = composableLambda(composer, -107116374, true, LivesetsCardContent(isEditing, liveset, onRemoveLiveSetClick, onRenameLiveSet, dirty)))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
