/*
 * Renders a delete-confirmation alert for a pad's content, or nothing when openDialog is false;
 * the caller owns the flag and closes the dialog by clearing it.
 */
package com.evlevan.remixlive.compose.views.editview.vertical

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.DarkRed2
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FillGrey1

/** Asks to confirm the deletion of the named pad content; shown while openDialog is true. */
@Composable
fun ConfirmDeleteAlertDialog(
    openDialog: Boolean,
    padName: String,
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
) {
    // Returning early removes the dialog from composition, so it vanishes as soon as the caller
    // sets openDialog to false.
    if (!openDialog) return
    // Cancel, a tap outside and back all call onDismissRequest, and only the red Delete button
    // calls onConfirmation; neither callback hides the dialog by itself.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        containerColor = FillGrey1,
        titleContentColor = FG1,
        textContentColor = FG1,
        title = { Text(stringResource(R.string.delete_sequence)) },
        text = { Text(stringResource(R.string.confirm_delete_pad_content, padName)) },
        confirmButton = {
            TextButton(onClick = onConfirmation) { Text(stringResource(R.string.delete), color = DarkRed2) }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) { Text(stringResource(R.string.cancel), color = FG1) }
        },
    )
}
