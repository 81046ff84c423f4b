/*
 * Renders the details screen of one live set and lets the user play it, reorder it and remove
 * entries from it. LiveSetDetailsRoute collects state from LiveSetDetailsViewModel and from the
 * shared LiveSetQueuePlaylistController, then passes plain values and view-model callbacks down to
 * the stateless LiveSetDetailsScreen. That screen chooses its body from the ui state: a spinner
 * while loading, a navigation back when the set is empty, or the entry list on success. Its TopBar
 * switches between an edit layout (selected count, close, delete) and a normal layout
 * (TransportBar, back, add projects). While the set is playing, the add button is hidden and the
 * edit button is disabled, and row taps either toggle selection or start playback depending on
 * edit mode.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.common.objects.LiveSetInfo
import com.evlevan.common.utils.Utils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.LiveSetEntriesList
import com.evlevan.remixlive.compose.components.LoadingIndicator
import com.evlevan.remixlive.compose.components.home.EditButton
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG2
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.FillGrey0
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.controllers.LiveSetQueuePlaylistController
import com.evlevan.remixlive.controllers.LiveSetQueueState

/**
 * Entry point that binds the view model to the screen; onAddProjectsClick is later called with the
 * id of the loaded live set, and onDismissHome runs when the view model raises its dismiss flag.
 */
@Composable
fun LiveSetDetailsRoute(
    modifier: Modifier = Modifier,
    viewModel: LiveSetDetailsViewModel = viewModel(),
    onAddProjectsClick: (Long) -> Unit,
    onDismissHome: () -> Unit,
    onBack: () -> Unit
) {
    // Each flow is collected with collectAsStateWithLifecycle, so collection pauses while the
    // lifecycle is below STARTED and recomposition follows each new value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val entries by viewModel.entries.collectAsStateWithLifecycle()
    val isEditing by viewModel.isEditing.collectAsStateWithLifecycle()
    val entriesSelected by viewModel.entriesSelected.collectAsStateWithLifecycle()
    // Queue state comes from the controller's singleton instance rather than from the view model,
    // so it is shared with whatever else uses that controller.
    val queueState by LiveSetQueuePlaylistController.instance.state.collectAsStateWithLifecycle()
    // This value is read through a plain `by` delegate, not collected from a flow, so it is
    // already a Compose State held by the view model.
    val needsToDismissHome by viewModel.needsToDismissHome
    val playingUiState by viewModel.playingUiState.collectAsStateWithLifecycle()

    // Keyed on the flag, so the effect restarts only when the value changes; onDismissHome fires
    // once each time the flag becomes true, not on every recomposition while it stays true.
    LaunchedEffect(needsToDismissHome) {
        if (needsToDismissHome) {
            onDismissHome()
        }
    }

    // The edit, move and remove callbacks are passed as method references; the play callbacks are
    // wrapped in lambdas because they need extra arguments.
    LiveSetDetailsScreen(
        modifier = modifier,
        uiState = uiState,
        entries = entries,
        isEditing = isEditing,
        entriesSelected = entriesSelected,
        liveSetQueueState = queueState,
        playingUiState = playingUiState,
        toggleSelectedEntry = { viewModel.toggleSelectedEntry(it) },
        onTransportButtonClick = { play ->
            viewModel.toggleLiveSetPlayState(play)
        },
        onEntryClick = {
            viewModel.toggleLiveSetPlayState(true, it)
        },
        onEditClick = viewModel::toggleEditMode,
        onRemoveEntriesSelectedClick = viewModel::removeEntriesSelected,
        onAddProjectsClick = onAddProjectsClick,
        onMoveEntry = viewModel::moveEntry,
        onMoveEnded = viewModel::onMoveEnded,
        onBack = onBack
    )
}

/**
 * Stateless screen: it holds no state of its own, and every change goes back to the caller through
 * the action lambdas.
 */
@Composable
fun LiveSetDetailsScreen(
    modifier: Modifier,

    // Data
    uiState: LiveSetDetailsUiState,
    playingUiState: LiveSetPlayingUiState,
    liveSetQueueState: LiveSetQueueState,
    isEditing: Boolean,
    entries: List<LiveSetEntryInfo>,
    entriesSelected: List<LiveSetEntryInfo>,

    // Actions
    toggleSelectedEntry: (LiveSetEntryInfo) -> Unit,
    onTransportButtonClick: (Boolean) -> Unit, // (play)
    onEditClick: () -> Unit,
    onRemoveEntriesSelectedClick: () -> Unit,
    onAddProjectsClick: (Long) -> Unit,
    onMoveEntry: (from: Int, to: Int) -> Unit,
    onMoveEnded: () -> Unit,
    onBack: () -> Unit,
    onEntryClick: (position: Int) -> Unit
) {
    // The Scaffold's content padding is applied to the Box so the body starts below the top bar.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                modifier = Modifier,
                isEditing = isEditing,
                uiState = uiState,
                playingUiState = playingUiState,
                liveSetQueueState = liveSetQueueState,
                entriesSelected = entriesSelected,
                onBack = onBack,
                onTransportButtonClick = onTransportButtonClick,
                onEditClick = onEditClick,
                onAddProjectsClick = onAddProjectsClick,
                onRemoveEntriesSelectedClick = onRemoveEntriesSelectedClick
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Only Loading, Empty and Success produce content; any other state leaves the body
            // blank.
            when (uiState) {
                is LiveSetDetailsUiState.Loading -> {
                    LoadingIndicator(modifier.align(Alignment.Center))
                }

                is LiveSetDetailsUiState.Empty -> LaunchedEffect(Unit) {
                    // Runs once while the Empty branch stays in composition, so an empty live set
                    // sends the user straight back.
                    onBack()
                }

                is LiveSetDetailsUiState.Success -> {
                    // The list draws the separate entries list rather than uiState.liveSet, and
                    // rows can be dragged only in edit mode; onMoveItem reports each step as
                    // (from, to) and onMoveEnded runs when the drag finishes.
                    LiveSetEntriesList(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 12.dp)
                            .padding(start = 12.dp, end = 24.dp),
                        entries = entries,
                        isMovable = isEditing,
                        onMoveItem = onMoveEntry,
                        onMoveEnded = onMoveEnded,
                        onItemClick = { position, entry ->
                            if (isEditing) {
                                // In edit mode a tap only toggles selection and never starts
                                // playback.
                                toggleSelectedEntry(entry)
                            } else {
                                // Outside edit mode the row's position is passed on, and the route
                                // turns it into toggleLiveSetPlayState(true, position).
                                onEntryClick(position)
                            }
                        },
                        content = { entry ->
                            if (isEditing) {
                                // The checked state comes from entriesSelected.contains, which
                                // uses the entry's equals, so each row's check scans the selection
                                // list.
                                Checkbox(
                                    checked = entriesSelected.contains(entry),
                                    onCheckedChange = { toggleSelectedEntry(entry) }
                                )
                            }
                        },
                        liveSetPlayingUiState = playingUiState
                    )
                }

                else -> {}
            }
        }
    }
}

/**
 * Top bar whose title, navigation icon and actions all change with isEditing; the transport and
 * add controls also need a Success state because they read uiState.liveSet.
 */
@Composable
fun TopBar(
    modifier: Modifier,
    onEditClick: () -> Unit,
    onBack: () -> Unit,
    onRemoveEntriesSelectedClick: () -> Unit,
    isEditing: Boolean,
    liveSetQueueState: LiveSetQueueState,
    playingUiState: LiveSetPlayingUiState,
    uiState: LiveSetDetailsUiState,
    entriesSelected: List<LiveSetEntryInfo>,
    onTransportButtonClick: (Boolean) -> Unit, // (play)
    onAddProjectsClick: (Long) -> Unit
) {
    // Only the Playing subclass counts as playing; every other playing state is treated as
    // stopped.
    val isPlaying = playingUiState is LiveSetPlayingUiState.Playing

    TopAppBar(
        modifier = modifier.padding(end = 24.dp),
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
        title = {
            Row(
                modifier = Modifier.height(40.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The selection count replaces the transport bar while editing.
                if (isEditing) {
                    val size = entriesSelected.size
                    // The count is passed twice: once to pick the plural form and once as the
                    // format argument, so 1 and 3 can get different wording.
                    Text(
                        text = pluralStringResource(
                            R.plurals.items_selected_quantity,
                            size,
                            size
                        )
                    )
                } else if (uiState is LiveSetDetailsUiState.Success) {
                    // The weight makes the transport bar take the title width left over after the
                    // navigation icon and actions.
                    TransportBar(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(end = 12.dp),
                        liveSet = uiState.liveSet,
                        onTransportButtonClick = onTransportButtonClick,
                        playingUiState = playingUiState
                    )
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = if (isEditing) onEditClick else onBack) {
                // The same slot leaves edit mode (through the onEditClick toggle) or navigates
                // back, depending on isEditing.
                Icon(
                    imageVector = if (isEditing) Icons.Filled.Close else Icons.Filled.ArrowBack,
                    contentDescription = null
                )
            }
        },
        actions = {
            if (isEditing) {
                // Deletion is disabled until at least one entry is selected.
                DeleteButton(
                    modifier = Modifier.size(36.dp),
                    enabled = entriesSelected.isNotEmpty(),
                    onClick = onRemoveEntriesSelectedClick
                )
                Spacer(Modifier.width(12.dp))
            }
            if (uiState is LiveSetDetailsUiState.Success) {
                // The add button is shown only in normal mode while nothing is playing, and it
                // passes the live set's id to onAddProjectsClick.
                if (!isEditing && !isPlaying) {
                    AddButton(
                        modifier = Modifier.height(40.dp),
                        onClick = { onAddProjectsClick(uiState.liveSet.id) }
                    )
                    Spacer(Modifier.width(12.dp))
                }
            }
            // The last argument enables the button only while the live set is not playing
            EditButton(Modifier.size(36.dp), onEditClick, isEditing, !isPlaying)
        }
    )
}

/**
 * Circular icon button with its own disabled colors, so an empty selection looks greyed out.
 */
@Composable
fun DeleteButton(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick, modifier = modifier,
        enabled = enabled,
        shape = CircleShape, colors = ButtonDefaults.buttonColors(
            containerColor = FillGrey2,
            contentColor = FG1,
            disabledContainerColor = FillGrey0,
            disabledContentColor = FG4
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // An explicit tint overrides the button's content color, so it repeats the enabled and
        // disabled colors here.
        Icon(
            painter = painterResource(R.drawable.vector_menu_trash),
            contentDescription = stringResource(R.string.delete),
            tint = if (enabled) FG1 else FG4
        )
    }
}

/**
 * Play/stop button followed by the live set's name and project count; the trailing spacers push
 * any remaining width to the end of the row.
 */
@Composable
fun TransportBar(
    modifier: Modifier,
    liveSet: LiveSetInfo,
    onTransportButtonClick: (Boolean) -> Unit,
    playingUiState: LiveSetPlayingUiState
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        val isPlaying = playingUiState is LiveSetPlayingUiState.Playing

        // The callback receives the negation of the current state: true (play) while stopped and
        // false (stop) while playing.
        TransportButton(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f),
            isPlaying = isPlaying,
            onToggleTransportButton = { onTransportButtonClick(!isPlaying) }
        )

        Column(
            modifier = Modifier
                .wrapContentWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = liveSet.name,
                color = FG2,
                fontWeight = FontWeight(700),
                fontSize = 17.sp
            )
            // The count is taken from liveSet.liveSetEntries in the ui state, not from the entries
            // list shown below, so the two can differ until the ui state updates.
            Text(
                text = pluralStringResource(
                    R.plurals.num_projects,
                    liveSet.liveSetEntries.size,
                    liveSet.liveSetEntries.size
                ),
                color = FG4,
                fontSize = 13.sp
            )
        }

        // Takes the leftover width so the name and count column stays at the start of the row.
        Spacer(Modifier.weight(1f))

        Spacer(Modifier.width(12.dp))
    }
}

/**
 * Shows a bold label followed by elapsedTime, which is formatted by
 * Utils.convertTimeToPresentableString with its flag set to true.
 */
@Composable
fun ElapsedTimeText(
    modifier: Modifier,
    elapsedTime: Long
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(R.string.elapsed_time),
            color = FG2,
            fontWeight = FontWeight(700),
        )
        Text(
            Utils.convertTimeToPresentableString(elapsedTime, true),
            color = FG1,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Rounded button with wide horizontal padding, showing only a plus icon in the secondary accent
 * color.
 */
@Composable
fun AddButton(
    modifier: Modifier,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.secondaryAccent),
            contentColor = FG1
        ),
        contentPadding = PaddingValues(horizontal = 40.dp)
    ) {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null
        )
    }
}

/**
 * Square play/stop button; its caller sets the size with fillMaxHeight and a 1:1 aspect ratio.
 */
@Composable
fun TransportButton(
    modifier: Modifier,
    onToggleTransportButton: () -> Unit,
    isPlaying: Boolean
) {
    Button(
        onClick = onToggleTransportButton,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = FillGrey2,
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // The icon swaps between stop and play, but the content description is the same in both
        // states.
        Icon(
            painter = painterResource(
                if (isPlaying)
                    R.drawable.vector_sample_preview_stop
                else R.drawable.vector_play_accent
            ),
            contentDescription = stringResource(R.string.play_stop_this_live_set)
        )
    }
}
