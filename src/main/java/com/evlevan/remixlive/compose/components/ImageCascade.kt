/*
 * Overlays square artworks that Coil loads from file paths, each square as tall as the box it is
 * given.
 */
package com.evlevan.remixlive.compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.io.File

/** Up to three artworks drawn over each other, each shifted right of the one before. */
@Composable
fun ImageCascade(modifier: Modifier, images: List<String>) {
    Box(modifier) {
        // Entries past the third are ignored. Each image is moved right by 39 dp times its index,
        // so three images start at 0, 39 and 78 dp, and each later one is drawn on top.
        images.take(3).forEachIndexed { index, path ->
            AsyncImage(
                model = File(path),
                contentDescription = null,
                modifier = Modifier.fillMaxHeight().aspectRatio(1f).offset(x = (index * 39).dp).clip(RoundedCornerShape(4.dp))
            )
        }
    }
}
