/*
 * Builds the Compose screen for creating a live set, from the name to its list of entries.
 * `CreateLivesetRoute` collects three state flows from `CreateLivesetViewModel`, passes their
 * values and the view model's methods to the stateless `CreateLivesetScreen`, and watches the
 * create result so it can close the screen. `CreateLivesetScreen` draws a top bar with close and
 * create actions, a name field, an entries section chosen by `EntriesUiState`, and a dimming
 * overlay while creation runs. Edits flow up through the callbacks, the view model updates its
 * flows, and the new values recompose the screen. The preview renders the screen once for each
 * entries state supplied by its provider.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.LiveSetEntriesList
import com.evlevan.remixlive.compose.components.LoadingIndicator
import com.evlevan.remixlive.compose.theme.AccentColor
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG3
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.FillGrey1
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.RemixLiveTheme

/**
 * The default `viewModel()` gets the view model from the nearest `ViewModelStoreOwner`, so
 * recompositions reuse the same instance. Navigation away is left to the caller through
 * `onAddProjectsClick` and `onDismiss`.
 */
@Composable
fun CreateLivesetRoute(
    modifier: Modifier = Modifier,
    viewModel: CreateLivesetViewModel = viewModel(),
    onAddProjectsClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // `collectAsStateWithLifecycle` collects only while the lifecycle is at least STARTED. Only
    // the name from this temporary live set is used, to fill the text field.
    val tempLiveSet by viewModel.tempLiveSetFlow.collectAsStateWithLifecycle()
    val entriesUiState by viewModel.entriesUiState.collectAsStateWithLifecycle()
    val createLiveSetUiState by viewModel.createLiveSetUiState.collectAsStateWithLifecycle()
    // The screen receives method references, so each user action is forwarded straight to the view
    // model without local state.
    CreateLivesetScreen(
        modifier = modifier,
        liveSetName = tempLiveSet.name,
        entriesUiState = entriesUiState,
        createLiveSetUiState = createLiveSetUiState,
        onRemoveEntry = viewModel::removeEntry,
        onLivesetNameChanged = viewModel::changeLiveSetName,
        onAddProjectsClick = onAddProjectsClick,
        onCreateLiveset = viewModel::createLiveSet,
        onDismiss = onDismiss,
    )
    // The context is read during composition because the effect below runs in a coroutine, where
    // `LocalContext` cannot be read.
    val context = LocalContext.current
    // Keyed on the create state, so the effect restarts each time that value changes. A new value
    // equal to the old one does not restart it, so nothing runs twice.
    LaunchedEffect(key1 = createLiveSetUiState) {
        when (val state = createLiveSetUiState) {
            is CreateLiveSetUiState.Success -> {
                // On success the screen closes at once, with no message.
                onDismiss()
            }

            is CreateLiveSetUiState.Error -> {
                // On failure the view model's message is shown briefly before the screen closes,
                // so the user is not left on a form that has already been submitted.
                Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                onDismiss()
            }

            else -> {}
        }
    }
}

/**
 * Stateless: everything shown comes from the parameters, which is what lets the preview below draw
 * it with fixed values.
 */
@Composable
fun CreateLivesetScreen(
    modifier: Modifier,
    liveSetName: String,
    entriesUiState: EntriesUiState,
    createLiveSetUiState: CreateLiveSetUiState,
    onRemoveEntry: (LiveSetEntryInfo) -> Unit,
    onLivesetNameChanged: (String) -> Unit,
    onAddProjectsClick: () -> Unit,
    onCreateLiveset: () -> Unit,
    onDismiss: () -> Unit,
    ) {
    // The close icon calls `onDismiss`. The Create action is enabled whenever the name is not
    // empty, so a name made only of spaces still enables it.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(text = stringResource(id = R.string.create_new_live_set))
                    },
                navigationIcon = {
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = stringResource(id = R.string.close),
                        )
                    }

                },
                actions = {
                    TextButton(
                        onClick = onCreateLiveset,
                        enabled = liveSetName.isNotEmpty(),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = FG1,
                            disabledContentColor = FG3,
                        )
                    ) {
                        Text(stringResource(id = R.string.create))
                    }
                },
                backgroundColor = FillGrey1,
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
        ) {
            // The column sits inside a `Box` so that the overlay drawn after it can cover it.
            // `innerPadding` keeps the content below the top bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,

                ) {
                // The width is 70% of the column, clamped between 120 and 320 dp. For example, on
                // a 600 dp column 70% is 420 dp, which is cut to 320 dp. The field is editable
                // only in `Idle`, so the name cannot change once creation starts or finishes.
                TextField(
                    value = liveSetName,
                    onValueChange = onLivesetNameChanged,
                    modifier = Modifier
                        .fillMaxWidth(0.7f)
                        .widthIn(120.dp, 320.dp),
                    enabled = createLiveSetUiState is CreateLiveSetUiState.Idle,
                    label = { Text(text = stringResource(id = R.string.new_liveset)) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    singleLine = true,
                    maxLines = 1,
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = FG1,
                        disabledTextColor = FG4,
                        backgroundColor = FillGrey1,
                        cursorColor = AccentColor,
                        focusedIndicatorColor = AccentColor,
                        unfocusedIndicatorColor = FG3,
                        focusedLabelColor = AccentColor,
                        unfocusedLabelColor = FG3,
                        placeholderColor = FG3
                    )
                )
                // Any entries state other than `Loading` and `Success` shows nothing below the
                // name field.
                when (entriesUiState) {
                    is EntriesUiState.Loading -> {
                        // `weight(1f)` gives the indicator all the column height left under the
                        // field.
                        LoadingIndicator(modifier = Modifier.weight(1f))
                    }

                    is EntriesUiState.Success -> {
                        // This full-width button and the list's own add button both call
                        // `onAddProjectsClick`.
                        Button(
                            modifier = Modifier
                                .height(48.dp)
                                .fillMaxWidth(),
                            onClick = onAddProjectsClick,
                            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 0.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = FillGrey2),
                        ) {
                            Text(stringResource(id = R.string.add_entries))
                        }
                        // `spacedBy(12.dp)` also spaces this spacer from its neighbours, so the
                        // gap between the button and the list is 12 + 4 + 12 = 28 dp.
                        Spacer(Modifier.height(4.dp))
                        // weight(1f) gives the list all remaining height so it scrolls within the
                        // screen. Moving entries does nothing here; its add button adds projects
                        // and each entry's close button removes it.
                        LiveSetEntriesList(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp),
                            entries = entriesUiState.entries,
                            isAddButtonVisible = true,
                            onMoveEntry = { _, _ -> },
                            onClickAddEntry = onAddProjectsClick,
                            content = { entry ->
                                IconButton(onClick = { onRemoveEntry(entry) }) {
                                    // The delete label describes the icon for accessibility,
                                    // though it is drawn as a close icon.
                                    Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(id = R.string.delete), tint = FG1)
                                }
                            },
                        )
                    }

                    else -> {}
                }
            }

            // Shown only in `Creating`. Because it comes after the column in the same `Box`, it
            // draws on top of it.
            if (createLiveSetUiState is CreateLiveSetUiState.Creating) {
                // A 50% alpha black fill over the full `Box` dims the form behind the message.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                ) {
                    // `align(Alignment.Center)` is available only inside `BoxScope`, and it
                    // centres the message in the overlay.
                    Text(
                        text = stringResource(id = R.string.creating_live_set),
                        modifier = Modifier.align(Alignment.Center),
                        color = FG1,
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}

/**
 * The provider supplies `EntriesUiState` values, and one preview is drawn for each. With an empty
 * name and `Idle`, every preview shows Create disabled and the field editable.
 */
@Preview
@Composable
fun CreateLiveSetScreenPreview(
    @PreviewParameter(provider = CreateLiveSetUiStatePreviewProvider::class) uiState: EntriesUiState
) {
    // The theme wrapper gives the preview the same colours and typography as the app.
    RemixLiveTheme {
        // All callbacks are no-ops, so the preview only shows layout and cannot change its own
        // state.
        CreateLivesetScreen(
            modifier = Modifier.fillMaxSize(),
            liveSetName = "",
            entriesUiState = uiState,
            createLiveSetUiState = CreateLiveSetUiState.Idle,
            onRemoveEntry = {},
            onLivesetNameChanged = {},
            onAddProjectsClick = {},
            onCreateLiveset = {},
            onDismiss = {},
        )
    }
}
