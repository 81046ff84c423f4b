/*
 * Lays out one liveset row in Compose. The row shows an optional circular remove button, then the
 * name (or an inline rename field) above a project count. A flexible spacer pushes the artwork and
 * a next-arrow to the end. The single isEditing flag controls both the remove button and the
 * rename field, so they appear or disappear together. The row keeps no state of its own and
 * forwards removal and renaming to the caller's callbacks.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evlevan.common.objects.LiveSetInfo
import com.evlevan.common.objects.artworks
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ImageCascade
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG4

import kotlin.Unit

/**
 * All inputs are fixed at construction, so showing a changed isEditing flag or liveset needs a new
 * instance.
 */
class LivesetRowContent(
    private val isEditing: Boolean,
    private val liveset: LiveSetInfo,
    private val onRemoveLiveSetClick: (LiveSetInfo) -> Unit,
    private val onRenameLiveSet: (LiveSetInfo, String) -> Unit,

    ) {

    @Composable
    fun Content() {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            if (isEditing) {
                // Each composition creates a new RemoveLivesetAction bound to this liveset, so a
                // click passes the whole LiveSetInfo rather than its id.
                Button(
                    onClick = RemoveLivesetAction(onRemoveLiveSetClick, liveset)::invoke,
                    contentPadding = PaddingValues(4.dp),
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(R.color.remixlive_fill_red_0),
                        contentColor = Color.White
                    ),
                    modifier = Modifier.size(40.dp)
                ) {

                }
            }

            // wrapContentWidth keeps the column only as wide as the name and count need, leaving
            // the remaining width to the spacer.
            Column(
                modifier = Modifier
                    .wrapContentWidth()
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {

                // While editing, a 36dp-high field replaces the bold name and reports renames
                // through onRenameLiveSet.
                if (isEditing) {
                    EditLiveSetNameTextField(
                        modifier = Modifier.height(36.dp),
                        info = liveset,
                        onRenameLiveSet = onRenameLiveSet
                    )
                } else {
                    Text(
                        color = FG1,
                        text = liveset.name,
                        fontSize = 17.sp,
                        fontWeight = FontWeight(700),
                    )
                }

                // The entry count is passed twice: once to choose the plural form and once as the
                // format argument. For example, 1 entry picks the singular form and 3 picks the
                // plural.
                Text(
                    color = FG4,
                    text = pluralStringResource(
                        R.plurals.num_projects,
                        liveset.liveSetEntries.size,
                        liveset.liveSetEntries.size
                    ),
                    fontSize = 13.sp,
                )
            }

            // The weighted spacer takes all leftover width, so the artwork and arrow stay at the
            // row's end whatever the name length.
            Spacer(modifier = Modifier.weight(1f))

            // The artwork sits in a fixed 132x54dp box, so its share of the row does not depend on
            // how many artworks there are.
            ImageCascade(
                modifier = Modifier
                    .height(54.dp)
                    .width(132.dp),
                images = liveset.artworks()
            )
            Icon(
                painter = painterResource(id = R.drawable.vector_navigate_to_next),
                contentDescription = stringResource(R.string.live_set_details)
            )
        }
    }
}
